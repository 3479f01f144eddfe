/*
 * Wraps AlertDialog.Builder with chained setters that return this. It adapts a
 * View.OnClickListener to the DialogInterface listener that the builder's buttons take, so callers
 * get the tapped Button. Nothing shows until show is called.
 */
package com.k9.adsdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A dialog with a title, a message and two buttons. A button's click runs its listener and closes
 * the dialog.
 */
public class DialogBuilder {

    private final AlertDialog.Builder builder;

    public DialogBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public DialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, onClick(listener));
        return this;
    }

    public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, onClick(listener));
        return this;
    }

    /**
     * Builder.show creates a new dialog each time, so calling it twice opens two dialogs.
     */
    public void show() {
        builder.show();
    }

    /**
     * One adapter per button; the listener must not be null, because a click calls it directly.
     */
    private static DialogInterface.OnClickListener onClick(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the button constant, for example BUTTON_POSITIVE, so getButton returns
                // the button that was tapped.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
