/*
 * Handles a tap on the spell screen's cancel control: it logs a cancel event tagged with the
 * current level and word, then dismisses the cancel dialog and closes the activity.
 */
package xiao.com.speechgame.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final SpellActivity activity;

    CancelClickListener(SpellActivity spell) {
        this.activity = spell;
    }

    @Override
    public void onClick(View v) {
        activity.logEvent(activity.tag, "cancel." + activity.currentLevel + "." + activity.currentWord);
        activity.cancelDialog.dismiss();
        activity.finish();
    }
}
