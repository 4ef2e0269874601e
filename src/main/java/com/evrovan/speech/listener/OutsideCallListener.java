/*
 * Declares the callbacks a speech session reports to its client: speech start and end, raw audio
 * buffers, volume changes, partial and final result lists, errors and quiet exits, plus
 * per-channel choose, click and volume updates.
 */
package com.evrovan.speech.listener;

import android.os.Bundle;

import java.util.List;

public interface OutsideCallListener {
    public void onBeginningOfSpeech();

    public void onBufferReceived(short[] buffer);

    public void onClientChoose(int channelNum, int section);

    public void onClientClick(int channelNum);

    public void onClientUpdate(int channelNum, int realInputVolume);

    public void onEndOfSpeech();

    public void onError(int error);

    public void onPartResults(List partResults);

    public void onQuitQuietly(int error);

    public void onReadyForSpeech(Bundle params);

    public void onResults(List results);

    public void onRmsChanged(float rmsdB);
}
