/*
 * Gives SpellActivity push-to-talk. A press vibrates, clears the result and recognized text and
 * starts recognition. A release or a cancelled gesture stops it.
 */
package xiao.com.speechgame.activity;

import android.view.MotionEvent;
import android.view.View;

import xiao.com.speechgame.util.VibrateUtils;

class SpellTouchListener implements View.OnTouchListener {
  final SpellActivity activity;

  SpellTouchListener(SpellActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      //监听按下事件和离开事件，区分是开始录音还是停止录音。
      case MotionEvent.ACTION_DOWN:
        VibrateUtils.vibrate2(activity.context);
        activity.resultView.setText("");
        activity.recognizedView.setText("");
        activity.startRecognition();
        break;
      case MotionEvent.ACTION_UP:
        activity.stopRecognition();
        break;
      case MotionEvent.ACTION_CANCEL:
        // ACTION_CANCEL stops recognition too, so it does not keep running when a parent view
        // takes the gesture.
        activity.stopRecognition();
        break;
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }

}
