/*
 * Home screen: three buttons open the level screens of the three games, a long press on the title
 * opens DebugActivity, and the back key must be pressed twice within 800 ms to leave. initViews
 * sets up the bar, wires the listeners and starts the push manager with this activity and a null
 * second argument.
 */
package xiao.com.speechgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evrovan.udp.push.PushManager;

import xiao.com.speechgame.R;
import xiao.com.speechgame.util.ToastUtils;

public class MainActivity extends BarActivity implements View.OnClickListener,View.OnLongClickListener {

	private Button spellBtn;
	private Button recognitionBtn;
	private Button listenBtn;
	private long lastBackPressTime;
	private String TAG = MainActivity.class.getSimpleName();

	private void initViews() {
		barLayout.setBackgroundResource(R.color.main_bg);
		leftImg.setVisibility(View.INVISIBLE);
		titleTv.setText(getString(R.string.app_title));
		titleTv.setTextColor(getResources().getColor(R.color.black));
		titleTv.setClickable(true);
		rightTv.setVisibility(View.INVISIBLE);

		spellBtn = (Button) findViewById(R.id.spell_game_btn);
		recognitionBtn = (Button) findViewById(R.id.recognition_game_btn);
		listenBtn = (Button) findViewById(R.id.listen_game_btn);

		spellBtn.setOnClickListener(this);
		recognitionBtn.setOnClickListener(this);
		listenBtn.setOnClickListener(this);
		titleTv.setOnLongClickListener(this);
		logEvent(TAG, "startup");
		PushManager.initialize(MainActivity.this, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.spell_game_btn:
			startActivity(new Intent(this, SpellLevelActivity.class));
			break;
		case R.id.recognition_game_btn:
			startActivity(new Intent(this, RecognitionLevelActivity.class));
			break;
		case R.id.listen_game_btn:
			startActivity(new Intent(this, ListenLevelActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long currentTime = System.currentTimeMillis();
			// lastBackPressTime starts at 0, so the first press always shows the toast; a press at
			// t + 500 after one at t passes to the superclass, while one at t + 1000 shows the
			// toast again and restarts the window.
			if (currentTime - lastBackPressTime > 800) {
				ToastUtils.showShortToast(this, "再按一次退出程序");
				lastBackPressTime = currentTime;
				return true;
			}
		}

		// Other keys, and a second back press within the window, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		Intent debugIntent = new Intent(this, DebugActivity.class);
		startActivity(debugIntent);
		// Returning true consumes the long press.
		return true;
	}
}
