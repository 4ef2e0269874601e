/*
 * Handles the server reply for a QueryTask's record upload. A status other than 200 stores the
 * task's record locally through RecordManager. A 200 reply or a null record leaves nothing to do.
 */
package xiao.com.speechgame.activity;

import com.evrovan.udp.httprequest.core.HttpRequestCallback;

import xiao.com.speechgame.db.manager.RecordManager;

class SpeechResultCallback implements HttpRequestCallback {
  final SpeechActivity.QueryTask owner;

  SpeechResultCallback(SpeechActivity.QueryTask owner) {
    this.owner = owner;
  }

  @Override
  public void onResponse(int i, String s) {
    // any code other than 200 keeps the record in the local store
    if (i != 200) {
      if (owner.record != null) {
        // The manager is fetched with the owning activity's context, taken through the task.
        RecordManager recordManager = RecordManager
            .getInstance(owner.activity.context);
        recordManager.addRecord(owner.record);
      }
    }
  }

}
