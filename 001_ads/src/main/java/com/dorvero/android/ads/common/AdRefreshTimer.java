package com.dorvero.android.ads.common;

import android.util.Log;

/**
 * Periodic Refresh timer with non-UI thread
 * 
 */
public final class AdRefreshTimer extends PeriodicTask {
	/**
	 * Request refresh callback interface
	 */
	public interface RefreshCallback {

		public void onCallRefresh();
	}

	/**
	 * Refresh timer constructor
	 * 
	 * @param callback
	 *            - Request refresh callback
	 */
	public AdRefreshTimer(RefreshCallback callback) {
		// PeriodicTask ignores this argument. The timeout actually used is set by startRefresh and
		// setRefreshRate.
		super(DEFAULT_REFRESH_RATE);
		this.callback = callback;
	}

	/**
	 * Default refresh rate (30 seconds)
	 */
	private static final int DEFAULT_REFRESH_RATE = 30000;

	/**
	 * callback for new requests
	 */
	private RefreshCallback callback;

	/**
	 * Ad refresh rate, specified in milliseconds
	 */
	private int refreshMillis = DEFAULT_REFRESH_RATE;

	/**
	 * set true to enable refresh, false otherwise
	 */
	private boolean refreshEnabled = true;

	/**
	 * set true if refresh is paused
	 */
	private boolean paused = false;
	
	private boolean allowFastRefresh = false;
	
	

	/**
	 * Enables/disables refresh for adspot
	 * 
	 * @param refresh
	 *            - true/false to enable/disable refresh
	 */
	public final void setRefreshEnabled(boolean refresh) {
		this.refreshEnabled = refresh;
		// Disabling also stops any running countdown and zeroes the elapsed time.
		if (!refreshEnabled)
			stopRefresh();
	}

	/**
	 * Starts timer
	 */
	public final void startRefresh() {
		if (refreshEnabled) {
			Log.d("vmax", "refresh Timer Started");
			// refreshMillis is applied again on each start, so a rate set before starting takes
			// effect.
			super.setTimeout(refreshMillis);
			super.start();
		} else {
			Log.d("vmax", "refresh Timer not Started");
			reset();
		}
	}
	
	public final void setAllowFastRefresh(boolean fastRefresh){
		this.allowFastRefresh = fastRefresh;
	}

	/**
	 * Sets refresh rate (seconds) for ad refresh
	 * 
	 * @param rate
	 *            - refresh rate in seconds to be set. Value less than 30 will
	 *            be ignored unless fast refresh is allowed
	 */
	public final void setRefreshRate(int rate) {
		Log.d("vmax", "Refresh Rate set for " + rate + " seconds");
		// Rates under 30 seconds are kept only when fast refresh is allowed; otherwise the
		// previous rate stays. For example, 45 gives 45000 ms, while 10 without fast refresh keeps
		// 30000 ms.
		if(allowFastRefresh){
			this.refreshMillis = rate * 1000;
		}else{
			if (rate >= 30)
				this.refreshMillis = rate * 1000;
		}
		
		// PeriodicTask reads the timeout on every tick, so this also changes a countdown that is
		// already running.
		super.setTimeout(this.refreshMillis);
	}

	/**
	 * Stops refresh timer
	 */
	public final void stopRefresh() {
		// Unlike pauseRefresh, this also disables refresh, so startRefresh does nothing until
		// setRefreshEnabled(true) is called.
		refreshEnabled = false;
		paused = false;
		reset();
	}

	/**
	 * Pauses the refresh timer
	 */
	public final void pauseRefresh() {
		// Only a running timer can be paused. Stopping keeps the elapsed time, so resumeRefresh
		// continues the countdown rather than restarting it.
		if (!isRunning())
			return;

		paused = true;
		super.stop();
	}

	/**
	 * Resumes paused refresh timer
	 */
	public final void resumeRefresh() {
		if (!paused)
			return;

		paused = false;
		super.start();
	}

	/**
	 * Default implementation of timeout (when timer should stop and reset)
	 */
	@Override
	protected final void onTimeout() {
		// Runs on the java.util.Timer thread, not the UI thread.
		callback.onCallRefresh();
	}

	/**
	 * Checks if a timer is running.
	 */
	@Override
	public final boolean isRunning() {
		return super.isRunning();
	}
}
