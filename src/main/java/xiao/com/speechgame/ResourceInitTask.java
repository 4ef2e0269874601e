/*
 * Seeds the app's data on first launch, in order: word resources from a raw resource, then default
 * game levels, then default game progress. Each step checks its manager's count and initializes
 * only when it is zero or less, so later launches leave stored data alone. The Application runs it
 * on a background thread it starts in onCreate.
 */
package xiao.com.speechgame;

import xiao.com.speechgame.db.manager.GameLevelManager;
import xiao.com.speechgame.db.manager.GameProgressManager;
import xiao.com.speechgame.db.manager.ResourceManager;
import xiao.com.speechgame.util.Logger;

/**
 * 资源初始化类, 放到线程中初始化
 */
class ResourceInitTask implements Runnable {

    private final SpeechGameApplication app;

    ResourceInitTask(SpeechGameApplication application) {
        this.app = application;
    }

    @Override
    public void run() {
        // Reads app.context, which SpeechGameApplication assigns in onCreate before it starts this
        // task's thread.
        if (ResourceManager.getInstance(app.context).count() <= 0) {
            Logger.log("start init Resource");
            ResourceManager.getInstance(app.context).loadWordsFromRaw();
            Logger.log("init Resource success");
        } else {
            Logger.log("Resource exist");
        }
        if (GameLevelManager.getInstance(app.context).count() <= 0) {
            Logger.log("start init GameLevel");
            //保存默认游戏级别状态
            GameLevelManager.getInstance(app.context).initDefaultLevels();
            Logger.log("init GameLevel success");
        } else {
            Logger.log("GameLevel exist");
        }
        if (GameProgressManager.getInstance(app.context).count() <= 0) {
            Logger.log("start init GameLevel");
            //保存默认游戏进度状态
            GameProgressManager.getInstance(app.context).initDefaultProgress();
            Logger.log("init GameLevel success");
        } else {
            Logger.log("GameProgress exist");
        }
    }

}
