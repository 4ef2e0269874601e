/*
 * A TextView that styles itself the same way from each of its three constructors: a
 * divider-colored background, 20sp centered text, LinearLayout params 18dp wide with wrap-content
 * height, and 2dp margins and padding.
 */
package xiao.com.speechgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import xiao.com.speechgame.R;

public class CustomTextView extends TextView {
    public CustomTextView(Context context) {
        super(context);
        applyStyle(context);
    }


    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }


    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle(context);
    }


    private void applyStyle(Context context) {
        // density converts dp to pixels, and the int casts below truncate: at density 2.0 the
        // width is (int)(18*2)=36 px and the margin is (int)(2*2)=4 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        setBackgroundResource(R.color.divider_bg);
        setTextSize(20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(18*scale),ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (2* scale);
        setGravity(Gravity.CENTER);
        layoutParams.setMargins(margin,margin, margin, margin);
        this.setLayoutParams(layoutParams);
        setPadding(margin, margin, margin, margin);
    }
}
