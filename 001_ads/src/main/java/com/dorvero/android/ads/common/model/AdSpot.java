package com.dorvero.android.ads.common.model;

public final class AdSpot {

    public MediaInfo inline;

    /**
     * The Ad's Error URL. Non-null by default; used as the last error URL fallback.
     */
    public String errorUrl = "";

    public Creative wrapper;


}
