/*
 * Polls the video player's position in a background loop and fires the ad's tracking URLs for the
 * first quartile, midpoint and third quartile. doInBackground expects the player in params[0] and
 * the ad controller in params[1], and keeps the controller in a field so trackEvent can look up
 * each event's URLs. The first two events fire once each, and the loop ends after the third
 * quartile fires or when the task is cancelled.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.BackgroundTask;

final class VideoQuartileTracker extends BackgroundTask {

	private VideoAdController ad;

	private void trackEvent(String eventType) {
		EventTracker beacons = new EventTracker();
		beacons.fireUrls(ad.getUrls(eventType));
	}

	@Override
	protected final Object doInBackground(Object... params) {
		boolean firstQuartileCompleted = false, midPointCompleted = false;
		VMAXVideoPlayer videoPlayer = (VMAXVideoPlayer) params[0];
		ad = (VideoAdController) params[1];
		int progressValue = 0;
		float duration = videoPlayer.getDuration() / 1000.0f;
		float elapsedTime;

		while (true) {

			if (isCancelled())
				break;

			elapsedTime = (float) (videoPlayer.getCurrentPosition() / 1000.0);
			// Seconds over seconds gives a truncated percentage: at 5200 ms of a 20000 ms video
			// this is 5.2 / 20.0 * 100 = 26. Because each range includes its upper bound, 50 still
			// counts as first quartile and 75 as midpoint, so midpoint fires from 51 and third
			// quartile from 76.
			progressValue = (int) ((elapsedTime / duration) * 100.0f);

			if (progressValue >= 25 && progressValue <= 50) {
				if (!firstQuartileCompleted) {
					firstQuartileCompleted = true;
					trackEvent("firstQuartile");
					Log.d("vmax", "ELAPSED QUATER NOTIFIED " + progressValue);
				}
				continue;
			}

			if (progressValue >= 50 && progressValue <= 75) {
				if (!midPointCompleted) {
					trackEvent("midpoint");
					midPointCompleted = true;
					Log.d("vmax", "ELAPSED MID POINT NOTIFIED " + progressValue);
				}
				continue;
			}

			if (progressValue >= 75 && progressValue <= 100) {
				trackEvent("thirdQuartile");
				Log.d("vmax",
						"ELAPSED THIRD QUATER NOTIFIED " + progressValue);
				break;
			}
		}
		return null;
	}
}
