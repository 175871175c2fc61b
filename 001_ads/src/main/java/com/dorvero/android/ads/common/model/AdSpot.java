package com.dorvero.android.ads.common.model;

public final class AdSpot {

    public MediaInfo media;

    /**
     * Non-null by default; used as the last impression fallback.
     */
    public String title = "";

    public Creative videoInfo;


}
