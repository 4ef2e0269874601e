/*
 * Routes messages posted to the spell activity's handler to the matching activity action, picking
 * the action by message code. Speech results, errors and status codes arrive here, as do the
 * single characters that CharTypingTask posts as code 20.
 */
package xiao.com.speechgame.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import xiao.com.speechgame.util.Logger;
import xiao.com.speechgame.widget.CustomTextView;

class SpellMessageHandler implements Handler.Callback {

    final SpellActivity activity;

    SpellMessageHandler(SpellActivity spell) {
        this.activity = spell;
    }

    /**
     * 语音组件结果
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The type of obj depends on the code: a List for 1 and 5, an Integer for 2, 6 and 10, and
        // a String for 20. A mismatch throws ClassCastException.
        switch (msg.what) {
            case 7:
                activity.onLayoutReady();
                break;
            case 1:
                List results = (List) msg.obj;
                activity.resultView.setText("语音组：" + results.toString());
                activity.showRecognition(results);
                break;
            // The error code is shown and logged, the speech state is reset, and the code is then
            // handed to handleError.
            case 2:
                activity.resultView.setText("语音组ERROR=" + ((Integer) msg.obj).intValue());
                activity.resetSpeechState();
                Logger.log("语音组ERROR=" + ((Integer) msg.obj).intValue());
                activity.handleError(((Integer) msg.obj).intValue());
                break;
            case 6:
                activity.resultView.setText("语音组QUIETLY=" + ((Integer) msg.obj).intValue());
                activity.resetSpeechState();
                break;
            case 5:
                Logger.log("MSG_ON_PART_RESULT=" + ((List) msg.obj).toString());
                activity.resetSpeechState();
                break;
            case 8:
                activity.handleRecognitionResult(msg);
                break;
            case 9:
                activity.nextWord();
                break;
            case 10:
                activity.handleStatus(((Integer) msg.obj).intValue());
                break;
            // Each character message adds one new CustomTextView to wordLayout, so the word builds
            // up left to right as CharTypingTask posts.
            case 20:
                CustomTextView ctv = new CustomTextView(activity.context);
                ctv.setText((String) msg.obj);
                activity.wordLayout.addView(ctv);
                break;
            default:
                break;
        }

        // Returning true marks every message as handled, including codes that have no case.
        return true;
    }
}
