/*
 * When run, plays the SoundPool sound stored under soundKey at full volume on both channels, with
 * priority 0, no looping and normal rate.
 */
package xiao.com.speechgame.activity;

class ListenSoundRunnable implements Runnable {
  final ListenActivity activity;
  final String soundKey;

  ListenSoundRunnable(ListenActivity activity, String soundKey) {
    this.activity = activity;
    this.soundKey = soundKey;
  }

  @Override
  public void run() {
    activity.soundPool
        .play((Integer) activity.wordSoundIds.get(soundKey), 1, 1, 0, 0, 1);
  }
}
