/*
 * Holds two helpers that AdManager uses. report turns the time since a start mark into whole
 * seconds and posts it as a signed form to the configured reportUrl, logging the answer.
 * showInterstitial shows a one-off full-screen ad and tells AdManager when it appears.
 */
package com.k9.adsdk.util;

import android.app.Activity;

import com.k9.adsdk.lifecycle.AdManager;
import com.k9.adsdk.net.EasyCallback;
import com.k9.adsdk.net.HttpPoster;
import com.k9.adsdk.net.SignedParams;

import stub.adnet.AdNetListener;
import stub.adnet.FullScreenAd;

public class AdStatReporter {

    /**
     * Posts the seconds since startTime to config reportUrl.
     */
    public static void report(long startTime) {
        // Integer division truncates: 5500 ms gives "5", and anything under 1000 ms gives "0".
        String duration = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
        HttpPoster.post2(AdManager.getInstance().getConfig("reportUrl"),
                SignedParams.create().addParam("duration", duration).addSign().getParams(),
                new EasyCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        DebugLog.log("上报时长：" + result);
                    }
                });
    }

    public static void showInterstitial(Activity activity) {
        // A new ad on every call, shown without a load step. Errors are only logged, so the game
        // hears nothing when it fails.
        new FullScreenAd(activity, new AdNetListener() {
            @Override
            public void onShow() {
                AdManager.getInstance().onInteractionShow();
            }

            @Override
            public void onError(String message) {
                LogUtil.error("插屏：" + message);
            }
        }).show();
    }
}
