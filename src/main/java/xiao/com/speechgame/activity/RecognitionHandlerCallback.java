/*
 * Runs RecognitionActivity's reactions to handler messages on the handler's thread, chosen by
 * msg.what. A recognized list of words goes to checkAnswer. Errors and too-quiet input hide the
 * loading indicator. Code 8 carries the server reply that RecognitionSpeechCallback posts, and
 * codes 7 and 9 rebuild the views or advance to the next word.
 */
package xiao.com.speechgame.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import xiao.com.speechgame.util.Logger;

class RecognitionHandlerCallback implements Handler.Callback {
  final RecognitionActivity activity;

  RecognitionHandlerCallback(RecognitionActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {

      // recognized word list
      case 1:

        List<String> tmp = (List<String>) msg.obj;
        activity.resultText.setText("语音组：" + tmp.toString());
        activity.checkAnswer(tmp);
        break;
      // error code
      case 2:
        activity.resultText.setText("语音组ERROR=" + msg.obj);
        activity.hideLoading();
        // msg.obj must hold an Integer for this case, or unboxing the cast fails.
        activity.showErrorTip((Integer) msg.obj);
        break;
      // too quiet
      case 6:
        activity.resultText.setText("语音组QUIETLY=" + msg.obj);
        activity.hideLoading();
        break;
      // partial result
      case 5:
        // Partial results are only logged, never checked against the answer, before the loading
        // indicator is hidden.
        List<String> ptmp = (List<String>) msg.obj;
        Logger.log("MSG_ON_PART_RESULT="+ptmp.toString());
        activity.hideLoading();
        break;
      // volume level
      case 10:
        activity.updateVolumeImage((int) msg.obj);

        break;
      // callback code and text
      case 8:
        activity.handleResult(msg);

        break;
      case 7:
        activity.initViews();
        break;
      case 9:
        activity.nextWord();
        break;
    }
    // Returning true marks every message handled, including unmatched what codes, so the Handler's
    // own handleMessage is skipped.
    return true;
  }

}
