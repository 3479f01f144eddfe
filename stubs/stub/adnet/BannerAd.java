/*
 * show first passes through AdNet.failed. A tap or close() removes the view and fires onClose only
 * while it is attached, so a second close does nothing.
 */
package stub.adnet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Part of the ad network stand-in: a banner is a solid strip with the word AD at the bottom of the
 * activity's content. A tap closes it.
 */
public class BannerAd {

    private final TextView view;
    private final AdNetListener listener;

    public BannerAd(Activity activity, AdNetListener listener) {
        this.listener = listener;
        view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0, 90, 200));
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * activity.getResources().getDisplayMetrics().density), Gravity.BOTTOM));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void show() {
        if (AdNet.failed(listener)) {
            return;
        }
        ((ViewGroup) ((Activity) view.getContext()).findViewById(android.R.id.content)).addView(view);
        listener.onShow();
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void close() {
        if (null != view.getParent()) {
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onClose();
        }
    }
}
