/*
 * Subclasses the platform AlertDialog, and each constructor hands the context on to AlertDialog's
 * own constructor.
 */
package com.welnetro.doctor.common.utils;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogUtil extends AlertDialog{

    AlertDialog mDialog;

    public AlertDialogUtil(Context context) {
        super(context);
    }

    public AlertDialogUtil(Context context, String title, String content) {
        super(context);
    }


}
