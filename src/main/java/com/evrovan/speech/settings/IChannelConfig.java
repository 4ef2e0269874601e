/*
 * Exposes Android AudioFormat input-channel masks as mono and stereo capture settings.
 */
package com.evrovan.speech.settings;

import android.media.AudioFormat;

public interface IChannelConfig {
	public static final int MONO = AudioFormat.CHANNEL_IN_MONO;
	public static final int STEREO = AudioFormat.CHANNEL_IN_STEREO;
}
