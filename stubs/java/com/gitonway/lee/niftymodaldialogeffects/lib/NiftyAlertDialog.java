package com.gitonway.lee.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * REPLACEMENT for the dialog library's alert dialog (the served niftydialogeffects 1.0.0 lacks
 * it): only the members that the app calls, on an android.app.Dialog with a title, a message, a
 * custom view and two buttons, shown with its effect.
 */
public class NiftyAlertDialog {
    private final Dialog dialog;
    private final LinearLayout panel;
    private final TextView title;
    private final TextView message;
    private final FrameLayout custom;
    private final Button button1;
    private final Button button2;
    private Effectstype effect = Effectstype.ModalIn;
    private int duration = 300;

    public NiftyAlertDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        panel.setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        custom = new FrameLayout(context);
        LinearLayout buttons = new LinearLayout(context);
        button1 = new Button(context);
        button2 = new Button(context);
        buttons.addView(button1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        title.setVisibility(View.GONE);
        message.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        panel.addView(title);
        panel.addView(message);
        panel.addView(custom);
        panel.addView(buttons);
        dialog.setContentView(panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** the title; null or empty hides it */
    public NiftyAlertDialog withTitle(CharSequence text) {
        show(title, text);
        return this;
    }

    /** the message; null or empty hides it */
    public NiftyAlertDialog withMessage(CharSequence text) {
        show(message, text);
        return this;
    }

    /** a style setting whose meaning isn't known; it changes nothing */
    public NiftyAlertDialog withStyle(int value) {
        return this;
    }

    /** the effect's duration in ms */
    public NiftyAlertDialog withDuration(int ms) {
        duration = ms;
        return this;
    }

    /** whether a touch outside closes the dialog */
    public NiftyAlertDialog isCancelableOnTouchOutside(boolean cancelOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return this;
    }

    /** whether back closes the dialog */
    public NiftyAlertDialog isCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public NiftyAlertDialog withEffect(Effectstype effect) {
        this.effect = effect;
        return this;
    }

    /** a view shown under the message */
    public NiftyAlertDialog setCustomView(View view) {
        custom.removeAllViews();
        custom.addView(view);
        return this;
    }

    /** the texts of the two buttons */
    public NiftyAlertDialog withButtonTexts(String text1, String text2) {
        show(button1, text1);
        show(button2, text2);
        return this;
    }

    public NiftyAlertDialog setButton1Click(View.OnClickListener listener) {
        button1.setOnClickListener(listener);
        return this;
    }

    public NiftyAlertDialog setButton2Click(View.OnClickListener listener) {
        button2.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
        if (effect == Effectstype.Fliph) {
            panel.setRotationY(-90);
            panel.animate().rotationY(0).setDuration(duration).start();
        } else {
            panel.setScaleX(0);
            panel.setScaleY(0);
            panel.animate().scaleX(1).scaleY(1).setDuration(duration).start();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
