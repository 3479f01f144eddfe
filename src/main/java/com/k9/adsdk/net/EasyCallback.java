package com.k9.adsdk.net;

import android.content.Context;
import android.util.Log;

import com.k9.adsdk.request.ActiveRequestGuard;
import com.k9.adsdk.request.RequestGuard;
import com.k9.adsdk.util.ToastUtil;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * Web request callback
 */
public abstract class EasyCallback<T> implements Callback.CommonCallback<T> {

    /** Request guard started with the request and finished in onFinished */
    private RequestGuard guard;

    public EasyCallback() {
    }

    /**
     * Constructor that starts a request guard for the given context.
     *
     * @param context Context for the request guard
     */
    public EasyCallback(Context context) {
        // The guard started here is finished only in onFinished. The no-argument constructor
        // leaves it null, so onFinished has nothing to finish.
        guard = new ActiveRequestGuard(context);
        guard.start();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("EasyCallback", "onError: " + ex);
        // Only HttpException and JSONException produce a toast. Any other error is only logged.
        if (ex instanceof HttpException) {
            ToastUtil.showError("serve error！！！");
        } else if (ex instanceof JSONException) {
            ToastUtil.showError("serve data error！！！");
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
        if (guard != null && guard.isActive()) {
            guard.finish();
        }
        // Cleared even when inactive, so a second onFinished call does nothing.
        guard = null;
    }
}
