/*
 * Holds the welcome screen for one second, then starts MainActivity and finishes the welcome
 * activity, which removes it from the back stack.
 */
package xiao.com.speechgame.activity;

import android.content.Intent;

class WelcomeNavigator implements Runnable {

    final WelcomeActivity activity;

    WelcomeNavigator(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
