/*
 * Reveals part of a text one character at a time. Each character from startIndex up to, but not
 * including, endIndex is posted to the spell activity's handler as message 20, with a 300 ms sleep
 * after each post. Because of the sleeps, it blocks whichever thread runs it.
 */
package xiao.com.speechgame.activity;

import android.os.Message;

class CharTypingTask implements Runnable {

    final SpellActivity activity;

    final int startIndex;
    final int endIndex;
    final String text;

    CharTypingTask(SpellActivity spell, int startIndex, int endIndex, String text) {
        this.activity = spell;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.text = text;
    }

    @Override
    public void run() {
        for (int i = startIndex; i < endIndex; i++) {
            // endIndex must not exceed text.length(), or substring throws. For example, "cat" with
            // indices 0 and 3 posts "c", "a" and "t" over about 900 ms.
            String c = text.substring(i, i + 1);
            Message.obtain(activity.handler, 20, 0, 0, c).sendToTarget();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
