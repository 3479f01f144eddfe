/*
 * failed checks init first, then connectivity, and passes the first reason to onError.
 */
package stub.adnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in of an ad network's SDK. It fetches nothing: its ads are plain placeholders that load
 * at once. An ad fails with an error message before init or while no network is connected.
 */
public class AdNet {

    private static Context context;

    public static void init(Context context) {
        AdNet.context = context.getApplicationContext();
    }

    /**
     * Reports to the listener the error an ad fails with now, if any, and returns whether it did.
     */
    static boolean failed(AdNetListener listener) {
        String error = null;
        if (null == context) {
            error = "ad network not initialised";
        } else {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null == info || !info.isConnected()) {
                error = "no network";
            }
        }
        if (null != error) {
            listener.onError(error);
        }
        return null != error;
    }
}
