/*
 * load only runs the AdNet.failed check before onLoad. Each show builds a new non-cancellable
 * dialog, and Close dismisses it and then fires onClose.
 */
package stub.adnet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Part of the ad network stand-in: a full-screen ad is a solid full-screen dialog with a Close
 * button, android.R.id.closeButton.
 */
public class FullScreenAd {

    private final Activity activity;
    private final AdNetListener listener;

    public FullScreenAd(Activity activity, AdNetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        if (!AdNet.failed(listener)) {
            listener.onLoad();
        }
    }

    public void show() {
        if (AdNet.failed(listener)) {
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.rgb(200, 60, 0));
        Button close = new Button(activity);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClose();
            }
        });
        int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;
        root.addView(close, new FrameLayout.LayoutParams(wrap, wrap));
        dialog.setContentView(root);
        dialog.show();
        listener.onShow();
    }
}
