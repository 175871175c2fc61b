package com.dorvero.android.ads.reward;

/**
 * In RewardVideoDelegate, each handle method returns true only when both message and title were
 * given and used; handleImpressionCapPopup returns false.
 */
public interface RewardVideoListener {

    /**
     * RewardVideoDelegate gives no body for these three callbacks, so every subclass has to
     * implement them.
     */
    void onRewardVideoCompleted(long amount);

    void onRewardVideoInterrupted(String message);

    void onRewardVideoPlaybackError(String error);

    /*
     * Supplies the message and title of the post-video popup
     * 
     * Default message: "You've earned <rewardAmt> <currencyName>"
     * Default title: "Video Complete"
     */
    boolean handleShowPostPopup(String message, String title);

    /*
     * Supplies the message and title of the pre-video popup
     * 
     * Default message: "Watch the video and earn <rewardAmt> <currencyName>"
     * Default title: "Watch Video"
     */
    boolean handleShowPrePopup(String message, String title);

    /*
     * Handles the impression cap popup
     */
    boolean handleImpressionCapPopup();

    /*
     * Supplies the message and title of the no-fill popup
     * 
     * Default message: "No Video available at the moment!"
     * Default title: "Alert"
     */
    boolean handleNoFillPopup(String message, String title);

    /*
     * Supplies the message and title of the popup shown when the ad is skipped
     * 
     * Default message: "You might lose your reward? Are you sure you want to skip"
     * Default title: "Alert"
     */
    boolean handleAdInterruptedPopup(String message, String title);
}
