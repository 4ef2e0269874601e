/*
 * Base activity without a title bar; onCreate adds nothing to the superclass.
 */
package xiao.com.speechgame.activity;

import android.os.Bundle;

/**
 * 没有标题栏的Activity
 */
public class NoBarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
