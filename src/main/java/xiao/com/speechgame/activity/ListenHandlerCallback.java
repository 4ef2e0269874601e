/*
 * Runs ListenActivity's reactions to handler messages on the handler's thread, choosing each by
 * msg.what. Recognized word groups go to checkAnswer. Errors and too-quiet input reset the loading
 * state. Code 8 carries the server reply that ListenSpeechCallback posts.
 */
package xiao.com.speechgame.activity;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class ListenHandlerCallback implements Handler.Callback {
  final ListenActivity activity;

  ListenHandlerCallback(ListenActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {

      // recognized word list
      case 1:

        List<List<String>> tmp = (List<List<String>>) msg.obj;
        activity.resultTv.setText("语音组：" + tmp.toString());
        activity.checkAnswer(tmp);
        break;
      // error code
      case 2:
        activity.resultTv.setText("语音组ERROR=" + msg.obj);
        activity.hideLoading();
        // The error code arrives boxed in msg.obj, so the sender must put an Integer there or this
        // cast throws.
        activity.showErrorTip((Integer) msg.obj);
        break;
      // too quiet
      case 6:
        activity.resultTv.setText("语音组QUIETLY=" + msg.obj);
        activity.hideLoading();
        break;
      // partial result
      case 5:
        // The partial result is only used to hide the loading indicator.
        activity.hideLoading();
        break;
      // volume level
      case 10:
        activity.updateVolumeImage((int) msg.obj);

        break;
      // callback code and text
      case 8:
        // The whole message is passed on because the reply's status code sits in arg1 and its text
        // in obj.
        activity.handleRecognitionResult(msg);

        break;
      case 7:
        activity.initViews();
        break;
      case 9:
        activity.nextWord();
        break;
    }
    // Returning true marks every message as handled, unknown what codes included, so the Handler's
    // own handleMessage never runs.
    return true;
  }

}
