/*
 * Holds the WalletElement given to the constructor and hands the same reference back; nothing
 * checks it for null, so a null wallet comes back as null.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;

import com.dorvero.android.ads.wallet.WalletElement;

/*
 * An offerwall entry holding its WalletElement, kept by OfferwallCollection
 */
public class Offerwall {
    /*
     * WalletElement associated with this offerwall
     */
    private WalletElement walletElement;

    /*
     * Constructor to initialize the WalletElement; the context is not stored
     */
    public Offerwall(Context context, WalletElement wallet) {
        this.walletElement = wallet;
    }

    /*
     * Returns the WalletElement object of this offerwall
     */
    public WalletElement getWalletElement() {
        return this.walletElement;
    }
}
