/*
 * When the sound whose id is stored at soundIds index 1 finishes loading, plays it through
 * playSound(1). Loads of every other sound are ignored.
 */
package xiao.com.speechgame.activity;

import android.media.SoundPool;

class SpeechLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
  final SpeechActivity activity;

  SpeechLoadCompleteListener(SpeechActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
    if ((Integer) activity.soundIds.get(1) == soundId) {
      activity.playSound(1);
    }
  }
}
