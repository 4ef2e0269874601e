/*
 * Handles the cancel button of RecognitionActivity's exit dialog by logging
 * "cancel.<sessionIndex>.<rightCount>" under its TAG, then closing the dialog and finishing the
 * activity.
 */
package xiao.com.speechgame.activity;

import android.view.View;

class RecognitionCancelListener implements View.OnClickListener {
  final RecognitionActivity activity;

  RecognitionCancelListener(RecognitionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    //放弃该场比赛。数据扔掉
    activity.logEvent(activity.TAG, "cancel"+"."+activity.sessionIndex+"."+activity.rightCount);
    // Dismissing first keeps the dialog from still showing when the activity finishes.
    activity.exitDialog.dismiss();
    activity.finish();
  }
}
