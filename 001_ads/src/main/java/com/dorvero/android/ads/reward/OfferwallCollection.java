package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

import java.util.HashMap;

// Singleton Class OfferwallCollection
public class OfferwallCollection {

    // Declaration of class variables and constants
    private Context context;
    // Holds the List of Offerwall Objects along with keyName as Identifier
    private HashMap<String, Offerwall> offerwalls;
    // To track the single instance and return the same if a new call for
    // creating object is made by user
    private static OfferwallCollection instance = null;
    /*
     * Debug logging flag, currently unused
     */
    private static boolean debugEnabled = false;

    // Returns the single instance, creating it on the first call
    public static OfferwallCollection getInstance(Context context) {
        // Created lazily on the first call. Later calls return the same object and do not use
        // their context argument.
        if (instance == null) {
            instance = new OfferwallCollection(context);
        }
        return instance;
    }

    /*
     * Constructor: keeps the Context used to create Offerwall objects
     */
    private OfferwallCollection(Context context) {
        this.context = context;
        offerwalls = new HashMap<String, Offerwall>();
    }

    /*
     * AddOfferwallElement: Creates a new Offerwall object for keyName and adds
     * it to the HashMap, or returns the one already stored for that key.
     * Returns null if keyName is null or empty.
     */
    public Offerwall addOfferwallElement(String keyName, WalletElement walletElement) {
        try {
            // Both key checks throw only to reach the catch below, so a null or empty key makes
            // this method return null instead of propagating.
            if (keyName == null) {
                Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
                throw new Exception("Wallet key can not be null/empty");
            }
            if (keyName.equals("")) {
                Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
                throw new Exception("Wallet key can not be null/empty");
            }
            if (offerwalls == null) {
                return null;
            }
            // The first add for a key fixes its WalletElement. A later add with the same key
            // returns the stored Offerwall and ignores walletElement.
            if (!offerwalls.containsKey(keyName)) {
                Offerwall offerwall = new Offerwall(context, walletElement);
                offerwalls.put(keyName, offerwall);
                return offerwall;
            } else {
                return offerwalls.get(keyName);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Returns the Offerwall linked with keyName, if exists else null
     */
    public Offerwall getOfferwallElement(String keyName) {
        if (offerwalls != null) {
            if (offerwalls.size() > 0) {
                // A null or empty key is treated like a missing one and gives null, not an
                // exception.
                if (keyName != null && !keyName.equals("")) {
                    if (offerwalls.containsKey(keyName)) {
                        Log.i("Log", "element is found");
                        return offerwalls.get(keyName);
                    }
                }
            }
        }
        return null;
    }
}
