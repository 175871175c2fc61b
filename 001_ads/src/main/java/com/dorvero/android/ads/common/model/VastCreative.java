/*
 * Public-field holder; linear and companions stay null until assigned.
 */
package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * One VAST Creative: its Linear part and its companions.
 */
public final class VastCreative {

    public VastLinear linear;

    public List<VastCompanion> companions;
}
