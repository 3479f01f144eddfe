/*
 * Counts started activities to tell when the whole app moves between foreground and background.
 * When the count rises from zero, AdManager's report period is reset; when it falls back to zero,
 * the elapsed time is reported. register and unregister attach these callbacks to the xUtils
 * application, which must be initialised first.
 */
package com.k9.adsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.k9.adsdk.util.DebugLog;

import org.xutils.x;

public class ForegroundTracker {

    /**
     * Activities started but not yet stopped; zero means background, which includes the time
     * before the first activity starts.
     */
    private int startedCount = 0;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            DebugLog.log("onActivityStarted:" + startedCount + " ," + activity);
            // Checked before the increment, so only the step from zero to one, a return to the
            // foreground, resets the time.
            if (isBackground()) {
                DebugLog.log("上报过，并且刚从后台进来，需要更新开始时间");
                AdManager.getInstance().resetReportTime();
            }
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            DebugLog.log("onActivityStopped:" + startedCount + " ," + activity);
            // Decremented before the check, so the stop of the last started activity triggers the
            // report.
            startedCount--;
            if (isBackground()) {
                DebugLog.log("isAppIsBackground true");
                AdManager.getInstance().reportShowTime();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    public void register() {
        x.app().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private boolean isBackground() {
        return startedCount == 0;
    }

    public void unregister() {
        x.app().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
