/*
 * Calls RecognitionLevelActivity.layoutLevels once, after the level layout's first global layout.
 * The listener removes itself before the call so later layout passes do not run it again.
 */
package xiao.com.speechgame.activity;

import android.view.ViewTreeObserver;

class RecognitionLevelLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final RecognitionLevelActivity activity;

  RecognitionLevelLayoutListener(RecognitionLevelActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    activity.levelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
        this);
    activity.layoutLevels();
  }

}
