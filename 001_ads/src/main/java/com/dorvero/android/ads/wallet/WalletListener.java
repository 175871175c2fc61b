/*
 * Callbacks through which wallet operations deliver either a new balance or a failure message.
 */
package com.dorvero.android.ads.wallet;

public interface WalletListener {
	
	public void onUpdateVirtualCurrency(long point);
	
	public void onUpdateFailedVirtualCurrency(String msg);
}
