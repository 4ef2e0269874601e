/*
 * Gives ListenActivity push-to-talk. Pressing vibrates, clears the result and feedback text and
 * starts recognition. Lifting the finger or a cancelled gesture stops it.
 */
package xiao.com.speechgame.activity;

import android.view.MotionEvent;
import android.view.View;

import xiao.com.speechgame.util.VibrateUtils;

class ListenTouchListener implements View.OnTouchListener {
  final ListenActivity activity;

  ListenTouchListener(ListenActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        VibrateUtils.vibrate2(activity.context);
        activity.resultTv.setText("");
        activity.feedbackTv.setText("");
        activity.startRecognition();
        break;
      case MotionEvent.ACTION_UP:
        activity.stopRecognition();
        break;
      case MotionEvent.ACTION_CANCEL:
        // ACTION_CANCEL also stops recording, so recognition does not keep running when a parent
        // view takes over the gesture.
        activity.stopRecognition();
        break;
    }
    // Returning false leaves each event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
