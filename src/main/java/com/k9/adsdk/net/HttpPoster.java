/*
 * Sends a POST through xUtils with cookies off, adds the parameters as form body fields, and
 * returns the handle that can cancel the request.
 */
package com.k9.adsdk.net;

import android.text.TextUtils;

import com.k9.adsdk.util.DebugLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpPoster {

    public static Callback.Cancelable post2(String url, TreeMap<String, String> params, EasyCallback callback) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setUseCookie(false);
        requestParams.setMethod(HttpMethod.POST);
        DebugLog.log("requestStr：url：" + url + "\n jsonData：" + new JSONObject(params));
        // Empty or null values are left out and the others are trimmed, the same rule computeSign
        // uses when it builds the signature string.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if(!TextUtils.isEmpty(value)){
                requestParams.addBodyParameter(entry.getKey(), value.trim());
            }
        }
        return x.http().post(requestParams, callback);
    }
}
