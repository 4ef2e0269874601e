/*
 * On process start, stores itself as the shared context, copies the saved debug flag into Logger,
 * and starts a background thread that runs ResourceInitTask.
 */
package xiao.com.speechgame;

import android.app.Application;
import android.content.Context;

import xiao.com.speechgame.prefs.LogPrefs;
import xiao.com.speechgame.util.Logger;

public class SpeechGameApplication extends Application {

    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initData();
    }


    private void initData() {
        Logger.debugEnabled = LogPrefs.getInstance(this).isDebug(false);

        Thread initThread = new Thread(new ResourceInitTask(this));
        initThread.start();

    }



}
