/*
 * Adapts the ad network's FullScreenAd and BannerAd to AdListener, so AdManager can drive one
 * reward video and at most one banner. Each load builds a fresh video and sets ready when it
 * loads. Closing the video counts as the reward, and the next video is loaded right away. An error
 * while ready goes to AdManager as a failed reward; before that, it is only logged. The banner
 * field is non-null while a banner exists, and the banner's own callbacks clear it.
 */
package com.k9.adsdk.ad;

import android.app.Activity;

import com.k9.adsdk.lifecycle.AdListener;
import com.k9.adsdk.lifecycle.AdManager;
import com.k9.adsdk.util.LogUtil;

import stub.adnet.AdNetListener;
import stub.adnet.BannerAd;
import stub.adnet.FullScreenAd;

/**
 * Joins the ad network to AdManager: a reward video and a banner.
 */
public class NetworkAd implements AdListener {

    /**
     * Replaced on every load and set to null by destroy. After destroy, ready is false, so
     * showReward reports a failure instead of using this.
     */
    private FullScreenAd video;

    /** True once the video has loaded */
    private boolean ready;

    /** The banner that shows, or null */
    private BannerAd banner;

    @Override
    public void load(final Activity activity) {
        // Cleared before loading, so a showReward that comes before onLoad reports a failure
        // rather than showing an unloaded video.
        ready = false;
        video = new FullScreenAd(activity, new AdNetListener() {
            @Override
            public void onLoad() {
                ready = true;
            }

            @Override
            public void onClose() {
                AdManager.getInstance().onRewardSuccess();
                // Preloads the next video with the same activity, so the following showReward has
                // one ready.
                load(activity);
            }

            @Override
            public void onError(String message) {
                // Only a loaded video is shown, so an error while ready is a show error.
                if (ready) {
                    ready = false;
                    AdManager.getInstance().onRewardFailed(message);
                } else {
                    LogUtil.error("激励视频加载失败：" + message);
                }
            }
        });
        video.load();
    }

    @Override
    public void loadWithFlag(Activity activity, int flag) {
        // The video reloads on either path; a flag of 0 removes the banner and any other value
        // shows one.
        load(activity);
        if (0 == flag) {
            removeBanner();
        } else {
            showAd(activity);
        }
    }

    @Override
    public void reset(Activity activity) {
        load(activity);
    }

    @Override
    public void showReward(Activity activity) {
        if (ready) {
            video.show();
        } else {
            AdManager.getInstance().onRewardFailed("激励视频未加载");
        }
    }

    @Override
    public void showAd(Activity activity) {
        // A second showAd while a banner exists does nothing, so there is only ever one banner.
        if (null != banner) {
            return;
        }
        banner = new BannerAd(activity, new AdNetListener() {
            @Override
            public void onShow() {
                AdManager.getInstance().onBannerShow();
            }

            @Override
            public void onClose() {
                banner = null;
                AdManager.getInstance().onBannerClose();
            }

            @Override
            public void onError(String message) {
                // Cleared on error so that a later showAd can try again.
                banner = null;
                LogUtil.error("banner：" + message);
            }
        });
        banner.show();
    }

    @Override
    public void resume(Activity activity) {
        // Pause and resume only hide and show the banner; it stays attached and keeps the field
        // set.
        if (null != banner) {
            banner.setVisible(true);
        }
    }

    @Override
    public void pause(Activity activity) {
        if (null != banner) {
            banner.setVisible(false);
        }
    }

    @Override
    public void destroy(Activity activity) {
        removeBanner();
        video = null;
        ready = false;
    }

    /**
     * Leaves the field to the banner's onClose callback, which sets it to null.
     */
    private void removeBanner() {
        if (null != banner) {
            banner.close();
        }
    }
}
