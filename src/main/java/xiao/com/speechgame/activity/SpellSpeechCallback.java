/*
 * Logs each HTTP reply and posts it to SpellActivity's handler as message 8, with the status code
 * in arg1 and the reply text in obj. Handling then moves to the handler's thread.
 */
package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import android.os.Message;

import xiao.com.speechgame.util.Logger;

class SpellSpeechCallback implements HttpRequestCallback {
  final SpellActivity activity;

  SpellSpeechCallback(SpellActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onResponse(int i, String s) {
    Logger.log(i + ":" + s);
    Message.obtain(activity.handler, 8, i, 0, s).sendToTarget();
  }
}
