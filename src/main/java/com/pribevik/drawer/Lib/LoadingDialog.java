package com.pribevik.drawer.Lib;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while an effect runs. It cannot be cancelled: the effect's task hides it.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }
}
