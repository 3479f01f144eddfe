/*
 * Builds request parameters for the server. Each instance starts with the app id, a timestamp in
 * seconds, a random number, the channel id and a fixed system value. Callers add their own values,
 * then call addSign, then getParams. The signature covers only what is in the map when addSign
 * runs.
 */
package com.k9.adsdk.net;

import android.text.TextUtils;

import com.k9.adsdk.lifecycle.AdManager;
import com.k9.adsdk.util.RandomUtil;
import com.k9.adsdk.util.SignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builder for server request parameters with automatic signature generation.
 */
public class SignedParams {

    /**
     * A TreeMap keeps keys sorted, so the signature string follows key order whatever the
     * insertion order.
     */
    private TreeMap<String, String> params;

    private SignedParams() {
        params = new TreeMap<>();
        params.put("appid", AdManager.getInstance().getConfig("appId"));
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("randnum", String.valueOf(RandomUtil.randomNumber()));
        params.put("subchannelid", AdManager.getInstance().getConfig("channelId"));
        params.put("system", "1");
    }


    public static SignedParams create() {
        return new SignedParams();
    }

    public SignedParams addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Add signature to params
     *
     * @return SignedParams
     */
    public SignedParams addSign() {
        params.put("sign", computeSign());
        return this;
    }

    /**
     * Each call puts these three keys again and returns the map itself; when called after addSign,
     * these keys are not part of the signature.
     */
    public TreeMap<String, String> getParams() {
        params.put("muid", AdManager.getInstance().getConfig("device_id"));
        params.put("sdkver", "1.0.0");
        params.put("pack_id", AdManager.getInstance().getConfig("dbAllData"));
        return params;
    }

    /**
     * Joins each non-empty pair as key=value& in key order, drops the trailing ampersand, hashes
     * that string, then hashes the result joined by a vertical bar to the appKey config value.
     * Example: appid=a and system=1 give appid=a&system=1 before the first hash.
     */
    private String computeSign() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                stringBuilder.append(entry.getKey()).append("=").append(value.trim()).append("&");
            }
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String md5 = SignUtil.hash(stringBuilder.toString());
        return SignUtil.hash(md5 + "|" + AdManager.getInstance().getConfig("appKey"));
    }
}
