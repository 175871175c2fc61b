/*
 * Keeps one named virtual-currency balance in the "vmax_incent" shared preferences, encrypted with
 * an AES key. That key is generated once and stored Base64-encoded in the same preferences.
 * spendVirtualCurrency and awardVirtualCurrency decrypt the stored value, change it, encrypt and
 * save it, then report the outcome to walletListener. getTotalVirtualCurrency first asks
 * VmaxMediationSelector for currency under app ids kept in "vmax_tapjoy" preferences, then awards
 * what comes back. Results are delivered only through the listener, so one must be set before any
 * balance operation or no outcome is reported.
 */
package com.dorvero.android.ads.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.dorvero.android.ads.mediation.VmaxMediationSelector;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class WalletElement {
    private Context context;
    private SharedPreferences incentPrefs;
    public String keyName;    
    public int iconid                 	 =  0;
    public String drawableIconName       =  "";    
    public WalletListener walletListener ;
    /**
     * Name of the preference entry that holds the Base64 AES key, stored beside the balance
     * entries.
     */
    private String encryptionKeyName     =  "key";
    /**
     * Cached copy of the Base64 key, overwritten from preferences before each use.
     */
    private String encryptionKey         =  "value";
    private boolean debug                =  true;
    /**
     * responseCount and totalCurrency are shared by the callbacks of one getTotalVirtualCurrency
     * call and reset at its start.
     */
    private int responseCount            =  0;
    private long totalCurrency           =  0;
    private SharedPreferences tapjoyPrefs;
    private String tapjoyPrefsName        = "vmax_tapjoy";    
    private String incentPrefsName        = "vmax_incent";
    
	public WalletElement(Context con, String keyName){     	
		context          = con;
		this.keyName     = keyName;
		// MODE_MULTI_PROCESS is requested only on API 11 and later, where the constant exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {		
			    incentPrefs = con.getSharedPreferences(incentPrefsName, Context.MODE_MULTI_PROCESS);
		}else{
			    incentPrefs = con.getSharedPreferences(incentPrefsName, Context.MODE_PRIVATE);
		}
		if(keyName == null || keyName.equals("")){				 				
			Log.i("vmax","Error Code : 3006 , Error Message : Wallet key can not be null/empty");			 				
		}else if(incentPrefs.contains(keyName) == false){             
			incentPrefs.edit().putString(keyName, keyName).commit();
			Log.i("vmax", "Key created");
		}else{                 
			Log.i("vmax","Error Code : 3001 , Error Message : The requested key already exists");
		}

	}

	public void setCurrencyName(String name){	 	
		// The name is also the preference key of the balance. After renaming, balance methods read
		// and write the entry under the new name and report that the element is not created unless
		// that entry already exists.
		keyName = name;
	}

	public void setCurrencyIcon(int iconid){	 			
		this.iconid=iconid;
	}

	public void setCurrencyIconName(String name){	 		
		drawableIconName =name;
		// getIdentifier searches the app's drawable resources and gives 0 when nothing matches; a
		// null or empty name also resets the id to 0.
		if(drawableIconName!=null && !drawableIconName.equals(""))
		    iconid = context.getResources().getIdentifier(drawableIconName, "drawable",context.getPackageName());
		else
			iconid=0;
	}

	public void setWalletListener(WalletListener l){	 			
		walletListener = l;
	}

	private void saveBalance(long value){
	    // Makes sure a key is stored before the contains check below. If generation failed,
	    // nothing is saved and the previous balance stays.
	    ensureEncryptionKey(); 
	    try{
	    	Cipher cipher= Cipher.getInstance("AES");  
	        if(incentPrefs.contains(encryptionKeyName)){
	        	encryptionKey = incentPrefs.getString(encryptionKeyName, "");
	        	byte[] raw = Base64.decode(encryptionKey, Base64.DEFAULT);
		        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, "AES");
		        // Initialize the cipher for encryption
		        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);		        
	        	// The balance is encrypted as its decimal text, so 70 becomes the bytes of the
	        	// string "70".
	        	byte[] encryptedData = cipher.doFinal(String.valueOf(value).getBytes("UTF-8"));	 		        
		        String encrypted=Base64.encodeToString(encryptedData,Base64.DEFAULT);
		        incentPrefs.edit().putString(keyName, encrypted).commit();
	        }
	    }catch(Exception e){ }	            		 
	}

	/**
	 * Returns 0 when no key is stored, when the input is null or empty, when the plaintext is
	 * empty, or when any step throws. A stored value that fails to decrypt or parse therefore
	 * reads as a zero balance.
	 */
	private long decryptBalance(String encryptedData){		    
		ensureEncryptionKey();
		try {
			   if(incentPrefs.contains(encryptionKeyName) && encryptedData!=null && !encryptedData.equals("")){
				    encryptionKey = incentPrefs.getString(encryptionKeyName, "");
				    Cipher cipher= Cipher.getInstance("AES");	
				    byte[] raw = Base64.decode(encryptionKey, Base64.DEFAULT);
			        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, raw.length, "AES");
			        // Initialize the cipher for decryption
				    cipher.init(Cipher.DECRYPT_MODE, skeySpec);		    		
				    byte[] enc = Base64.decode(encryptedData, Base64.DEFAULT);
				    byte[] result = cipher.doFinal(enc);
				    String decoded = new String(result, "UTF-8");		 		     
				    if(!decoded.equals("")){				    	
					    long value=Long.parseLong(decoded);
					    return value;
				    }else {
					    return 0;
				    }
			    }else{
				    return 0;
			    }
			} catch (Exception e) {
				return 0;
			}
	}
	
	 /**
	  * Returns the stored Base64 key, creating a random 128-bit AES key seeded from SHA1PRNG on
	  * first use. On failure it returns an empty string and stores nothing, so the next call tries
	  * again; callers ignore the return and read the key from preferences.
	  */
	 private String ensureEncryptionKey() {

		 	
	        if (incentPrefs.contains(encryptionKeyName)) { 
	            encryptionKey = incentPrefs.getString(encryptionKeyName, "");
	            return encryptionKey;
	        } else {
	        	String key = "";
	            try {
	            	SecureRandom sr = SecureRandom.getInstance( "SHA1PRNG" );
	                KeyGenerator kgen = KeyGenerator.getInstance("AES");
	                kgen.init(128, sr);	              
	                SecretKey skey = kgen.generateKey();
	                byte[] raw = skey.getEncoded();
	                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	           
	                key = Base64.encodeToString(skeySpec.getEncoded(),Base64.DEFAULT);
	                 
	                
	                incentPrefs.edit().putString(encryptionKeyName, key).commit();   
	                
	            }catch (Exception e) {
	            }
	            return key;
	        }
	    }

	public String getKey(){	 			
		return keyName;
	}
	public void spendVirtualCurrency( long value){
		if(debug) Log.i("vmax","setSpendVirtualCurrency :: "+keyName);   
			try{   				
				// A negative amount or a missing element only reports failure. The catch also
				// absorbs the NullPointerException raised when no listener is set.
				if(value < 0){                	 
					walletListener.onUpdateFailedVirtualCurrency("Invalid virtual currency");				 
				}else if(incentPrefs.contains(keyName) == false){
					walletListener.onUpdateFailedVirtualCurrency("Wallet Element is not created.");					  
				}else{
					long curr_value;					
					String curr_encr = incentPrefs.getString(keyName, keyName);  
					if(debug)Log.i("vmax","Encrypted currency: " +curr_encr);
					curr_value= decryptBalance(curr_encr);					
						 
					// Spending the whole balance is allowed: spending 100 from 100 saves 0, while
					// spending 101 fails and leaves 100 stored.
					if(curr_value >= value){
						long updated_curr = curr_value - value; 		                    
						 saveBalance(updated_curr);
					    if(debug)Log.i("vmax","updated_curr: " +updated_curr);
						 walletListener.onUpdateVirtualCurrency(updated_curr);
					}else{                         
						 walletListener.onUpdateFailedVirtualCurrency("Insufficient currency to spend"); 
					}
				}
		    }catch(Exception e){
		    }
	}

	public void awardVirtualCurrency( long value){		
		try{   				
			if(value < 0){                	 
				walletListener.onUpdateFailedVirtualCurrency("Invalid virtual currency");				 
			}else{	
				Log.i("vmax","awardVirtualCurrency :: "+keyName);   
				if(incentPrefs.contains(keyName) == false){
					walletListener.onUpdateFailedVirtualCurrency("Wallet Element is not created.");					  
				}else{
						long curr_value;
						String curr_encr = incentPrefs.getString(keyName, keyName); 
                        curr_value= decryptBalance(curr_encr);
                        // A balance already at Long.MAX_VALUE is reported unchanged, with nothing
                        // added.
                        if(curr_value < Long.MAX_VALUE){                              
							// The sum is checked for wraparound. With the balance at
							// Long.MAX_VALUE - 5, awarding 10 overflows to a negative sum, so the
							// old balance is reported and nothing is saved. Awarding 0 to a zero
							// balance also just reports 0.
							if(curr_value + value > 0){
								long updated_curr = curr_value + value;
								saveBalance(updated_curr);                                	
								walletListener.onUpdateVirtualCurrency(updated_curr);
							}else{
								walletListener.onUpdateVirtualCurrency(curr_value);	
							}
						}else{                                
							walletListener.onUpdateVirtualCurrency(curr_value);
						}                            	
				} 								   
				
				
			}   				
		}catch(NumberFormatException e){            		 
		}catch(Exception e){}

	}

	public void getTotalVirtualCurrency(){
		if(debug)Log.i("vmax","getTotalVirtualCurrency :: "+keyName);
	    // Reset on every call because the callbacks below count responses against the number of
	    // app ids.
	    responseCount            =  0;
	    totalCurrency            =  0;
		try{
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				tapjoyPrefs = context.getSharedPreferences(tapjoyPrefsName, Context.MODE_MULTI_PROCESS);
			}else{
				tapjoyPrefs = context.getSharedPreferences(tapjoyPrefsName, Context.MODE_PRIVATE);
			}
			 
			 if(tapjoyPrefs.contains("appid") == false){
				 reportBalance();// no Tapjoy app id: report the stored balance
			 }else{
				 String t_appid, t_secretkey;
				 t_appid    = tapjoyPrefs.getString("appid", null);
				 t_secretkey= tapjoyPrefs.getString("secretkey", null);
				 if(debug)Log.i("vmax","getTotalVirtualCurrency t_appid:: "+t_appid);
				 if(debug)Log.i("vmax","getTotalVirtualCurrency t_secretkey:: "+(t_secretkey != null ? "<hidden>" : null));
				 VmaxMediationSelector vms = new VmaxMediationSelector(context,null,null,null);						  
				 // several comma-separated app ids: sum all responses before awarding
				 if(t_appid.indexOf(44)!=-1){
					 // appid[i] is paired with secretkey[i], so the secret-key list needs at least
					 // as many comma-separated entries as the id list. Otherwise the indexing
					 // throws and the outer catch stops the loop.
					 final String[] appid          = t_appid.split(",");
					 String[]       secretkey      = t_secretkey.split(",");
					 for(int i=0;i < appid.length;i++){						
						    vms.getCurrency( new WalletListener() {						
								@Override
								public void onUpdateVirtualCurrency(long point) {
									// Whichever response brings the count up to the number of ids
									// decides the outcome. With ids "a,b,c" answering 10, 20, then
									// 5 points, 35 is awarded. If the last answer is a failure,
									// the stored balance is reported and the summed points are not
									// awarded.
									responseCount++;
								    if(debug)Log.i("vmax","onUpdateVirtualCurrency  count:: "+responseCount);
								   totalCurrency = totalCurrency + point;									
									if(responseCount == appid.length){
										if(debug)Log.i("vmax","getTotalVirtualCurrency final count:: ");
									  	awardVirtualCurrency( totalCurrency);	
									}
			 					 }
								@Override
								public void onUpdateFailedVirtualCurrency(String msg) {
									 responseCount++;
									 if(debug)Log.i("vmax","onUpdateFailedVirtualCurrency  count:: "+responseCount);
									 if(responseCount == appid.length){
										 if(debug)Log.i("vmax","getTotalVirtualCurrency final count:: ");
										 reportBalance();
									 }
								}
							}, appid[i], secretkey[i]);
					 }
				 }else{
					 // The single-id lookup starts only when a listener is set, since its results
					 // reach the caller through awardVirtualCurrency or reportBalance.
					 if(walletListener!= null){
					 vms.getCurrency( new WalletListener() {						
							@Override
							public void onUpdateVirtualCurrency(long point) {						
								 // The fetched points are added to the stored balance rather than
								 // replacing it.
								 awardVirtualCurrency( point);						
							}
							@Override
							public void onUpdateFailedVirtualCurrency(String msg) {
								reportBalance();
							}
					 }, t_appid, t_secretkey); 
				  }
				 }
			 }
			 	
			 if(debug)Log.i("vmax","getTotalVirtualCurrency process complete:: ");	
	    }catch(Exception e){	
	    }			
		
	}
	
	/**
	 * Sends the decrypted stored balance, or a not-created failure, straight to walletListener
	 * without any remote lookup.
	 */
	private void reportBalance(){
		
		if(incentPrefs.contains(keyName)){
             String encrypted_currency = incentPrefs.getString(keyName, keyName);
		     if(debug)Log.i("vmax","Encrypted currency: " +encrypted_currency);
		     long decrypted_currency = decryptBalance(encrypted_currency);		    
		     walletListener.onUpdateVirtualCurrency(decrypted_currency);     	   		                		     
		   
     	   }else{
     		  walletListener.onUpdateFailedVirtualCurrency("Wallet Element is not created.");
     	   }
		
	}
}
