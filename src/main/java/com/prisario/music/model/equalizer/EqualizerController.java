package com.prisario.music.model.equalizer;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerPreset;

/**
 * Logic of the equalizer screen: presets, bands, reverb, bass, virtualizer and volume. Skeleton:
 * neutral values, nothing applied yet (#9).
 */
public class EqualizerController {
	private final ActivityEqualizer activity;

	public EqualizerController(ActivityEqualizer activity) {
		this.activity = activity;
	}

	public boolean isEffectEnabled() {
		return false;
	}

	public void setEffectEnabled(boolean enabled) {
	}

	/**
	 * The preset in use, never null.
	 */
	public EqualizerPreset getCurrentPreset() {
		EqualizerPreset preset = new EqualizerPreset();
		preset.name = "";
		return preset;
	}

	public void updatePreset(EqualizerPreset preset) {
	}

	public void savePreset(EqualizerPreset preset) {
	}

	public void setEffectIndex(int index) {
	}

	/**
	 * Sets band {@code band} from a bar progress in 0..1.
	 */
	public void setBandLevel(int band, float progress) {
	}

	/**
	 * Width of the band level range in millibels.
	 */
	public int getLevelRange() {
		return 0;
	}

	public String getReverbName() {
		return "";
	}

	public double getBassStrength() {
		return 0;
	}

	public void setBassStrength(double strength) {
	}

	public double getVirtualizerStrength() {
		return 0;
	}

	public void setVirtualizerStrength(double strength) {
	}

	/**
	 * Volume in 0..1.
	 */
	public float getVolume() {
		return 0f;
	}

	public void setVolume(float volume) {
	}

	public void showEffectDialog() {
	}

	public void showReverbDialog() {
	}

	public void editPreset() {
	}

	public void showHelp() {
	}
}
