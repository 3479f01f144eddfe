/*
 * Singleton that runs one ad implementation for the host app. init sets up xUtils, a foreground
 * tracker and a first-launch date in preferences. start stores the activity and callback, then on
 * the UI thread reads the activity's orientation and builds an ad through AdFactory from adType.
 * Public show, reward, mode and exit calls post to the stored activity's UI thread and forward to
 * the current AdListener, while reward, banner and exit outcomes go back through the static event
 * callback. Shown time is measured from reportTime, which the tracker resets and reports as the
 * app enters and leaves the background.
 */
package com.k9.adsdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.k9.adsdk.init.AppInitializer;
import com.k9.adsdk.out.AdEventCallback;
import com.k9.adsdk.ui.dialog.DialogBuilder;
import com.k9.adsdk.util.AdFactory;
import com.k9.adsdk.util.AdStatReporter;
import com.k9.adsdk.util.AppInfoUtil;
import com.k9.adsdk.util.DateUtil;
import com.k9.adsdk.util.DebugLog;
import com.k9.adsdk.util.LogUtil;
import com.k9.adsdk.util.NetworkUtil;
import com.k9.adsdk.util.PrefsUtil;
import com.k9.adsdk.util.ToastUtil;

import java.util.Map;

import org.xutils.x;

/**
 * Singleton Ad Manager
 */
public class AdManager {

    // Double Check Lock
    private static volatile AdManager instance;

    /**
     * Passed to AdFactory.create in loadAd, which start schedules, so it must be set before start
     * to take effect.
     */
    public static int adType = 100;


    /**
     * True when the date saved on the first init equals today; on the very first init it is always
     * true, because the date was just saved.
     */
    public boolean isLaunchToday;

    /** Whether game is landscape orientation */
    public boolean landscape;
    /**
     * Null until start runs, so every method that forwards to it checks it first.
     */
    public static AdEventCallback eventCallback;

    /**
     * Set only by start; the public methods that post to the UI thread dereference it, so they
     * must be called after start.
     */
    private Activity activity;

    /**
     * Null until setConfig, which stores the caller's map itself, so putConfig writes into that
     * map.
     */
    private Map<String, String> config;

    /**
     * Last object passed to setReward; it is handed back to the callback on reward success or
     * failure.
     */
    private Object reward;

    private AdListener currentAd;

    private ForegroundTracker lifecycleTracker;

    /**
     * Starts at 1 and grows by one per reward failure while the network is connected; at a
     * multiple of 3 the next failure becomes a success and resets it. Example: two connected
     * failures take it from 1 to 3, so the third failure calls onRewardSuccess.
     */
    private int failCount = 1;

    /**
     * Start of the period sent by reportShowTime. It is reset by start, after each report and when
     * the app returns from the background.
     */
    private long reportTime = System.currentTimeMillis();
    private AdManager() {
    }

    /**
     * The volatile field lets the unlocked first check see a fully built instance, and the second
     * check inside the lock stops two threads from each creating one.
     */
    public static AdManager getInstance() {
        if (null == instance) {
            synchronized (AdManager.class) {
                if(null== instance){
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before start, since x.app() is used here, by the tracker and by the reward network
     * check.
     */
    public void init(Application application) {
        x.Ext.init(application);

        //初始化广告生命周期监听
        lifecycleTracker = new ForegroundTracker();
        lifecycleTracker.register();
        // The launch date is written only once, so later inits keep the first value and
        // isLaunchToday stays true only on that day.
        String nyr = (String) PrefsUtil.get("launchNyr", "");
        if (TextUtils.isEmpty(nyr)) {
            nyr = DateUtil.today();
            PrefsUtil.put("launchNyr", nyr);
        }
        isLaunchToday = DateUtil.today().equals(nyr);
        AppInfoUtil.init(x.app());
        AppInitializer.init(x.app());
        // Restores the orientation saved by checkOrientation in an earlier run, so landscape has a
        // value before start reads the activity again.
        landscape = (Boolean) PrefsUtil.get("screenOrientaion", false);
    }

    public void setConfig(Map<String, String> config) {
        this.config = config;
    }

    /**
     * Reads the orientation declared for the activity; landscape and sensor landscape count as
     * landscape, any other fixed value as portrait, and the result is saved for the next init. An
     * unspecified orientation keeps the previous landscape value.
     */
    private void checkOrientation(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == activityInfo.screenOrientation) {
                LogUtil.error(activity.getClass().getSimpleName() + "未配置方向！！！");
                return;
            }
            int screenOrientation = activityInfo.screenOrientation;
            landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == screenOrientation
                    || ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == screenOrientation;
            PrefsUtil.put("screenOrientaion", landscape);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log("横屏：" + e);
        }
        DebugLog.log("广告方向 横屏？：" + landscape);
    }

    /**
     * Both arguments must be non-null, or IllegalArgumentException is thrown; the ad is then built
     * and loaded on the UI thread.
     */
    public void start(Activity activity, AdEventCallback callback) {
        reportTime = System.currentTimeMillis();
        if(null == activity){
            throw new IllegalArgumentException("activity can not be null!");
        }
        this.activity = activity;

        if(null== callback){
            throw new IllegalArgumentException("AdEventCallback can not be null!");
        }
        eventCallback = callback;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    /**
     * Updates landscape first, then replaces currentAd with a new ad of adType and loads it.
     */
    private void loadAd(){
        checkOrientation(activity);
        currentAd = AdFactory.create(adType);
        currentAd.load(activity);
    }


    /**
     * The interstitial goes through AdStatReporter.showInterstitial rather than currentAd, and
     * only once a callback is set.
     */
    public void showInterstitial(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInterstitialNow();
            }
        });
    }

    private void showInterstitialNow() {
        if (null != eventCallback) {
            AdStatReporter.showInterstitial(activity);
        } else {
            LogUtil.error("mAdEventCallback is null");
        }
    }

    /**
     * The object is stored on the UI thread before the reward ad is shown, so later success or
     * failure callbacks carry this object.
     */
    public void setReward(Object obj){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyReward(obj);
            }
        });
    }

    private void applyReward(Object obj) {
        reward = obj;
        if (null != currentAd){
            currentAd.showReward(activity);
        }
    }

    public void showAd(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAdNow();
            }
        });
    }

    private void showAdNow() {
        if(null!= currentAd){
            currentAd.showAd(activity);
        }
    }

    /**
     * Does nothing until an ad has been created.
     */
    public void setAdMode(int flag){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyAdMode(flag);
            }
        });
    }

    private void applyAdMode(int flag) {
        if(null != currentAd){
            currentAd.loadWithFlag(activity,flag);
        }
    }

    public void requestExit(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleExit();
            }
        });
    }

    /**
     * Reporting before the dialog ends the period at the exit request, and reportShowTime starts a
     * new period that continues if the user cancels.
     */
    private void handleExit() {
        //上报残留时间
        reportShowTime();
        showExitDialog();
    }

    /**
     * Host lifecycle calls are forwarded to the current ad and ignored before one exists.
     */
    public void onResume(){
        DebugLog.log("gdtAdTest,onResume:" + currentAd);
        if(null != currentAd){
            currentAd.resume(activity);
        }
    }

    public void onPause(){
        if(null != currentAd){
            currentAd.pause(activity);
        }
    }

    /**
     * Clearing the tracker also makes resetReportTime do nothing from then on.
     */
    public void onDestroy(){
        if(null!= lifecycleTracker){
            lifecycleTracker.unregister();
            lifecycleTracker = null;
        }
        if(null != currentAd){
            currentAd.destroy(activity);
        }
    }

    /**
     * Also called by onRewardFailed after a failure is reported.
     */
    public void onClose(){
        if(null != currentAd){
            currentAd.reset(activity);
        }
    }

    /**
     * Requires setConfig to have run; a missing key gives null.
     */
    public String getConfig(String key){
        return config.get(key);
    }

    public void putConfig(String key,String value){
        config.put(key,value);
    }


    /**
     * Offline failures do not raise failCount, so only connected failures count toward the
     * fallback. A failure is passed to the callback and the ad reset only when a callback is set.
     */
    public void onRewardFailed(String error) {
        if (failCount % 3 == 0) {
            LogUtil.info("连续失败超过三次返回成功！");
            onRewardSuccess();
        } else {
            if (NetworkUtil.isConnected(x.app())) {
                failCount++;
            }
            if (null != eventCallback) {
                eventCallback.onRewardAdShowFalied(reward, error);
                onClose();
            }
        }
    }

    /**
     * Resets the failure streak so the three-failure count starts again.
     */
    public void onRewardSuccess() {
        failCount = 1;
        if (null != eventCallback) {
            eventCallback.onRewardAdShowSuccess(reward);
        }
    }

    public void onBannerShow() {
        if (null != eventCallback) {
            eventCallback.onBannerAdShow();
        }
    }

    public void onBannerClose() {
        if (null != eventCallback) {
            eventCallback.onBannerAdClose();
        }
    }

    public void onInteractionShow() {
        if (null != eventCallback) {
            eventCallback.onInteractionAdShow();
        }
    }

    /**
     * 游戏退出
     */
    private void showExitDialog() {
        // The positive button hands exit to the callback's onExit, the negative one to
        // onCancelExit.
        new DialogBuilder(activity)
                .setTitle("退出游戏")
                .setMessage("确认退出游戏嘛？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != eventCallback) {
                            eventCallback.onExit();
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCancelExit();
                    }
                }).show();
    }

    public void onCancelExit() {
        if (null != eventCallback) {
            eventCallback.onCancelExit();
        }
    }

    /**
     * 打开游戏界面
     */
    public void startGame(Activity activity)   {
        try {
            // The class is named by the gameActName config entry; a missing entry, an unknown
            // class or a failed start is caught and shown as a toast, leaving the current activity
            // open. On success, zero transition animations are used and the launching activity is
            // finished.
            Intent intent = new Intent(activity, Class.forName(getConfig("gameActName")));
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            activity.finish();
        } catch (Exception e) {
            ToastUtil.show("打开游戏act失败！");
        }
    }

    /**
     * 上报时长
     */
    public void reportShowTime() {
        // Sends the start of the current period, then starts a new one from now, so each stretch
        // is reported once.
        AdStatReporter.report(reportTime);
        reportTime = System.currentTimeMillis();
    }

    /**
     * 切到前台时重置上报时间
     */
    public void resetReportTime() {
        // Resets only while the tracker is registered, so it stops after onDestroy.
        if (null != lifecycleTracker) {
            reportTime = System.currentTimeMillis();
            DebugLog.log("重置上报时间");
        }
    }
}
