package com.dorvero.android.ads.common.controller;

import java.util.HashMap;

public final class AdRegistry {
    private static AdRegistry instance;
    private HashMap<String, VideoAdController> controllers;


    private AdRegistry() {
    }

    /**
     * Created on first call. synchronized so concurrent first calls get the same instance.
     */
    public synchronized static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    /**
     * Null until setControllers is called.
     */
    public HashMap<String, VideoAdController> getControllers() {
        return controllers;
    }

    public void setControllers(HashMap<String, VideoAdController> controllers) {
        this.controllers = controllers;
    }
}
