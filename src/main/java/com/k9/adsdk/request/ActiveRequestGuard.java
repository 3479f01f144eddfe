/*
 * Implements RequestGuard with a ProgressDialog: start shows it, isActive is true while it shows,
 * and finish dismisses it.
 */
package com.k9.adsdk.request;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A loading dialog that can't be cancelled, shown while the request runs.
 */
public class ActiveRequestGuard implements RequestGuard {

    private ProgressDialog dialog;

    public ActiveRequestGuard(Context context) {
        dialog = new ProgressDialog(context);
        // The back key can't dismiss it, so only finish ends it.
        dialog.setCancelable(false);
    }

    @Override
    public void start() {
        dialog.show();
    }

    @Override
    public boolean isActive() {
        return dialog.isShowing();
    }

    @Override
    public void finish() {
        dialog.dismiss();
    }
}
