/*
 * Default high and low audio sample rates, in samples per second.
 */
package com.evrovan.speech.settings;

public interface ISampleRate {
	public static final int DEFAULT_HIGH_AUDIO_SAMPLE_RATE = 16000;
	public static final int DEFAULT_LOW_AUDIO_SAMPLE_RATE = 8000;
}
