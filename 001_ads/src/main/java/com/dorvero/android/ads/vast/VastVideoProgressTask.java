/*
 * Tracks VAST quartile events for a VastVideoView from a background task. doInBackground takes the
 * view at parameters[0] and a VideoAdController at parameters[1], then repeatedly turns the
 * playback position into a percentage. For each band it reached, it sends the URLs that the
 * controller lists for that event. The first quartile and midpoint are sent at most once each, and
 * the first poll in the third-quartile band ends the task.
 */
package com.dorvero.android.ads.vast;

import android.util.Log;

import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.BackgroundTask;

import java.util.List;

final class VastVideoProgressTask extends BackgroundTask {

	private VideoAdController adController;

    /**
     * Needs adController, which doInBackground sets before the first call.
     */
    private void trackEvent(String eventName) {
		List<String> trackUrls    = adController.getUrls(eventName);
		EventTracker eventTracker =new EventTracker();
		eventTracker.track(trackUrls);
	}
	
	@Override
	protected final Object doInBackground(Object[] parameters) {
		
	VastVideoView video = (VastVideoView) parameters[0];
	adController = (VideoAdController) parameters[1];
	int quarterCalled  = 0;
	int midPointCalled= 0;
	// The duration is in seconds. A zero duration makes progress NaN or infinity, which casts to 0
	// or Integer.MAX_VALUE and matches no band.
	float total =video.getDuration()/1000.0F;

	Log.d("vmax", "VIDEO DURIATION TOTAL:"+total+"\n");
	
	
	float elapsedTime = 0;
	int progress	  = 0;
	
	// Busy-polls the playback position until the third quartile is reported or the task is cancelled
	while (!isCancelled() ) {
			
				elapsedTime =(float) (video.getCurrentPosition()/1000.0);
				// The percentage is truncated to an int: 30 s into a 120 s video gives 25.
				progress    =(int) ((elapsedTime/total)*100);
				
				// The bands share their edges, so the first matching test wins: exactly 50 counts
				// as first quartile and exactly 75 as midpoint.
				if(progress >= 25 && progress <=50){
					if(quarterCalled==0){
						quarterCalled=1;
						trackEvent("firstQuartile");
						Log.d("vmax","ELAPSED QUATER NOTIFIED "+progress);
						}
				}else if(progress >= 50 && progress <=75){
					if(midPointCalled ==0){
						midPointCalled = 1;
						trackEvent("midpoint");
						Log.d("vmax","ELAPSED MID POINT NOTIFIED "+progress);
						
					}
				}else if(progress >= 75 && progress <=100){
					trackEvent("thirdQuartile");
					Log.d("vmax","ELAPSED THIRD QUATER NOTIFIED "+progress);
					break;
				}

		}
		return null;
	}

}
