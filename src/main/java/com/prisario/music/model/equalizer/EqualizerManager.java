package com.prisario.music.model.equalizer;

import android.content.Context;

/**
 * Owns the audio effects of the player's session. Skeleton: no effect yet (#9).
 */
public class EqualizerManager {
	private static EqualizerManager instance;

	private EqualizerManager() {
	}

	public static synchronized EqualizerManager getInstance() {
		if (instance == null) {
			instance = new EqualizerManager();
		}
		return instance;
	}

	public void init(Context context, int audioSessionId) {
	}

	public void release() {
	}

	/**
	 * Band gain in millibels for a bar progress in 0..1.
	 */
	public int progressToGain(float progress) {
		return 0;
	}
}
