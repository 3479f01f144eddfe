/*
 * Builds the AdListener that AdManager drives.
 */
package com.k9.adsdk.util;

import com.k9.adsdk.ad.NetworkAd;
import com.k9.adsdk.lifecycle.AdListener;

public class AdFactory {

    /**
     * There is one ad network, so every type gets its adapter.
     */
    public static AdListener create(int adType) {
        // The type is only logged; each call returns a new NetworkAd, so callers share no state.
        DebugLog.log("adType：" + adType);
        return new NetworkAd();
    }
}
