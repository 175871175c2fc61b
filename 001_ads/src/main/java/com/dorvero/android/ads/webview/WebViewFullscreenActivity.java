/*
 * Shows a URL from the launching intent in a full-screen WebView with close, back, forward,
 * reload/stop and rotate controls, looking up every layout, view and drawable by name at run time.
 * onCreate sets up the window and calls init, which wires the views, installs the clients that
 * drive the progress bar, the navigation buttons and pageState, applies the requested orientation
 * and loads the page. onClick and the page callbacks share pageState, so the reload button stops a
 * page that is still loading and reloads it otherwise. Close and back report a boolean to the
 * current MraidAdController, and onStop, or onPause for intents flagged from_bollboard, also
 * finish the activity.
 */
package com.dorvero.android.ads.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.mraid.MraidAdController;

public class WebViewFullscreenActivity extends Activity implements View.OnClickListener {
    
    private WebView webView;
    private ImageView closeButton;
    private ImageView reloadButton;
    private ImageView orientationButton;
    private ProgressBar progressBar;
    /**
     * Set when a rotation is requested or reported; while it is true, onPause keeps a
     * from_bollboard launch open. Only the close button clears it.
     */
    private boolean orientationChanging;
    private ImageView forwardButton;
    private ImageView backwardButton;
    /**
     * pageState values: 0 before any page callback, loadingState after onPageStarted,
     * finishedState after onPageFinished, stoppedState after the user stops a load. Only the
     * loading value changes what the reload button does.
     */
    private int loadingState = 1;
    private int finishedState = 3;
    private int stoppedState = 4;
    private int pageState = 0;
    /**
     * Value passed to MraidAdController.currentController.accept: true from the back key, false
     * from the close button.
     */
    private boolean backPressed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getIdentifier resolves the layout by name in the host package and returns 0 when no such
        // resource exists.
        setContentView(getResources().getIdentifier("vmax_activity_web_view_fullscreen", "layout", getPackageName()));
        init();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        Bundle extras = getIntent().getExtras();
        // Without the orientationChanging check, the pause caused by a rotation from the
        // orientation button would close a from_bollboard launch.
        if (extras != null && extras.getBoolean("from_bollboard") && !orientationChanging) {
            finish();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init() {
        webView = (WebView) findViewById(getResources().getIdentifier("wv_secondary_view", "id", getPackageName()));
        // JavaScript, geolocation and DOM storage are enabled. LOAD_NO_CACHE makes every load go
        // to the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        closeButton = (ImageView) findViewById(getResources().getIdentifier("iv_web_close_button", "id", getPackageName()));
        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("pb_loading", "id", getPackageName()));
        forwardButton = (ImageView) findViewById(getResources().getIdentifier("iv_forward", "id", getPackageName()));
        backwardButton = (ImageView) findViewById(getResources().getIdentifier("iv_backward", "id", getPackageName()));
        reloadButton = (ImageView) findViewById(getResources().getIdentifier("iv_reload", "id", getPackageName()));
        orientationButton = (ImageView) findViewById(getResources().getIdentifier("iv_orientation", "id", getPackageName()));
        
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        // Back and forward stay disabled until the first onPageFinished checks the history.
        forwardButton.setEnabled(false);
        backwardButton.setEnabled(false);
        reloadButton.setOnClickListener(this);
        orientationButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        
        // Replaces the plain WebChromeClient set above, so that progress and geolocation prompts
        // are handled.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is fed straight to the bar.
                progressBar.setProgress(newProgress);
            }
            
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Denies location to every origin, and with retain set to true WebView remembers
                // the answer instead of prompting again.
                callback.invoke(origin, false, true);
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url){
                 // The default returns false, so links load inside this WebView rather than being
                 // handed to another app.
                 return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                Log.i("vmax","webview full screen activity onPageStarted: " + url);
                // The reload button shows the progress drawable while loading; onPageFinished and
                // the stop branch in onClick restore the refresh drawable.
                reloadButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_progress", "drawable", getPackageName())));
                progressBar.setVisibility(View.VISIBLE);
                pageState = loadingState;
            }
            
            @Override
            public void onPageFinished (WebView view, String url){
                super.onPageFinished(view, url);
                Log.i("vmax","webview full screen activity onPageFinished: " + url);
                reloadButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_browser_refresh", "drawable", getPackageName())));
                // After each load both buttons follow the WebView history: after following one
                // link, back is enabled and forward is disabled.
                if (webView!=null && webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
                if (webView!=null && webView.canGoBack()) {
                    backwardButton.setEnabled(true);
                } else {
                    backwardButton.setEnabled(false);
                }
                if (progressBar.getVisibility() == View.VISIBLE)  {
                    progressBar.setVisibility(View.GONE);
                }
                pageState = finishedState;
            }
        });
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // getInt returns 0 when the key is absent, so a missing orientation becomes sensor
            // landscape.
            int orientation = bundle.getInt("screen_orientation");
            
            
            /* detect Unity */
            if (VmaxAdView.isUnityPresent) {
                // Under Unity, a unityOrientation extra is applied unchanged; without it, the same
                // mapping as the native branch is used.
                if (bundle.containsKey("unityOrientation")) {
                    int unityOrientation = bundle.getInt("unityOrientation");
                    Log.i("vmax","Unity orientation set for Webview: " + unityOrientation);
                    setRequestedOrientation(unityOrientation);
                } else {
                    Log.i("vmax","Native orientation set for Webview");
                    // ActivityInfo uses 0 and 1 for fixed landscape and portrait. These become
                    // their sensor variants so the screen can flip within that orientation, and
                    // any other value passes through unchanged.
                    if (orientation == 0) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    } else if (orientation == 1) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    }
                    setRequestedOrientation(orientation);
                }
            } else {
                Log.i("vmax","Native orientation set for Webview");
                if (orientation == 0) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                } else if (orientation == 1) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                }
                setRequestedOrientation(orientation);
            }

            // Nothing loads when there are no extras; a missing url key yields null.
            String url = bundle.getString("url");
            webView.loadUrl(url);
        }
        
        
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The icon is chosen from the current configuration on every resume, so it matches the
        // orientation after a rotation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationButton.setImageDrawable(getResources().getDrawable(
                    getResources().getIdentifier("vmax_rotate_to_landscape", "drawable", getPackageName())));
        } else {
            orientationButton.setImageDrawable(getResources().getDrawable(
                    getResources().getIdentifier("vmax_rotate_to_portrait", "drawable", getPackageName())));
        }
        
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles configuration changes itself. It marks the rotation
        // so that onPause will not finish the activity.
        orientationChanging = true;
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name on each click, using the same names as init.
        if (v.getId() == getResources().getIdentifier("iv_web_close_button", "id", getPackageName())) {
            backPressed = false;
            // accept(false) distinguishes the close button from the back key, which passes true.
            if (MraidAdController.currentController != null) {
                MraidAdController.currentController.accept(backPressed);
            }
            finish();
            orientationChanging = false;
        } else if (v.getId() == getResources().getIdentifier("iv_backward", "id", getPackageName())) {
            if (webView.canGoBack ()){
                webView.goBack();
            }
        } else if (v.getId() == getResources().getIdentifier("iv_forward", "id", getPackageName())) {
            if (webView.canGoForward()){
                webView.goForward();
            }
        } else if (v.getId() == getResources().getIdentifier("iv_reload", "id", getPackageName())) {
            // While loading, the button acts as stop and sets pageState to stoppedState. In any
            // other state, including stopped or before the first page, it reloads. Tapping during
            // a load stops it; tapping again reloads, and onPageStarted sets the state back to
            // loading.
            if (pageState == loadingState) {
                webView.stopLoading();
                reloadButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_browser_refresh", "drawable", getPackageName())));
                Toast.makeText(getBaseContext(), "Loading Stopped..",
                        Toast.LENGTH_SHORT).show();
                pageState = stoppedState;
            } else {
                webView.reload();
            }
        } else if (v.getId() == getResources().getIdentifier("iv_orientation", "id", getPackageName())) {
            // Set before setRequestedOrientation so that any pause caused by the rotation does not
            // finish the activity.
            orientationChanging = true;
            int orientation = getResources().getConfiguration().orientation;
            // Toggles between fixed portrait and landscape, replacing the sensor orientation
            // chosen in init.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        backPressed = true;
        if (MraidAdController.currentController != null) {
            // The controller hears about the back press before super.onBackPressed finishes the
            // activity.
            MraidAdController.currentController.accept(backPressed);
        }
        super.onBackPressed();
     }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example by going home or opening another activity, ends this
        // activity, so it is never resumed from the background.
        finish();
    }
    
}
