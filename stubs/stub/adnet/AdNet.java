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
     * The error an ad fails with now, or null when it may load and show.
     */
    static String error() {
        if (null == context) {
            return "ad network not initialised";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return null != info && info.isConnected() ? null : "no network";
    }
}
