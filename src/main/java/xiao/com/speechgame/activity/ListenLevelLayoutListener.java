/*
 * Calls layoutLevelViews once, after the level layout's first global layout pass. It removes
 * itself first so later layout passes do not repeat the positioning.
 */
package xiao.com.speechgame.activity;

import android.view.ViewTreeObserver;

class ListenLevelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final ListenLevelActivity activity;

  ListenLevelLayoutListener(ListenLevelActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    activity.levelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
        this);
    activity.layoutLevelViews();
  }
}
