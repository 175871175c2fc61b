/*
 * Reads a JSON mediation string, loads the ad-network adapter class it names, and forwards ad
 * calls and activity lifecycle events to that adapter through reflection. loadAd copies
 * adnetwork_params into a map, collects impression URLs, and sets the pop-up and incentive flags.
 * It then creates the adapter and invokes its loadAd(Context, listener, Map, Map). The loaded
 * class and instance stay in adapterClass and adapterInstance, and each forwarding method does
 * nothing until both are set. getCurrency replaces that pair with an offerwall adapter, so later
 * lifecycle calls reach it instead. Parse and load failures go to onAdFailed(0); failures of
 * forwarded calls are only logged or printed.
 */
package com.dorvero.android.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.wallet.WalletListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VmaxMediationSelector {

	/**
	 * Fully qualified adapter class name read from the JSON. The package retry can rewrite it, and
	 * a mediation string without adnetwork_class leaves the previous value in place.
	 */
	private String adnetworkClass;

	/**
	 * Passed unchanged as the third argument of the adapter's loadAd.
	 */
	private Map<String, Object> adParams;
	private Map<String, Object> mediationParams;
	/**
	 * Impression URLs keyed by their array index as a string: a two-element impression array
	 * yields keys "0" and "1". A new map replaces it on each loadAd with a non-null mediation
	 * string.
	 */
	public Map<String, Object> mediationImpUrls = null;
	public Context context;
	public String mediation;
	public boolean LOGS_ENABLED = false;
	/**
	 * Recomputed only when the JSON has adnetwork_class; otherwise it keeps its last value.
	 */
	public boolean isPopUp = false;
	public boolean isIncent = false;
	/**
	 * Both this and adapterInstance must be non-null before any forwarding method calls the
	 * adapter.
	 */
	private Class adapterClass = null;
	private Object adapterInstance = null;
	/**
	 * Opened only for the offerwall marker that sets isIncent, and only when a context is present.
	 */
	private SharedPreferences tapjoyPrefs;

	/**
	 * Only stores its inputs; nothing is parsed or loaded until loadAd.
	 */
	public VmaxMediationSelector(Context passedContext, String id, Map<String, Object> vservParams, String passedMediation) {
		this.context = passedContext;
		this.adParams = vservParams;
		this.mediation = passedMediation;

	}

	/**
	 * Clears mediationParams and adapterInstance first, so a call that fails leaves every
	 * forwarding method inactive instead of reaching an adapter from an earlier load.
	 */
	public void loadAd(VmaxCustomAdListener listener) {
		JSONObject json = null;
		mediationParams = null;
		adapterInstance = null;

		// With a null mediation string nothing is loaded, and the listener is not notified.
		if (mediation != null) {
			if (LOGS_ENABLED) {
				Log.i("vmax", "VmaxMediationSelector mediation :: " + mediation);
			}
			Map<String, Object> params = new HashMap<String, Object>();
			mediationImpUrls = new HashMap<String, Object>();


			try {
				json = new JSONObject(mediation);
				if (json.has("adnetwork_class")) {
					adnetworkClass = json.getString("adnetwork_class");
					// Matching uses indexOf, so a marker anywhere in the name matches, whatever
					// the package prefix.
					if (adnetworkClass != null && (adnetworkClass.indexOf("ChartboostInterstitial") != -1 || adnetworkClass.indexOf("Bee7") != -1 || adnetworkClass.indexOf("NativeXOfferwall") != -1
							|| adnetworkClass.indexOf("SupersonicOfferwall") != -1)) {
						isPopUp = true;

						if (LOGS_ENABLED)
							Log.i("vmax", "VmaxMediationSelector mediation isPopUp:: " + isPopUp);

					} else {
						isPopUp = false;
						if (LOGS_ENABLED)
							Log.i("vmax", "VmaxMediationSelector mediation isPopUp:: " + isPopUp);

					}
					if (adnetworkClass != null && adnetworkClass.indexOf("TapjoyOfferwall") != -1) {
						isIncent = true;

						if (context != null) {
							// MODE_MULTI_PROCESS exists only from API level 11, so older devices
							// fall back to MODE_PRIVATE.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								tapjoyPrefs = context.getSharedPreferences("vmax_tapjoy", Context.MODE_MULTI_PROCESS);
							} else {
								tapjoyPrefs = context.getSharedPreferences("vmax_tapjoy", Context.MODE_PRIVATE);
							}
						}
						if (LOGS_ENABLED)
							Log.i("vmax", "VmaxMediationSelector mediation isIncent:: " + isIncent);

					} else {
						isIncent = false;
						if (LOGS_ENABLED)
							Log.i("vmax", "VmaxMediationSelector mediation isIncent:: " + isIncent);

					}
				}
				if (json.has("adnetwork_params")) {

					JSONObject adnetwork_params = json.getJSONObject("adnetwork_params");
					// JSONObject gives no fixed key order, so impression URLs and preference
					// writes can happen in any key order.
					Iterator<?> iterator = adnetwork_params.keys();
					while (iterator.hasNext()) {
						String key = iterator.next().toString();
						params.put(key, adnetwork_params.get(key));

						// The impression value must be a JSON array; anything else makes
						// getJSONArray throw, which abandons the parse and reports onAdFailed(0).
						if (key != null && key.equals("impression")) {
							JSONArray impressionArray = adnetwork_params.getJSONArray(key);
							for (int i = 0; i < impressionArray.length(); i++) {
								if (LOGS_ENABLED)
									Log.i("vmax", "impression url " + i + ":: " + impressionArray.getString(i));
								mediationImpUrls.put("" + i, impressionArray.getString(i));
							}
						}

						// Merges each parameter into the preferences. An absent key is stored as
						// is, and an existing value gets a comma and the new value appended unless
						// it already contains it. Example: stored "a", new "b" gives "a,b", and
						// then "a" again leaves "a,b".
						if (adnetworkClass != null && adnetworkClass.indexOf("TapjoyOfferwall") != -1) {
							if (tapjoyPrefs.contains(key)) {
								String value = tapjoyPrefs.getString(key, null);
								if (value == null) {
									tapjoyPrefs.edit().putString(key, adnetwork_params.get(key).toString()).commit();
								} else {
									if (value.indexOf(adnetwork_params.get(key).toString()) == -1) {
										String tmp = value + "," + adnetwork_params.get(key).toString();
										tapjoyPrefs.edit().putString(key, tmp).commit();
									}
								}
							} else {
								tapjoyPrefs.edit().putString(key, adnetwork_params.get(key).toString()).commit();
							}
						}
					}
				}
				// Assigned only after the whole parse succeeds. An exception above leaves
				// mediationParams null, so no adapter is loaded.
				mediationParams = params;
			} catch (Exception e) {
				if (LOGS_ENABLED)
					Log.i("vmax", "json Exception" + e);
				// A callback that throws is caught here, so it cannot escape loadAd.
				try {
					if (listener != null){
						listener.onAdFailed(0);
					}

				} catch (Exception listenerException) {
					if (LOGS_ENABLED)
						Log.i("vmax", "Exception e1 " + e);
					listenerException.printStackTrace();
				}
				e.printStackTrace();
			}

		}

		// Non-null only when this call parsed the whole mediation string.
		if (mediationParams != null) {
			try {
				if (LOGS_ENABLED)
					Log.i("vmax", "className:: " + adnetworkClass);
				// Fails if the class is missing or lacks the expected loadAd signature;
				// newInstance also needs an accessible no-argument constructor.
				adapterClass = loadAdapterClass(adnetworkClass);
				adapterInstance = adapterClass.newInstance();
			} catch (Exception e) {
				try {
					// A class that fails to load under its given name is retried with the
					// "com.vserv" prefix replaced by "com.dorvero".
					adnetworkClass = adnetworkClass.replace("com.vserv", "com.dorvero");
					if (LOGS_ENABLED)
						Log.i("vmax", "className2:: " + adnetworkClass);
					adapterClass = loadAdapterClass(adnetworkClass);
					adapterInstance = adapterClass.newInstance();
				} catch (Exception retryException) {
					// Failure is reported only after both the given name and the rewritten name
					// fail.
					if (listener != null) listener.onAdFailed(0);
					if (LOGS_ENABLED)
						Log.i("vmax", "Exception e1 " + e);
					retryException.printStackTrace();
				}
			}
		}

		// Because adapterInstance was cleared at the start, this runs only when the current call
		// created an adapter.
		if (adapterInstance != null && adapterClass != null) {
			Class[] paramTypes = new Class[]{Context.class, VmaxCustomAdListener.class, Map.class, Map.class};
			Method method;
			try {

				// getDeclaredMethod sees only methods the adapter class declares itself, not
				// inherited ones.
				method = adapterClass.getDeclaredMethod("loadAd", paramTypes);
				method.invoke(adapterInstance, context, listener, adParams, mediationParams);

			} catch (InvocationTargetException ie) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception InvocationTargetException " + ie.getCause().getMessage());
				ie.getCause().printStackTrace();
			} catch (Exception e) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception::" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the class with this class's loader without initializing it.
	 */
	private Class loadAdapterClass(String className) throws ClassNotFoundException, NoSuchMethodException {
		Class candidate = Class.forName(className, false, VmaxMediationSelector.class.getClassLoader());
		// Serves only as a check: a class without loadAd(Context, VmaxCustomAdListener, Map, Map)
		// throws NoSuchMethodException, so loadAd treats it as a load failure and tries the
		// rewritten name.
		candidate.getDeclaredMethod("loadAd", Context.class, VmaxCustomAdListener.class, Map.class, Map.class);
		return candidate;
	}

	/**
	 * Calls the adapter's no-argument showAd. Without an adapter it does nothing, and a missing
	 * method is only printed.
	 */
	public void showAd() {
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("showAd", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to the adapter's no-argument onInvalidate method.
	 */
	public void destroyView() {
		if (LOGS_ENABLED)
			Log.i("vmax", "destroyView:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "destroyView1:: ");

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onInvalidate", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls the adapter's no-argument hideAd if an adapter is held.
	 */
	public void hideAd() {

		if (LOGS_ENABLED)
			Log.i("vmax", "hideAd:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {
			if (LOGS_ENABLED)
				Log.i("vmax", "hideAd:: ");
			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("hideAd", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Replaces the current adapter with a TapjoyOfferwall instance, trying the com.vserv package
	 * first and then com.dorvero, and asks it for the wallet balance.
	 */
	public void getCurrency(WalletListener listener, String tapjoyAppID, String tapjoySecretKey) {
		if (LOGS_ENABLED) Log.i("vmax", "getCurrency:: ");

		// When either credential is null, no adapter is loaded, and the check below reports
		// failure even if an adapter is already held.
		if (tapjoyAppID != null && tapjoySecretKey != null) {
			try {
				// Unlike loadAdapterClass, this forName initializes the class and does not verify
				// that getCurrency exists before an instance is made.
				adapterClass = Class.forName("com.vserv.android.ads.mediation.partners.TapjoyOfferwall");
				adapterInstance = adapterClass.newInstance();
			} catch (Exception e) {
				try {
					adapterClass = Class.forName("com.dorvero.android.ads.mediation.partners.TapjoyOfferwall");
					adapterInstance = adapterClass.newInstance();
				} catch (Exception retryException) {
					retryException.printStackTrace();
				}
			}
		}

		if (LOGS_ENABLED)
			Log.i("vmax", "getCurrency pref appid:: " + tapjoyAppID);
		// the secret key itself is never written to the log
		if (LOGS_ENABLED)
			Log.i("vmax", "getCurrency pref secretkey:: " + (tapjoySecretKey != null ? "****" : null));

		// The credentials are checked again because the adapter pair may still hold an earlier ad
		// adapter when both class lookups above failed.
		if (adapterInstance != null && adapterClass != null && (tapjoyAppID != null && tapjoySecretKey != null)) {
			Method method = null;
			Class[] paramTypes;
			paramTypes = new Class[]{WalletListener.class, String.class, String.class, Context.class};

			try {

				method = adapterClass.getDeclaredMethod("getCurrency", paramTypes);
				method.invoke(adapterInstance, listener, tapjoyAppID, tapjoySecretKey, context);

			} catch (InvocationTargetException ie) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception InvocationTargetException " + ie.getCause().getMessage());
				ie.getCause().printStackTrace();
			} catch (Exception e) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception::" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			// The listener's failure callback is its only signal here; no onAdFailed is sent.
			if (listener != null) {
				listener.onUpdateFailedVirtualCurrency("Failed. Tapjoy not initialised yet.");
			}
		}
	}

	/**
	 * Forwards the back press to the adapter's no-argument onBackPressed.
	 */
	public void onBackPressed() {
		if (LOGS_ENABLED)
			Log.i("vmax", "onBackPressed:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "onBackPressed1:: ");

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onBackPressed", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to the adapter's no-argument onPause; with logging on, it also logs the class and
	 * instance.
	 */
	public void onPause() {
		if (LOGS_ENABLED)
			Log.i("vmax", "onPause:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {
			if (LOGS_ENABLED) {
				Log.i("vmax", "onPause1:: ");
				Log.i("vmax", "class name: " + adapterClass.toString() + ", object name : " + adapterInstance.toString());
			}
			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onPause", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to the adapter's no-argument onResume.
	 */
	public void onResume() {
		if (LOGS_ENABLED)
			Log.i("vmax", "onResume in vserv mediation:: ");
		// This line logs even when LOGS_ENABLED is false.
		Log.i("vmax","class ad : " + adapterClass + " AND Object ad : " + adapterInstance);

		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "onResume1:: ");

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onResume", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to the adapter's no-argument onDestroy and keeps the adapter references.
	 */
	public void onDestroy() {
		if (LOGS_ENABLED)
			Log.i("vmax", "onDestroy:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "onDestroy1:: ");

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onDestroy", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The adapter's onNewIntent must declare exactly one Intent parameter to be found.
	 */
	public void onNewIntent(Intent intent) {
		if (LOGS_ENABLED)
			Log.i("vmax", "onNewIntent:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "onNewIntent1:: ");

			paramTypes = new Class[]{Intent.class};
			try {
				method = adapterClass.getDeclaredMethod("onNewIntent", paramTypes);
				method.invoke(adapterInstance, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards without any Configuration argument, so the adapter must declare a no-argument
	 * onConfigurationChanged.
	 */
	public void onConfigurationChanged() {
		if (LOGS_ENABLED)
			Log.i("vmax", "onConfigurationChanged:: ");
		Method method;
		Class[] paramTypes;
		if (adapterClass != null && adapterInstance != null) {

			if (LOGS_ENABLED)
				Log.i("vmax", "onConfigurationChanged1:: ");

			paramTypes = new Class[]{};
			try {
				method = adapterClass.getDeclaredMethod("onConfigurationChanged", paramTypes);
				method.invoke(adapterInstance, new Object[]{});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to handleClick(View, List). The declared parameter types must be exactly View and
	 * java.util.List for getDeclaredMethod to match.
	 */
	public void handleMediationClick(View view, List<View> clickableViews) {

		if (LOGS_ENABLED)
			Log.i("vmax", "handle click called");

		Method method = null;

		Class[] paramTypes;

		if (adapterInstance != null && adapterClass != null) {
			paramTypes = new Class[]{View.class, java.util.List.class};
			try {

				if (LOGS_ENABLED)
					Log.i("vmax", "handle click called initiate");
				method = adapterClass.getDeclaredMethod("handleClick", paramTypes);
				method.invoke(adapterInstance, view, clickableViews);
				if (LOGS_ENABLED)
					Log.i("vmax", "handle click called initiated");
			} catch (InvocationTargetException ie) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception InvocationTargetException " + ie.getCause().getMessage());
				ie.getCause().printStackTrace();
			} catch (Exception e) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception::" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Forwards to handleImpression(ViewGroup, View, List). Exceptions from the adapter are
	 * unwrapped and printed, as in handleMediationClick.
	 */
	public void handleMediationImpression(ViewGroup view, View adview, List<View> clickableViews) {
		Method method = null;

		Class[] paramTypes;

		if (adapterInstance != null && adapterClass != null) {
			paramTypes = new Class[]{ViewGroup.class,  View.class, java.util.List.class};
			try {

				method = adapterClass.getDeclaredMethod("handleImpression", paramTypes);
				method.invoke(adapterInstance, view, adview, clickableViews);

			} catch (InvocationTargetException ie) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception InvocationTargetException " + ie.getCause().getMessage());
				ie.getCause().printStackTrace();
			} catch (Exception e) {

				if (LOGS_ENABLED)
					Log.i("vmax", "Exception::" + e.getMessage());
				e.printStackTrace();
			}
		}

	}
}
