/*
 * Shows the welcome layout, then runs WelcomeNavigator on a new background thread so onCreate
 * returns without waiting for it.
 */
package xiao.com.speechgame.activity;

import android.os.Bundle;

import xiao.com.speechgame.R;

public class WelcomeActivity extends NoBarActivity {
  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.welcome);
    new Thread(new WelcomeNavigator(this)).start();
  }
}
