/*
 * Gives subclasses a common title bar. onCreate installs the action_bar layout and looks up the
 * bar's views. The overridden setContentView(int) inflates a subclass layout into the
 * layout_content container rather than replacing the whole window.
 */
package xiao.com.speechgame.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xiao.com.speechgame.R;

/**
 * 带标题栏的Activity
 */
public class BarActivity extends BaseActivity {

    protected RelativeLayout barLayout;
    protected ImageView leftImg;
    protected TextView titleTv;
    protected View dividerView;
    protected TextView rightTv;

    private void initViews() {
        barLayout = (RelativeLayout) findViewById(R.id.bar);
        leftImg = (ImageView) findViewById(R.id.left_img);
        titleTv = (TextView) findViewById(R.id.title_tv);
        rightTv = (TextView) findViewById(R.id.right_tv);
        dividerView = findViewById(R.id.divider_line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so it comes before the bar
        // layout is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls super directly because the override below needs layout_content, which only exists
        // once this layout is in place.
        super.setContentView(R.layout.action_bar);
        initViews();
    }

    @Override
    public void setContentView(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        // Inflates with a null parent, so the view gets its size only from the MATCH_PARENT params
        // passed to addView.
        contentLayout.addView(inflater.inflate(layoutId, null), layoutParams);
    }
}
