/*
 * Hands the context to AdNet.init, which ads need before they can load.
 */
package com.k9.adsdk.init;

import android.content.Context;

import stub.adnet.AdNet;

public class AppInitializer {

    public static void init(Context context) {
        AdNet.init(context);
    }
}
