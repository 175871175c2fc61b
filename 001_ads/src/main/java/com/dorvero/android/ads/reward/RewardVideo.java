package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

/*
 * A reward video entry holding its WalletElement and RewardVideoDelegate
 */
public class RewardVideo {
    /*
     * WalletElement associated with this reward video
     */
    private WalletElement walletElement;

    /*
     * RewardVideoDelegate Object is required to render the RV respective
     * notification popup
     */
    private RewardVideoDelegate delegate;

    /*
     * Constructor to initialize the WalletElement
     */
    public RewardVideo(Context context, WalletElement wallet) {
        // The context argument is not stored; only the wallet is kept. The delegate stays null
        // until setDelegate is called.
        this.walletElement = wallet;
        Log.i("vmax", "RewardVideo ");
    }

    /*
     * Sets the RewardVideoDelegate object to the current RV
     */
    public void setDelegate(RewardVideoDelegate delegate) {
        this.delegate = delegate;
        Log.i("vmax", "RewardVideo setDelegate");
    }

    /*
     * Returns the RewardVideoDelegate object to get Notifications
     */
    public RewardVideoDelegate getDelegate() {
        // Returns null if setDelegate has not been called yet.
        return this.delegate;
    }

    /*
     * Returns the WalletElement object of this reward video
     */
    public WalletElement getWalletElement() {
        return this.walletElement;
    }
}
