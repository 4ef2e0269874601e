/*
 * Waits for the level screen's next global layout, then unregisters itself and asks the activity
 * to adjust the level margins.
 */
package xiao.com.speechgame.activity;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SpellLevelActivity activity;

    LayoutReadyListener(SpellLevelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first keeps later layout passes, including those that the margin
        // changes cause, from calling adjustLevelMargins again.
        activity.levelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        activity.adjustLevelMargins();
    }
}
