/*
 * Handles the cancel button of ListenActivity's exit dialog by logging a cancel event with the
 * session index and right count, then closing the dialog and finishing the activity.
 */
package xiao.com.speechgame.activity;

import android.view.View;

class ListenCancelListener implements View.OnClickListener {
  final ListenActivity activity;

  ListenCancelListener(ListenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    //放弃该场比赛。数据扔掉
    activity.logEvent(activity.tag, "cancel."+activity.sessionIndex+"."+activity.rightCount);
    // The dialog is dismissed before finish so it is not still showing when the activity is torn
    // down.
    activity.exitDialog.dismiss();
    activity.finish();
  }

}
