package xiao.com.speechgame.activity;

import xiao.com.speechgame.db.manager.RecordManager;

class SpeechResultCallback implements com.b.a.a.a.c {
  final SpeechActivity.QueryTask owner;

  SpeechResultCallback(SpeechActivity.QueryTask owner) {
    this.owner = owner;
  }

  @Override
  public void a(int i, String s) {
    // any code other than 200 keeps the record in the local store
    if (i != 200) {
      if (owner.record != null) {
        RecordManager recordManager = RecordManager
            .getInstance(owner.activity.context);
        recordManager.addRecord(owner.record);
      }
    }
  }

}
