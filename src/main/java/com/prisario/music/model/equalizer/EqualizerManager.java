package com.prisario.music.model.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.entity.EqualizerPreset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import media.soufplayer.musicplayer.R;

/**
 * Owns the audio effects of the player's session (Equalizer, BassBoost, Virtualizer,
 * PresetReverb) and the stored effect settings and preset catalogue of the preferences file
 * "equalizer". The stored settings are the truth: they are written to the effects, never read
 * back from them. Every member is synchronized, since the Player may be built off the main thread.
 */
public class EqualizerManager {
	/**
	 * Presets and stored settings always hold five gains. Devices with fewer bands ignore the
	 * extra ones (see bandCount).
	 */
	private static final int BANDS = 5;
	/**
	 * Index space: 1 is the user slot, 2..11 the built-ins, 100 and up the saved presets.
	 */
	private static final int USER_INDEX = 1;
	/**
	 * The fourth built-in (list position 3, index 3 + 2).
	 */
	private static final int DEFAULT_PRESET_INDEX = 5;
	private static EqualizerManager instance;

	private Context context;
	private Equalizer equalizer;
	private BassBoost bassBoost;
	private Virtualizer virtualizer;
	private PresetReverb presetReverb;
	/** Bands of the live Equalizer that take a gain, at most five. */
	private int bandCount;
	/**
	 * Used while no Equalizer exists or when its reported range is unusable.
	 */
	private int minLevel = -1500;
	private int maxLevel = 1500;

	private EqualizerManager() {
	}

	public static synchronized EqualizerManager getInstance() {
		if (instance == null) {
			instance = new EqualizerManager();
		}
		return instance;
	}

	/**
	 * Releases the held effects, creates new ones on the session (one that fails stays null) and
	 * applies every stored setting to them. Called again, it re-applies the stored settings.
	 */
	public synchronized void init(Context context, int audioSessionId) {
		this.context = context;
		// Releasing first keeps a repeated init from leaking the previous session's effects.
		release();
		// Reset so that a failed Equalizer leaves the defaults rather than the previous device's
		// range.
		minLevel = -1500;
		maxLevel = 1500;
		try {
			equalizer = new Equalizer(0, audioSessionId);
			short[] range = equalizer.getBandLevelRange();
			// A zero or reversed range is ignored, so getLevelRange stays positive.
			if (range[1] > range[0]) {
				minLevel = range[0];
				maxLevel = range[1];
			}
			bandCount = Math.min(BANDS, equalizer.getNumberOfBands());
		} catch (RuntimeException e) {
			// The constructor may succeed and a later query throw. The half-built effect is then
			// released.
			if (equalizer != null) {
				equalizer.release();
			}
			equalizer = null;
		}
		try {
			bassBoost = new BassBoost(0, audioSessionId);
		} catch (RuntimeException e) {
			bassBoost = null;
		}
		try {
			virtualizer = new Virtualizer(0, audioSessionId);
		} catch (RuntimeException e) {
			virtualizer = null;
		}
		try {
			presetReverb = new PresetReverb(0, audioSessionId);
		} catch (RuntimeException e) {
			presetReverb = null;
		}
		// All four effects share the single stored on/off flag.
		applyEnabled();
		// Goes over all five bands; applyBand skips those the device lacks.
		for (int band = 0; band < BANDS; band++) {
			applyBand(band);
		}
		applyBass();
		applyVirtualizer();
		applyReverb();
	}

	/**
	 * Releases and drops the effects; the stored settings stay.
	 */
	public synchronized void release() {
		// Effects that failed to build are null here.
		for (AudioEffect effect : effects()) {
			if (effect != null) {
				effect.release();
			}
		}
		equalizer = null;
		bassBoost = null;
		virtualizer = null;
		presetReverb = null;
	}

	/**
	 * Band gain in millibels for a bar progress in 0..1 (clamped), over the band level range.
	 */
	public synchronized int progressToGain(float progress) {
		float p = Math.max(0f, Math.min(1f, progress));
		// With -1500..1500 mB, p = 0.5 gives 0 and p = 1 gives 1500.
		return Math.round(minLevel + p * (maxLevel - minLevel));
	}

	/**
	 * The catalogue in list order: the user slot (index 1), the ten built-ins (2..11), then the
	 * saved presets in save order.
	 */
	public synchronized ArrayList<EqualizerPreset> getPresets() {
		ArrayList<EqualizerPreset> presets = new ArrayList<>();
		presets.add(getUserPreset());
		Resources res = context().getResources();
		String[] names = res.getStringArray(R.array.equalizer_preset_names);
		// A flat array of five gains per name: built-in i uses entries i*5 to i*5+4, so it needs
		// at least 5 × names.length entries.
		int[] gains = res.getIntArray(R.array.equalizer_preset_gains);
		for (int i = 0; i < names.length; i++) {
			presets.add(preset(names[i], i + 2, gains, i * BANDS));
		}
		presets.addAll(getSavedPresets());
		return presets;
	}

	/**
	 * The preset of the stored index; an index no longer in the catalogue gives the user slot.
	 */
	public synchronized EqualizerPreset getCurrentPreset() {
		int index = prefs().getInt("preset_index", DEFAULT_PRESET_INDEX);
		for (EqualizerPreset preset : getPresets()) {
			if (preset.index == index) {
				return preset;
			}
		}
		// This is reached when, for example, the stored index belonged to a deleted saved preset.
		return getUserPreset();
	}

	/**
	 * Makes the preset current and sets its five band gains; on/off is unchanged.
	 */
	public synchronized void applyPreset(EqualizerPreset preset) {
		setPresetIndex(preset.index);
		int[] gains = gainsOf(preset);
		for (int band = 0; band < BANDS; band++) {
			setBandGain(band, gains[band]);
		}
	}

	synchronized void setPresetIndex(int index) {
		prefs().edit().putInt("preset_index", index).apply();
	}

	/**
	 * Stores the preset's gains as the user-defined slot.
	 */
	synchronized void setUserPreset(EqualizerPreset preset) {
		SharedPreferences.Editor editor = prefs().edit();
		int[] gains = gainsOf(preset);
		for (int band = 0; band < BANDS; band++) {
			editor.putInt("user_band_" + band, gains[band]);
		}
		editor.apply();
	}

	synchronized ArrayList<EqualizerPreset> getSavedPresets() {
		ArrayList<EqualizerPreset> presets = new ArrayList<>();
		try {
			// Stored as a JSON array of {name, index, bands[5]}. A missing key reads as an empty
			// list.
			JSONArray array = new JSONArray(prefs().getString("saved_presets", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				JSONArray bands = object.getJSONArray("bands");
				int[] gains = new int[BANDS];
				for (int band = 0; band < BANDS; band++) {
					gains[band] = bands.getInt(band);
				}
				presets.add(preset(object.getString("name"), object.getInt("index"), gains, 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return presets;
	}

	/**
	 * Appends a saved preset with the given name and gains, under a new index (at least 100), and
	 * makes it current. Returns it.
	 */
	synchronized EqualizerPreset savePreset(String name, EqualizerPreset gains) {
		ArrayList<EqualizerPreset> presets = getSavedPresets();
		// The first saved preset gets 100. Later ones get one above the highest saved index.
		int index = 99;
		for (EqualizerPreset preset : presets) {
			index = Math.max(index, preset.index);
		}
		EqualizerPreset saved = preset(name, index + 1, gainsOf(gains), 0);
		presets.add(saved);
		storeSavedPresets(presets);
		setPresetIndex(saved.index);
		return saved;
	}

	/**
	 * Removes a saved preset. If it was current, its gains become the user slot, which becomes
	 * current (the sound is unchanged); returns true then.
	 */
	synchronized boolean deletePreset(EqualizerPreset preset) {
		ArrayList<EqualizerPreset> presets = getSavedPresets();
		for (Iterator<EqualizerPreset> it = presets.iterator(); it.hasNext();) {
			// Matched by index only, not by name or object identity.
			if (it.next().index == preset.index) {
				it.remove();
			}
		}
		storeSavedPresets(presets);
		// The stored index is compared after removal. A preset that was not current changes
		// nothing else.
		if (prefs().getInt("preset_index", DEFAULT_PRESET_INDEX) != preset.index) {
			return false;
		}
		// The live band gains are left as they were, so the sound does not change.
		setUserPreset(preset);
		setPresetIndex(USER_INDEX);
		return true;
	}

	synchronized boolean isEnabled() {
		return prefs().getBoolean("enabled", false);
	}

	synchronized void setEnabled(boolean enabled) {
		prefs().edit().putBoolean("enabled", enabled).apply();
		applyEnabled();
	}

	synchronized int getBandGain(int band) {
		// "band_n" holds the live gain. "user_band_n" holds the user slot, kept separately.
		return prefs().getInt("band_" + band, 0);
	}

	synchronized void setBandGain(int band, int gain) {
		// Stored even with no Equalizer present. The next init applies it.
		prefs().edit().putInt("band_" + band, gain).apply();
		applyBand(band);
	}

	synchronized int getBass() {
		return prefs().getInt("bass", 0);
	}

	synchronized void setBass(int strength) {
		prefs().edit().putInt("bass", strength).apply();
		applyBass();
	}

	synchronized int getVirtualizer() {
		return prefs().getInt("virtualizer", 0);
	}

	synchronized void setVirtualizer(int strength) {
		prefs().edit().putInt("virtualizer", strength).apply();
		applyVirtualizer();
	}

	/**
	 * The PresetReverb preset, 0..6.
	 */
	synchronized int getReverb() {
		return prefs().getInt("reverb", 0);
	}

	synchronized void setReverb(int reverb) {
		prefs().edit().putInt("reverb", reverb).apply();
		applyReverb();
	}

	/**
	 * Width of the band level range in millibels.
	 */
	synchronized int getLevelRange() {
		// 3000 with the default range.
		return maxLevel - minLevel;
	}

	private void applyEnabled() {
		boolean enabled = isEnabled();
		for (AudioEffect effect : effects()) {
			if (effect != null) {
				try {
					// A failure is logged, and the remaining effects still get the flag.
					effect.setEnabled(enabled);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void applyBand(int band) {
		// Bands beyond the device's count are stored but never applied.
		if (equalizer != null && band < bandCount) {
			try {
				// Clamped to the device range before the short cast. The stored gain is left
				// unclamped.
				equalizer.setBandLevel((short) band, (short) Math.max(minLevel, Math.min(maxLevel, getBandGain(band))));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void applyBass() {
		if (bassBoost != null) {
			try {
				bassBoost.setStrength((short) getBass());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void applyVirtualizer() {
		if (virtualizer != null) {
			try {
				virtualizer.setStrength((short) getVirtualizer());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void applyReverb() {
		if (presetReverb != null) {
			try {
				presetReverb.setPreset((short) getReverb());
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private AudioEffect[] effects() {
		return new AudioEffect[] { equalizer, bassBoost, virtualizer, presetReverb };
	}

	private EqualizerPreset getUserPreset() {
		int[] gains = new int[BANDS];
		for (int band = 0; band < BANDS; band++) {
			gains[band] = prefs().getInt("user_band_" + band, 0);
		}
		return preset(context().getString(R.string.equize_effect_user_defined), USER_INDEX, gains, 0);
	}

	private void storeSavedPresets(ArrayList<EqualizerPreset> presets) {
		JSONArray array = new JSONArray();
		try {
			for (EqualizerPreset preset : presets) {
				JSONArray bands = new JSONArray();
				// gainsOf always yields five values, so each stored entry has five bands.
				for (int gain : gainsOf(preset)) {
					bands.put(gain);
				}
				array.put(new JSONObject().put("name", preset.name).put("index", preset.index).put("bands", bands));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Written even if building stopped partway, keeping the presets built before the failure.
		prefs().edit().putString("saved_presets", array.toString()).apply();
	}

	/**
	 * A preset of the given name and index with the five gains of {@code gains} from {@code from}.
	 */
	private static EqualizerPreset preset(String name, int index, int[] gains, int from) {
		EqualizerPreset preset = new EqualizerPreset();
		preset.name = name;
		preset.index = index;
		// from must leave five entries in gains.
		preset.band1 = gains[from];
		preset.band2 = gains[from + 1];
		preset.band3 = gains[from + 2];
		preset.band4 = gains[from + 3];
		preset.band5 = gains[from + 4];
		return preset;
	}

	private static int[] gainsOf(EqualizerPreset preset) {
		return new int[] { preset.band1, preset.band2, preset.band3, preset.band4, preset.band5 };
	}

	private Context context() {
		// Before the first init, the application context is used.
		return context != null ? context : MyApplication.instance;
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences("equalizer", Context.MODE_PRIVATE);
	}
}
