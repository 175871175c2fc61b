/*
 * A callback interface with one method that takes no arguments and returns nothing.
 */
package com.dorvero.android.ads.api;

public interface ViewMandatoryListener {
	public void onConnectionFailure();
}
