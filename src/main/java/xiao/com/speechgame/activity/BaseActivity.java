/*
 * Gets a StatReporter in onCreate and forwards logEvent to it, so subclasses can log events only
 * after super.onCreate has run.
 */
package xiao.com.speechgame.activity;

import android.app.Activity;
import android.os.Bundle;

import xiao.com.speechgame.stat.StatReporter;

public class BaseActivity extends Activity {
    StatReporter eventLogger;

    protected void logEvent(String event, String label) {
        eventLogger.logEvent(event, label);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventLogger = StatReporter.getInstance(this);
    }

}
