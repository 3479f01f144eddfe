/*
 * Every callback defaults to nothing.
 */
package stub.adnet;

/**
 * Part of the ad network stand-in: what an ad reports.
 */
public abstract class AdNetListener {
    public void onLoad() {
    }

    public void onShow() {
    }

    public void onClose() {
    }

    public void onError(String message) {
    }
}
