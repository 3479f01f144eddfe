/*
 * Contract for an ad implementation that AdManager creates and drives: loading, loading with a
 * flag, reward and regular showing, reset, and the host activity's lifecycle.
 */
package com.k9.adsdk.lifecycle;

import android.app.Activity;

public interface AdListener {
    void load(Activity activity);

    void loadWithFlag(Activity activity, int flag);

    void reset(Activity activity);
    void showReward(Activity activity);

    void showAd(Activity activity);
    void resume(Activity activity);

    void pause(Activity activity);
    void destroy(Activity activity);
}
