/*
 * Drives the SDK under Robolectric against a local stats server. The server starts once per JVM on
 * a free port, and every test rebuilds config and reinitialises AdManager. The callback records
 * each event's name in events, so tests check the order of callbacks as one string. HTTP answers
 * come back on the main looper, so await idles it until a condition holds. logged then searches
 * the SDK's log, where a report's answer, echoing the sent form, shows which fields went out.
 */
package com.k9.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.k9.adsdk.lifecycle.AdManager;
import com.k9.adsdk.net.EasyCallback;
import com.k9.adsdk.net.HttpPoster;
import com.k9.adsdk.net.SignedParams;
import com.k9.adsdk.out.AdEventCallback;
import com.k9.adsdk.util.PrefsUtil;
import com.k9.adsdk.util.SignUtil;
import com.sun.net.httpserver.HttpServer;

import java.time.LocalDate;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import stub.statserver.StatServer;

/**
 * Drives the SDK as a game does, against the stats server and ad network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * Static, so all tests share one server; it is never stopped.
     */
    private static HttpServer server;

    /**
     * This is the map handed to setConfig. putConfig writes into it, and tests that change it
     * later change what the manager reads.
     */
    private final Map<String, String> config = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    /**
     * A unique object, used to check by identity that setReward's object comes back in the reward
     * callbacks.
     */
    private final Object prize = new Object();
    private Object reward;
    private String answer;
    /**
     * The connected network found at setup; setOnline(true) puts it back.
     */
    private NetworkInfo network;
    private AdManager manager;

    private final AdEventCallback callback = new AdEventCallback() {
        public void onRewardAdShowSuccess(Object reward) { AdSdkTest.this.reward = reward; events.add("success"); }
        public void onRewardAdShowFalied(Object reward, String error) { AdSdkTest.this.reward = reward; events.add("failed"); }
        public void onBannerAdShow() { events.add("bannerShow"); }
        public void onBannerAdClose() { events.add("bannerClose"); }
        public void onInteractionAdShow() { events.add("interaction"); }
        public void onExit() { events.add("exit"); }
        public void onCancelExit() { events.add("cancelExit"); }
    };

    /**
     * Keeps a successful answer and leaves onError to EasyCallback's own handling, which one test
     * checks.
     */
    private final EasyCallback<String> keepAnswer = new EasyCallback<String>() {
        @Override
        public void onSuccess(String result) {
            answer = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        // xUtils and AdManager keep their first state for the whole JVM: start each test anew.
        ReflectionHelpers.setStaticField(x.Ext.class, "app", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        if (null == server) {
            // Port 0 lets the system choose a free port. The key matches appKey below, so signs
            // from the SDK verify.
            server = StatServer.start(0, "key");
        }
        config.put("appId", "7");
        config.put("channelId", "c1");
        config.put("appKey", "key");
        config.put("device_id", "dev");
        config.put("dbAllData", "pack");
        // Points at the port the server actually bound.
        config.put("reportUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/report");
        manager = AdManager.getInstance();
        manager.setConfig(config);
        manager.init(RuntimeEnvironment.getApplication());
        network = connectivity().getActiveNetworkInfo();
    }

    private Activity startedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.start(activity, callback);
        return activity;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void setOnline(boolean online) {
        // A null active network makes both the SDK's connectivity check and the ad network's check
        // report offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper until done holds, as xUtils posts its callbacks there. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten-second limit. The sleep gives the HTTP threads time to run, and idle runs the
        // callbacks they posted.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static void close(Dialog dialog) {
        // closeButton is the id the full-screen ad gives its Close button; clicking it fires the
        // ad's onClose.
        dialog.findViewById(android.R.id.closeButton).performClick();
    }

    private long reportTime() {
        // Reads AdManager's private foreground start mark.
        return ReflectionHelpers.getField(manager, "reportTime");
    }

    // Start

    @Test
    public void initStoresFirstLaunchDateOnceAndRestoresOrientation() {
        // The first init stores today's date, and the format must match LocalDate's ISO form.
        assertEquals(LocalDate.now().toString(), PrefsUtil.get("launchNyr", ""));
        assertTrue(manager.isLaunchToday);
        assertFalse(manager.landscape);
        PrefsUtil.put("launchNyr", "2020-01-01");
        PrefsUtil.put("screenOrientaion", true);
        // Run again with an older stored date and a stored orientation: the date stays,
        // isLaunchToday turns false and landscape is restored.
        manager.init(RuntimeEnvironment.getApplication());
        assertEquals("2020-01-01", PrefsUtil.get("launchNyr", ""));
        assertFalse(manager.isLaunchToday);
        assertTrue(manager.landscape);
    }

    @Test
    public void configReadsBackAndPutWritesIntoCallersMap() {
        assertEquals("7", manager.getConfig("appId"));
        manager.putConfig("gameActName", "a.B");
        assertEquals("a.B", config.get("gameActName"));
    }

    @Test
    public void foregroundTrackingReportsAndResetsUntilDestroy() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        manager.start(controller.get(), callback);
        controller.pause().stop();
        // Stopping the activity sends a report; its answer is logged with the sent fields.
        await(() -> logged("appid=7"));
        ReflectionHelpers.setField(manager, "reportTime", 1L);
        controller.restart();
        // Restarting sets the start mark to now, replacing the planted 1.
        assertNotEquals(1L, reportTime());

        manager.onDestroy();
        ReflectionHelpers.setField(manager, "reportTime", 1L);
        controller.stop().restart();
        // After onDestroy, stop and restart leave the mark alone, so the planted 1 survives.
        assertEquals(1L, reportTime());
    }

    @Test
    public void startGameOpensConfiguredActivityOrToasts() {
        Activity activity = startedActivity();
        config.put("gameActName", "no.such.Activity");
        manager.startGame(activity);
        // An unknown class name gives a toast and keeps the current activity.
        assertEquals("打开游戏act失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        config.put("gameActName", "android.app.Activity");
        manager.startGame(activity);
        assertEquals("android.app.Activity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A known class is started and the calling activity finishes.
        assertTrue(activity.isFinishing());
    }

    // Signed requests

    @Test
    public void signCoversSortedNonEmptyPairsButNotTheLaterThree() {
        // Pins hash to a fixed digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.hash("abc"));
        // " x " is trimmed to "x" and the empty value is dropped; create and addSign add appid,
        // randnum, subchannelid, system and timestamp.
        TreeMap<String, String> params = SignedParams.create()
                .addParam("b", " x ").addParam("empty", "").addSign().getParams();
        String signed = "appid=7&b=x&randnum=" + params.get("randnum") + "&subchannelid=c1&system=1&timestamp="
                + params.get("timestamp");
        // The sign is md5(md5(sorted pairs joined by &) + "|key"), matching the server's check.
        assertEquals(SignUtil.hash(SignUtil.hash(signed) + "|key"), params.get("sign"));
        // The timestamp is in seconds and must be within 5 of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(params.get("timestamp"))) < 5);
    }

    @Test
    public void post2SendsTrimmedNonEmptyValuesWithLoadingDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HttpPoster.post2(config.get("reportUrl"),
                SignedParams.create().addParam("note", " v ").addParam("empty", "").addSign().getParams(),
                new EasyCallback<String>(activity) {
                    @Override
                    public void onSuccess(String result) {
                        answer = result;
                    }
                });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The dialog closes once the answer arrives.
        await(() -> !dialog.isShowing());
        // The server echoes the raw body, so the trimmed note and the missing empty key show in
        // it.
        assertTrue(answer, answer.contains("&note=v&"));
        assertFalse(answer, answer.contains("empty"));
    }

    @Test
    public void errorsToastOnlyForServerAndDataErrors() throws Exception {
        TreeMap<String, String> unsigned = new TreeMap<>();
        unsigned.put("appid", "7");
        // Without a sign, the server answers 403, and the SDK shows the server-error toast and
        // never calls onSuccess.
        HttpPoster.post2(config.get("reportUrl"), unsigned, keepAnswer);
        await(() -> "serve error！！！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(answer);
        // A JSONException gives the data-error toast.
        keepAnswer.onError(new JSONException("not JSON"), false);
        assertEquals("serve data error！！！", ShadowToast.getTextOfLatestToast());
        keepAnswer.onError(new IllegalStateException("other"), false);
        // Any other exception gives no toast, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void reportShowTimeSendsSecondsSinceStart() throws Exception {
        startedActivity();
        // Planted 5.5 s in the past, which truncates to 5.
        ReflectionHelpers.setField(manager, "reportTime", System.currentTimeMillis() - 5500);
        manager.reportShowTime();
        await(() -> logged("duration=5&"));
        manager.reportShowTime();
        // The second report says 0, so each report resets the start mark.
        await(() -> logged("duration=0&"));
        assertTrue(logged("appid=7&"));
        assertTrue(logged("&subchannelid=c1&"));
    }

    // Ads

    @Test
    public void startChecksArgumentsAndReadsDeclaredOrientation() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("activity can not be null!",
                assertThrows(IllegalArgumentException.class, () -> manager.start(null, callback)).getMessage());
        assertEquals("AdEventCallback can not be null!",
                assertThrows(IllegalArgumentException.class, () -> manager.start(activity, null)).getMessage());
        manager.landscape = true;
        // With a default activity that declares no orientation, start leaves a landscape flag that
        // is already true.
        manager.start(activity, callback);
        assertTrue(manager.landscape);

        ActivityInfo info = new ActivityInfo();
        info.name = Activity.class.getName();
        info.packageName = activity.getPackageName();
        info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        // Declaring SENSOR_LANDSCAPE keeps landscape and stores true under screenOrientaion.
        manager.start(activity, callback);
        assertTrue(manager.landscape);
        assertEquals(true, PrefsUtil.get("screenOrientaion", false));
    }

    @Test
    public void bannerShowsOnceAndClosesOnTap() {
        Activity activity = startedActivity();
        manager.showAd();
        // Ignored, because a banner already exists.
        manager.showAd();
        assertEquals(1, content(activity).getChildCount());
        // Tapping the banner closes it and fires bannerClose.
        content(activity).getChildAt(0).performClick();
        assertEquals(0, content(activity).getChildCount());
        assertEquals("[bannerShow, bannerClose]", events.toString());
    }

    @Test
    public void rewardSucceedsOnCloseAndFailsOffline() {
        startedActivity();
        // start has already loaded a video, so setReward shows it at once.
        manager.setReward(prize);
        close(ShadowDialog.getLatestDialog());
        assertSame(prize, reward);
        setOnline(false);
        reward = null;
        // Offline, setReward fails at once and still hands back the same reward object.
        manager.setReward(prize);
        assertSame(prize, reward);
        assertEquals("[success, failed]", events.toString());
    }

    @Test
    public void thirdCountedFailureInARowIsASuccess() {
        startedActivity();
        // Offline failures don't count; a success starts the count again.
        setOnline(false);
        failTimes(3);
        setOnline(true);
        failTimes(2);
        manager.onRewardSuccess();
        failTimes(3);
        // Three offline failures, not counted; two online failures count 2; onRewardSuccess resets
        // the count; then two failures and a third reported as success.
        assertEquals("[failed, failed, failed, failed, failed, success, failed, failed, success]",
                events.toString());
    }

    private void failTimes(int times) {
        for (int i = 0; i < times; i++) {
            manager.onRewardFailed("e");
        }
    }

    @Test
    public void adModeShowsOrRemovesBannerAndInterstitialShows() {
        Activity activity = startedActivity();
        // Flag 1 shows the banner, and 0 then removes it with bannerClose.
        manager.setAdMode(1);
        assertEquals(1, content(activity).getChildCount());
        manager.setAdMode(0);
        assertEquals(0, content(activity).getChildCount());
        manager.showInterstitial();
        // The interstitial shows as a dialog and sends the interaction event.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[bannerShow, bannerClose, interaction]", events.toString());
    }

    @Test
    public void lifecycleHidesShowsAndRemovesBannerAndCloseReloads() {
        // Offline at start, so the video fails to load and ready stays false.
        setOnline(false);
        Activity activity = startedActivity();
        setOnline(true);
        // onClose reloads the video while online, so setReward can show it.
        manager.onClose();
        manager.setReward(prize);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        manager.showAd();
        View banner = content(activity).getChildAt(0);
        manager.onPause();
        assertEquals(View.GONE, banner.getVisibility());
        manager.onResume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        manager.onDestroy();
        // Destroy removes the banner and drops the lifecycle tracker.
        assertEquals(0, content(activity).getChildCount());
        assertNull(ReflectionHelpers.getField(manager, "lifecycleTracker"));
    }

    // Exit

    @Test
    public void requestExitReportsAndAsksToConfirm() throws Exception {
        startedActivity();
        manager.requestExit();
        // requestExit first sends a report; its answer is logged.
        await(() -> logged("appid=7"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle().toString());
        assertEquals("确认退出游戏嘛？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog dismisses itself through a posted message, so the looper must run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        manager.requestExit();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Positive gives exit and negative gives cancelExit.
        assertEquals("[exit, cancelExit]", events.toString());
    }
}
