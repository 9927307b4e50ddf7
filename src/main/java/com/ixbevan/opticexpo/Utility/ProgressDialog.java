/*
 * Builds, configures and shows a dialog in one call. It sets the message, indeterminate and
 * cancelable flags before show, and returns the dialog so the caller can dismiss it later.
 */
package com.ixbevan.opticexpo.Utility;

import android.content.Context;

/**
 * A progress dialog with only a message, as UserUtility shows it.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, CharSequence message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
