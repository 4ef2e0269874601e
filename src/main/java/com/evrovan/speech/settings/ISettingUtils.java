package com.evrovan.speech.settings;

/**
 * The recognizer's control calls; the parts that take part in a recognition implement it, and only
 * the one that controls a session gives them work.
 */
public interface ISettingUtils {

	/* ends the recording of the current session */
	default void stopRecordTask() {
	}

	/* cancels the current session without results */
	default void cancelListening() {
	}
}
