package com.dorvero.android.ads.common.model;

/**
 * One VAST Companion; the parser counts companions but keeps none of their values.
 */
public final class VastCompanion {
}
