/*
 * Debug settings screen under the shared title bar, in the library's DEEP theme. It shows the
 * device UUID and the push client id, with a toggle for debug logging. Turning the toggle saves
 * the flag in LogPrefs, applies it to Logger at once and updates the status text.
 */
package xiao.com.speechgame.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatToggleButton;

import xiao.com.speechgame.R;
import xiao.com.speechgame.prefs.DeviceId;
import xiao.com.speechgame.prefs.LogPrefs;
import xiao.com.speechgame.prefs.PushPrefs;
import xiao.com.speechgame.util.Logger;

public class DebugActivity extends BarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView uidTv;
    private TextView clientIdTv;
    private FlatToggleButton debugToggle;                       //调试日志开关状态
    private TextView debugStatusTv;

    private void initViews() {
        com.cengalabs.flatui.FlatUI.initDefaultValues(this);
        com.cengalabs.flatui.FlatUI.setDefaultTheme(com.cengalabs.flatui.FlatUI.DEEP);
        barLayout.setBackgroundDrawable(com.cengalabs.flatui.FlatUI.getActionBarDrawable(this,
                com.cengalabs.flatui.FlatUI.DEEP, false, 2f));
        leftImg.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.INVISIBLE);
        titleTv.setText("调试设置");
        leftImg.setImageResource(R.drawable.back_selector);
        rightTv.setVisibility(View.INVISIBLE);

        leftImg.setOnClickListener(this);

        uidTv = (TextView) findViewById(R.id.uid_tv);
        clientIdTv = (TextView) findViewById(R.id.clientid_tv);
        debugStatusTv = (TextView) findViewById(R.id.debug_stuts_tv);

        debugToggle = (FlatToggleButton) findViewById(R.id.debug_ftb);
        debugToggle.getAttributes().setTheme(com.cengalabs.flatui.FlatUI.DEEP, getResources());
        debugToggle.setOnCheckedChangeListener(this);


        uidTv.setText(DeviceId.getDeviceUuid(this));
        // Shows the text "null" when no client id is stored.
        clientIdTv.setText(PushPrefs.getInstance(this).getClientId("null"));

        // The listener is set above, so if this changes the toggle's state, onCheckedChanged runs,
        // rewriting the same saved flag and setting the status text.
        debugToggle.setChecked(LogPrefs.getInstance(this).isDebug(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the flag first, then sets the in-memory Logger flag, so the change holds for this
        // session and for later launches.
        LogPrefs.getInstance(this).setDebug(isChecked);
        Logger.debugEnabled = isChecked;
        debugStatusTv.setText(isChecked?"开":"关");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves to BarActivity's override, so debug_layout goes into the bar's content area;
        // initViews must follow, because the views it looks up live in that layout.
        super.setContentView(R.layout.debug_layout);
        initViews();
    }

}
