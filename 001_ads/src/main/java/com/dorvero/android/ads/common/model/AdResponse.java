/*
 * Holds a parsed ad response made of its spot list and a VAST error URL that defaults to empty.
 * getVideoUrl picks a URL from the media files of spot 0's inline creative 0: the highest-bitrate
 * mp4 when the network state is 1, otherwise the lowest-bitrate mp4. Any failure along the way
 * yields an empty string.
 */
package com.dorvero.android.ads.common.model;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.util.Utility;

import java.util.List;

public final class AdResponse {

    public String errorUrl = "";


    public List<AdSpot> spots;


    public String getVideoUrl(Context context) {
        try {
            Utility.getHeight(context);
            Utility.getWidth(context);
            // A null anywhere on this chain returns empty; an empty spots or creatives list throws
            // instead, and the catch also returns empty.
            if (spots == null || spots.get(0) == null || spots.get(0).inline == null || spots.get(0).inline.creatives == null || spots.get(0).inline.creatives.get(0) == null || spots.get(0).inline.creatives.get(0).linear == null || spots.get(0).inline.creatives.get(0).linear.mediaFiles == null) {
                return "";
            }
            List<VastMediaFile> files = spots.get(0).inline.creatives.get(0).linear.mediaFiles;
            VastMediaFile mp4File = files.get(0);
            // pick the mp4 file with the highest bitrate
            for (VastMediaFile file : files) {
                if (file.url.contains(".mp4")) {
                    // The first mp4 always replaces a non-mp4 starting file, and later mp4s win
                    // only with a higher bitrate. For [a.webm 500, b.mp4 300, c.mp4 800] the pick
                    // ends as c. A non-numeric bitrate throws, which gives empty.
                    if (!mp4File.url.contains(".mp4") || Integer.parseInt(mp4File.bitrate) < Integer.parseInt(file.bitrate)) {
                        mp4File = file;
                    }
                }

            }
            Log.d("FIRST", "" + mp4File.bitrate);
            if (!mp4File.mimeType.contains("video") && !mp4File.mimeType.contains("Video")) {
                mp4File = new VastMediaFile();
                mp4File.url = "";
            }

            VastMediaFile firstfile = mp4File;
            VastMediaFile secondfile = findLowerBitrate(firstfile);
            Log.e("LOG VIDEO", "FIRST:" + firstfile.bitrate + " Second:" + secondfile.bitrate);
            String networkState = Utility.getNetworkState(context);
            // Any value other than 1 takes the lower-bitrate file; a non-numeric state throws and
            // returns empty.
            if (Integer.parseInt(networkState) == 1) {
                Log.e("vmax", "Connection:" + ((Integer.parseInt(networkState) == 1) ? "Wifi" : "2G") + " URL:" + firstfile.url);
                return firstfile.url;
            } else {
                Log.e("vmax", "Connection:" + ((Integer.parseInt(networkState) == 1) ? "Wifi" : "2G") + " URL:" + secondfile.url);
                return secondfile.url;
            }


        } catch (Exception ex) {
            return "";
        }
    }

    // picks the mp4 file with the lowest bitrate, starting from the given file
    private VastMediaFile findLowerBitrate(VastMediaFile currentFile) {
        List<VastMediaFile> files = spots.get(0).inline.creatives.get(0).linear.mediaFiles;
        VastMediaFile mp4File = currentFile;
        for (VastMediaFile file : files) {
            if (file.url.contains(".mp4")) {
                // Only a strictly lower bitrate replaces the choice, so ties keep the earlier
                // file; starting from 800, over mp4s of 300 and 800, the result is 300.
                if (Integer.parseInt(mp4File.bitrate) > Integer.parseInt(file.bitrate)) {
                    mp4File = file;
                }
            }

        }
        Log.d("FIRST", "" + mp4File.bitrate);

        return mp4File;
    }
}
