/*
 * Logs each HTTP reply and forwards it to ListenActivity's handler as message 8, with the status
 * code in arg1 and the body in obj. The reply is then handled on the handler's thread.
 */
package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import android.os.Message;

import xiao.com.speechgame.util.Logger;

class ListenSpeechCallback implements HttpRequestCallback {
  final ListenActivity activity;

  ListenSpeechCallback(ListenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(int i, String s) {
    Logger.log(i + ":" + s);
    Message.obtain(activity.handler, 8, i, 0, s).sendToTarget();
  }
}
