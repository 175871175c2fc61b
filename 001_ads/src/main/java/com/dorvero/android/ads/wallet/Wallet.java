/*
 * Holds one process-wide map of WalletElement objects keyed by currency name, reached through
 * getInstance. addWalletElement builds an element, which registers its key in shared preferences,
 * and stores it in the map. The getters hand back one element or the whole map.
 */
package com.dorvero.android.ads.wallet;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class Wallet {
	private Context context;
	private HashMap<String, WalletElement> elements;
	private static Wallet instance = null;
	private static boolean debugEnabled = false;
	/**
	 * Only the first call's Context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static Wallet getInstance(Context context){
		if(instance == null)
			instance = new Wallet(context);				
		return instance;
	}

	public Wallet(Context context){		
		this.context = context;
		elements 	 = new HashMap<String, WalletElement>();

	}

	/**
	 * Returns null for a null or empty key. A repeated key replaces the map entry with a fresh
	 * element, while the stored balance stays in preferences.
	 */
	public WalletElement addWalletElement(String key){


		WalletElement walletElement;
		try{
			if(key == null){
				Log.i("vmax","Error Code : 3006 , Error Message : Wallet key can not be null/empty");
				throw new Exception("Wallet key can not be null/empty");
            }else if(key.equals("")){
                Log.i("vmax","Error Code : 3006 , Error Message : Wallet key can not be null/empty");
                throw new Exception("Wallet key can not be null/empty");
            }  
            walletElement = new WalletElement(context, key);
			if(elements == null)
				return null;
			else{
			    elements.put(key, walletElement);

				return walletElement;
			}

		}catch(Exception e){			
            return null;
        }			
	}

	/**
	 * Returns null for a null or empty key, an unknown key, or an empty map.
	 */
	public WalletElement getWalletElement(String key){
	    if(elements == null)
			return null;
		else if(elements.size() > 0 && key != null && !key.equals("") && elements.containsKey(key))			 
			return elements.get(key);
		else
			return null;
	}

	/**
	 * Returns the live map itself, or null when it holds no elements.
	 */
	public HashMap<String,WalletElement> getWalletElements(){
	    if(elements == null)
			return null;
		else if(elements.size() > 0)
			return elements;
		else
			return null;
	}

}
