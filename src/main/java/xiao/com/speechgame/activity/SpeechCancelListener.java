/*
 * Only closes SpeechActivity's exit dialog; unlike the other cancel listeners, it neither logs nor
 * finishes the activity.
 */
package xiao.com.speechgame.activity;

import android.view.View;

class SpeechCancelListener implements View.OnClickListener {
  final SpeechActivity activity;

  SpeechCancelListener(SpeechActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.exitDialog.dismiss();
  }
}
