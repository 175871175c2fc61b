/*
 * Keeps one lazily created registry for the whole process, holding a map from String keys to
 * AdContent objects; the map stays null until setControllers is called.
 */
package com.dorvero.android.ads.common.controller;

import com.dorvero.android.ads.common.AdContent;

import java.util.HashMap;

public final class AdRegistry {
    private static AdRegistry instance;
    private HashMap<String, AdContent> controllers;


    private AdRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; instance is never
     * reassigned after that.
     */
    public synchronized static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    public HashMap<String, AdContent> getControllers() {
        return controllers;
    }

    public void setControllers(HashMap<String, AdContent> controllers) {
        this.controllers = controllers;
    }
}
