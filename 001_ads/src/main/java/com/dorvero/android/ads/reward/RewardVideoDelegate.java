/*
 * Supplies the message and title for a reward video's pre-play, post-play, no-fill and skip
 * popups, keeping each pair in public static fields that start with default text. Each handle
 * method stores the pair for one popup and reports whether both parts came from the caller. When
 * VmaxAdView.isUnityPresent is set and a Context is held, a non-empty argument instead makes the
 * method load a fixed-name string resource from the app's package. All delegate instances share
 * these fields, so the last handle call for a popup wins.
 */
package com.dorvero.android.ads.reward;

import android.content.Context;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;

/**
 * Abstract because the completion, interruption and playback-error callbacks of
 * RewardVideoListener are not implemented here and must come from a subclass.
 */
public abstract class RewardVideoDelegate implements RewardVideoListener {

    /**
     * Used only for string resource lookups; when it is null, every handle method takes the plain
     * branch.
     */
    private Context context;
    /**
     * The <rewardAmt> and <currencyName> tokens stay in the text as written, and this class never
     * replaces them.
     */
    public static String preMessage = "Watch the video and earn <rewardAmt> <currencyName>",
            preTitle = "Watch Video";
    public static String postMessage = "You've earned <rewardAmt> <currencyName>", postTitle = "Video Complete";
    public static String interruptMessage = "You might lose your reward? Are you sure you want to skip",
            interruptTitle = "Alert";
    public static String noFillMessage = "No Video available at the moment!", noFillTitle = "Alert";

    public RewardVideoDelegate(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleShowPostPopup(String message, String title) {
        boolean isMessageSet = false, isTitleSet = false;
        // In this branch a non-empty argument only acts as a switch: its own text is dropped and
        // the resource value is stored instead. A null or empty argument leaves the field at its
        // previous value. The flags stay false, so this branch always returns false.
        if (VmaxAdView.isUnityPresent && context != null) {
            if (message != null && !message.equals("")) {
                // getIdentifier returns 0 when the app has no string named postPopupMessage, and
                // getString then throws Resources.NotFoundException out of this method.
                postMessage = context.getResources().getString(context.getResources().getIdentifier("postPopupMessage", "string", context.getPackageName()));
            }

            if (title != null && !title.equals("")) {
                postTitle = context.getResources().getString(context.getResources().getIdentifier("postPopupTitle", "string", context.getPackageName()));
            }
        } else {
            if (message != null && !message.equals("")) {
                postMessage = message;
                isMessageSet = true;
            } else {
                // Unlike the resource branch, a missing argument resets the field to its default,
                // so text from an earlier call does not carry over.
                postMessage = "You've earned <rewardAmt> <currencyName>";
            }

            if (title != null && !title.equals("")) {
                postTitle = title;
                isTitleSet = true;
            } else {
                postTitle = "Video Complete";
            }
        }
        Log.i("vmax", "RewardVideoDelegate handleShowPostPopup");
        Log.i("vmax", "RewardVideoDelegate handleShowPostPopup message: " + message);
        Log.i("vmax", "RewardVideoDelegate handleShowPostPopup title: " + title);
        // True only when both parts came from the caller. For example, ("Earn 5 coins", "") stores
        // the message, resets the title to "Video Complete" and returns false.
        if (isMessageSet && isTitleSet) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleShowPrePopup(String message, String title) {
        boolean isMessageSet = false, isTitleSet = false;
        // Same resource switch as the post popup, using prePopupMessage and prePopupTitle from the
        // app's package.
        if (VmaxAdView.isUnityPresent && context != null) {
            if (message != null && !message.equals("")) {
                preMessage = context.getResources().getString(context.getResources().getIdentifier("prePopupMessage", "string", context.getPackageName()));
            }

            if (title != null && !title.equals("")) {
                preTitle = context.getResources().getString(context.getResources().getIdentifier("prePopupTitle", "string", context.getPackageName()));
            }
        } else {
            if (message != null && !message.equals("")) {
                preMessage = message;
                isMessageSet = true;
            } else {
                preMessage = "Watch the video and earn <rewardAmt> <currencyName>";
            }

            if (title != null && !title.equals("")) {
                preTitle = title;
                isTitleSet = true;
            } else {
                preTitle = "Watch Video";
            }
        }
        Log.i("vmax", "RewardVideoDelegate handleShowPrePopup");
        Log.i("vmax", "RewardVideoDelegate handleShowPrePopup message: " + message);
        Log.i("vmax", "RewardVideoDelegate handleShowPrePopup title: " + title);
        if (isMessageSet && isTitleSet) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only logs and returns false, since no text field exists for this popup.
     */
    @Override
    public boolean handleImpressionCapPopup() {
        Log.i("vmax", "RewardVideoDelegate handleImpressionCapPopup");
        return false;
    }

    @Override
    public boolean handleNoFillPopup(String message, String title) {
        boolean isMessageSet = false, isTitleSet = false;
        Log.i("vmax", "RewardVideoDelegate handleNoFillPopup");

        // Reads noFillPopupMessage and noFillPopupTitle. An empty argument again keeps whatever
        // noFillMessage and noFillTitle held before.
        if (VmaxAdView.isUnityPresent && context != null) {
            if (message != null && !message.equals("")) {
                noFillMessage = context.getResources().getString(context.getResources().getIdentifier("noFillPopupMessage", "string", context.getPackageName()));
            }

            if (title != null && !title.equals("")) {
                noFillTitle = context.getResources().getString(context.getResources().getIdentifier("noFillPopupTitle", "string", context.getPackageName()));
            }
        } else {
            if (message != null && !message.equals("")) {
                noFillMessage = message;
                isMessageSet = true;
            } else {
                noFillMessage = "No Video available at the moment!";
            }

            if (title != null && !title.equals("")) {
                noFillTitle = title;
                isTitleSet = true;
            } else {
                noFillTitle = "Alert";
            }
        }
        Log.i("vmax", "RewardVideoDelegate handleNoFillPopup message: " + message);
        Log.i("vmax", "RewardVideoDelegate handleNoFillPopup title: " + title);
        if (isMessageSet && isTitleSet) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the skip popup the same way, with interruptPopupMessage and interruptPopupTitle as
     * resource names and the skip warning and "Alert" as defaults.
     */
    @Override
    public boolean handleAdInterruptedPopup(String message, String title) {
        boolean isMessageSet = false, isTitleSet = false;
        Log.i("vmax", "RewardVideoDelegate handleAdInterruptedPopup");
        if (VmaxAdView.isUnityPresent && context != null) {
            if (message != null && !message.equals("")) {
                interruptMessage = context.getResources().getString(context.getResources().getIdentifier("interruptPopupMessage", "string", context.getPackageName()));
            }

            if (title != null && !title.equals("")) {
                interruptTitle = context.getResources().getString(context.getResources().getIdentifier("interruptPopupTitle", "string", context.getPackageName()));
            }
        } else {
            if (message != null && !message.equals("")) {
                interruptMessage = message;
                isMessageSet = true;
            } else {
                interruptMessage = "You might lose your reward? Are you sure you want to skip";
            }

            if (title != null && !title.equals("")) {
                interruptTitle = title;
                isTitleSet = true;
            } else {
                interruptTitle = "Alert";
            }
        }
        // Logs the arguments as passed, not the stored values, so in the resource branch the log
        // does not show the text that was kept.
        Log.i("vmax", "RewardVideoDelegate handleAdInterruptedPopup message: " + message);
        Log.i("vmax", "RewardVideoDelegate handleAdInterruptedPopup title: " + title);
        if (isMessageSet && isTitleSet) {
            return true;
        } else {
            return false;
        }
    }
}
