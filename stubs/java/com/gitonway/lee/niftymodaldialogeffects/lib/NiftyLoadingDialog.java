package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * REPLACEMENT for the dialog library's loading dialog (the served niftydialogeffects 1.0.0 lacks
 * it): only the members that the app calls, on an android.app.Dialog with a spinner and a message.
 */
public class NiftyLoadingDialog {
    private final Dialog dialog;
    private final TextView message;

    public NiftyLoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = new LinearLayout(context);
        panel.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        panel.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setTextColor(Color.BLACK);
        message.setPadding(pad, 0, 0, 0);
        panel.addView(message);
        dialog.setContentView(panel);
    }

    /** the message */
    public NiftyLoadingDialog withMessage(String text) {
        message.setText(text);
        return this;
    }

    /** whether back closes the dialog */
    public NiftyLoadingDialog isCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
