/*
 * Callbacks through which the SDK tells the game about reward, banner, interstitial and exit
 * events.
 */
package com.k9.adsdk.out;

/**
 * Implemented by the game and passed to AdManager.start.
 */
public interface AdEventCallback {
    void onRewardAdShowSuccess(Object reward);

    /**
     * Gets back the reward object the game supplied, with the failure message.
     */
    void onRewardAdShowFalied(Object reward, String error);

    void onBannerAdShow();

    void onBannerAdClose();

    void onInteractionAdShow();

    void onExit();

    void onCancelExit();
}
