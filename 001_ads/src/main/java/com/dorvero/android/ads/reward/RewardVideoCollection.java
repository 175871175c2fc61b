package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.wallet.WalletElement;

import java.util.HashMap;

/*
 * Singleton Class RewardVideoCollection It will be instantiated only once.
 */
public class RewardVideoCollection {

    // Declaration of Class variables and constants
    private Context context;
    // Holds the List of Reward Video Objects along with keyName as Identifier
    private HashMap<String, RewardVideo> rewardVideos;
    // To track the single instance and return the same if a new call for
    // creating object is made by user
    private static RewardVideoCollection instance = null;
    // Flag for Logging
    private static boolean loggingEnabled = true;

    // Returns the single instance, creating it on the first call
    public static RewardVideoCollection getInstance(Context context) {
        // Created lazily on the first call. Later calls only log and return the same object, so
        // their context argument is not used.
        if (instance == null) {
            if (loggingEnabled) {
                Log.i("vmax", "Wallet getInstance :: ");
            }
            instance = new RewardVideoCollection(context);
        } else {
            if (loggingEnabled) {
                Log.i("vmax", "Already present Wallet Instance :: ");
            }
        }
        return instance;
    }

    /*
     * Constructor: keeps the Context used to create RewardVideo objects
     */
    private RewardVideoCollection(Context context) {
        this.context = context;
        // Initializing map For Reward Video
        rewardVideos = new HashMap<String, RewardVideo>();
    }

    /*
     * addRewardVideoElement: Creates a new RewardVideo object for keyName and
     * adds it to the HashMap, or returns the one already stored for that key.
     * Returns null if keyName is null or empty.
     */
    public RewardVideo addRewardVideoElement(String keyName, WalletElement walletElement) {
        try {
            // Both key checks throw only to reach the catch below, which turns a null or empty key
            // into a null return.
            if (keyName == null) {
                Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
                throw new Exception("Wallet key can not be null/empty");
            }

            if (keyName.equals("")) {
                Log.i("vmax", "Error Code : 3006 , Error Message : Wallet key can not be null/empty");
                throw new Exception("Wallet key can not be null/empty");
            }

            if (rewardVideos == null) {
                return null;
            }
            // Checking if map already contains object against same key
            if (!rewardVideos.containsKey(keyName)) {
                RewardVideo rv = new RewardVideo(context, walletElement);
                rewardVideos.put(keyName, rv);
                Log.i("unity", "RV created");
                return rv;
            } else {
                Log.i("unity", "RV already present");
                // A later add for the same key ignores walletElement and returns the RewardVideo
                // created by the first add.
                return rewardVideos.get(keyName);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * Returns the RewardVideo linked with keyName, if exists else null
     */
    public RewardVideo getRewardVideoElement(String keyName) {
        // Each failed lookup logs its own reason before the shared null return. A null or empty
        // key counts as a miss, not an error.
        if (rewardVideos != null) {
            if (rewardVideos.size() > 0) {
                if (keyName != null && !keyName.equals("")) {
                    if (rewardVideos.containsKey(keyName)) {
                        Log.i("Log", "element is found");
                        return rewardVideos.get(keyName);
                    } else {
                        Log.i("Log", "listOfRewardVideo doesnt have that key");
                    }
                } else {
                    Log.i("Log", "listOfRewardVideo keyname is null or empty");
                }
            } else {
                Log.i("Log", "listOfRewardVideo size is 0");
            }
        } else {
            Log.i("Log", "listOfRewardVideo is null");
        }
        return null;
    }
}
