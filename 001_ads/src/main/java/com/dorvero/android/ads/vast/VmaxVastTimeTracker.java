/*
 * Background polling task for native VAST views, reporting quartile events as a VmaxNativeVastView
 * plays. params[0] is the view and params[1] the ad controller, whose URLs trackEvent fires. First
 * quartile and midpoint fire once each; the loop stops after third quartile or on cancellation.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.BackgroundTask;

public class VmaxVastTimeTracker extends BackgroundTask {

	private VideoAdController ad;
	
	

	@Override
	protected final Object doInBackground(Object... params) {
		boolean firstQuartileCompleted = false, midPointCompleted = false;
		VmaxNativeVastView videoPlayer = (VmaxNativeVastView) params[0];
		ad = (VideoAdController) params[1];
		int progressValue = 0;
		
		float duration = videoPlayer.getDuration() / 1000.0f;
		float elapsedTime;
		
		Log.d("vmax", "VIDEO DURIATION TOTAL:"+ duration+"\n");
		while (true) {
			
			if(isCancelled() )
				break;
			
			
			elapsedTime = (float) (videoPlayer.getCurrentPosition() / 1000.0);
			// For example, 9 s into a 12 s ad gives (9 / 12) * 100 = 75, which still falls in the
			// midpoint range; third quartile needs 76 or more.
			progressValue = (int) ((elapsedTime / duration) * 100.0f);
			
			if (progressValue >= 25 && progressValue <= 50) {
				if (!firstQuartileCompleted) {
					firstQuartileCompleted = true;
					trackEvent("firstQuartile");
					Log.d("vmax", "ELAPSED QUATER NOTIFIED "+  progressValue);
				}
				continue;
			}

			if (progressValue >= 50 && progressValue <= 75) {
				if (!midPointCompleted) {
					trackEvent("midpoint");
					midPointCompleted = true;
					Log.d("vmax", "ELAPSED MID POINT NOTIFIED "+progressValue);
				}
				continue;
			}

			if (progressValue >= 75 && progressValue <= 100) {
				trackEvent("thirdQuartile");
				Log.d("vmax", "ELAPSED THIRD QUATER NOTIFIED "+ progressValue);
				break;
			}
		}
		return null;
	}
	

	private void trackEvent(final String eventName) {
		EventTracker beacons = new EventTracker();
		beacons.fireUrls(ad.getUrls(eventName));
	}

}
