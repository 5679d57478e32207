/*
 * Drives the equalizer screen. Setters hand values to the shared EqualizerManager, which stores
 * them in its preferences and, for effect values, applies them to the live audio effects. The
 * controller then calls ActivityEqualizer back (setEffectText, setReverbText, applyEffectLevel) so
 * the labels and bars match. Bar progress in 0..1 becomes millibels in the manager, and bass and
 * virtualizer strengths cross as 0..1 doubles against the manager's 0..1000 ints. Volume bypasses
 * the manager and goes to the music stream. Preset, reverb, save, delete and help dialogs are
 * built on the library's ListDialog and MessageDialog params.
 */
package com.prisario.music.model.equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.library.ToastUtils;
import com.lb.library.dialog.BaseDialog;
import com.lb.library.dialog.ListDialog;
import com.lb.library.dialog.MessageDialog;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.entity.EqualizerPreset;

import java.util.ArrayList;
import java.util.Arrays;

import media.soufplayer.musicplayer.R;

/**
 * Logic of the equalizer screen: presets, bands, reverb, bass, virtualizer and volume, over the
 * settings and effects of {@link EqualizerManager}; calls the activity back to show changes.
 */
public class EqualizerController {
	private final ActivityEqualizer activity;
	/**
	 * A process-wide singleton whose stored settings are also applied to the player's effects, so
	 * writes through it change the sound that is playing.
	 */
	private final EqualizerManager manager = EqualizerManager.getInstance();
	private final AudioManager audioManager;

	public EqualizerController(ActivityEqualizer activity) {
		this.activity = activity;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean isEffectEnabled() {
		return manager.isEnabled();
	}

	public void setEffectEnabled(boolean enabled) {
		manager.setEnabled(enabled);
	}

	/**
	 * The preset in use, never null.
	 */
	public EqualizerPreset getCurrentPreset() {
		return manager.getCurrentPreset();
	}

	/**
	 * Stores the preset's gains as the user-defined slot.
	 */
	public void updatePreset(EqualizerPreset preset) {
		manager.setUserPreset(preset);
	}

	/**
	 * Asks a name and stores the preset's gains under it; an empty or taken name is refused.
	 */
	public void savePreset(final EqualizerPreset preset) {
		final EditText nameEdit = new EditText(activity);
		nameEdit.setSingleLine();
		nameEdit.setHint(R.string.equalizer_preset_name);
		MessageDialog.MessageParams params = MessageDialog.MessageParams.createDefault(activity);
		params.title = activity.getString(R.string.equalizer_save_title);
		params.customView = nameEdit;
		params.positiveText = activity.getString(R.string.equalizer_save);
		params.negativeText = activity.getString(android.R.string.cancel);
		params.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed first, so a name of only spaces counts as empty.
				String name = nameEdit.getText().toString().trim();
				if (name.isEmpty()) {
					ToastUtils.showToast(activity, R.string.equize_edit_input_error);
					return;
				}
				// The check is case-insensitive and covers the whole catalogue (user slot,
				// built-ins, saved), so "rock" is refused when "Rock" exists.
				for (EqualizerPreset existing : manager.getPresets()) {
					if (existing.name.equalsIgnoreCase(name)) {
						ToastUtils.showToast(activity, R.string.name_exist);
						return;
					}
				}
				// The manager also makes the new preset current under an index of at least 100, so
				// the label shows its name. Dismiss is called only after this successful save.
				activity.setEffectText(manager.savePreset(name, preset).name);
				ToastUtils.showToast(activity, R.string.equize_save_success);
				dialog.dismiss();
			}
		};
		MessageDialog.showMessage(activity, params);
	}

	public void setEffectIndex(int index) {
		manager.setPresetIndex(index);
	}

	/**
	 * Sets band {@code band} from a bar progress in 0..1.
	 */
	public void setBandLevel(int band, float progress) {
		// progressToGain clamps progress to 0..1 and maps it linearly over the level range. With
		// the default -1500..1500, progress 0.25 gives round(-1500 + 0.25 * 3000) = -750.
		manager.setBandGain(band, manager.progressToGain(progress));
	}

	/**
	 * Width of the band level range in millibels.
	 */
	public int getLevelRange() {
		return manager.getLevelRange();
	}

	public String getReverbName() {
		// The stored reverb value indexes the string array directly, so the array needs an entry
		// for every value that can be stored.
		return activity.getResources().getStringArray(R.array.equalizer_reverbs)[manager.getReverb()];
	}

	public double getBassStrength() {
		// The manager stores strength as 0..1000, so 500 reads as 0.5.
		return manager.getBass() / 1000.0;
	}

	public void setBassStrength(double strength) {
		// Rounded to the nearest step: 0.3335 becomes round(333.5) = 334.
		manager.setBass((int) Math.round(strength * 1000));
	}

	public double getVirtualizerStrength() {
		return manager.getVirtualizer() / 1000.0;
	}

	public void setVirtualizerStrength(double strength) {
		manager.setVirtualizer((int) Math.round(strength * 1000));
	}

	/**
	 * Volume of the music stream in 0..1.
	 */
	public float getVolume() {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A max of 0 would divide by zero, so 0 is returned then. Volume 7 of max 15 reads as
		// about 0.467.
		return max == 0 ? 0f : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
	}

	public void setVolume(float volume) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Rounded to a whole stream step: 0.5 of max 15 is round(7.5) = 8. Flags 0 means no volume
		// panel is shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * max), 0);
	}

	/**
	 * Lists the catalogue with each preset's curve; a tap applies the preset and moves the bars.
	 */
	public void showEffectDialog() {
		final ArrayList<EqualizerPreset> presets = manager.getPresets();
		// Used only to colour the current preset's name. Presets are compared by index, since the
		// catalogue is rebuilt as new objects.
		final int current = manager.getCurrentPreset().index;
		// Half the level range, the span from zero to either end when the range is symmetric: 1500
		// for -1500..1500.
		final int range = manager.getLevelRange() / 2;
		final ListDialog.ListParams params = ListDialog.ListParams.createDefault(activity, null);
		params.title = activity.getString(R.string.equalizer_presets);
		// The curve view drops its curve when resized, so it is set again after each layout.
		final View.OnLayoutChangeListener curveSetter = new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				((EqualizerCurveView) v).setCurve((EqualizerPreset) v.getTag(), range);
			}
		};
		params.adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return presets.size();
			}

			@Override
			public Object getItem(int position) {
				return presets.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(R.layout.equalizer_preset_item, parent, false);
					// Added only when a row is inflated, so recycled rows never gain a second
					// listener. The listener reads the preset from the view's tag, which is
					// refreshed for each position.
					convertView.findViewById(R.id.equalizer_preset_curve).addOnLayoutChangeListener(curveSetter);
				}
				EqualizerPreset preset = presets.get(position);
				TextView name = (TextView) convertView.findViewById(R.id.equalizer_preset_name);
				name.setText(preset.name);
				name.setTextColor(preset.index == current ? params.selectedColor : params.textColor);
				EqualizerCurveView curve = (EqualizerCurveView) convertView.findViewById(R.id.equalizer_preset_curve);
				curve.setTag(preset);
				curve.setCurve(preset, range);
				return convertView;
			}
		};
		params.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed first; then applyPreset stores the index and the five gains, applying
				// each to the equalizer and leaving on/off as it was.
				BaseDialog.dismissWithParams(activity, params);
				EqualizerPreset preset = presets.get(position);
				manager.applyPreset(preset);
				activity.setEffectText(preset.name);
				// The bars are moved with the same half-range amplitude the curves use.
				activity.applyEffectLevel(preset, manager.getLevelRange() / 2f);
			}
		};
		ListDialog.showList(activity, params);
	}

	public void showReverbDialog() {
		final String[] reverbs = activity.getResources().getStringArray(R.array.equalizer_reverbs);
		final ListDialog.ListParams params = ListDialog.ListParams.createDefault(activity, Arrays.asList(reverbs));
		params.title = activity.getString(R.string.equalizer_reverb);
		params.selectedIndex = manager.getReverb();
		params.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored and applied before the label is updated, so the label shows the value now
				// in effect.
				manager.setReverb(position);
				activity.setReverbText(reverbs[position]);
				BaseDialog.dismissWithParams(activity, params);
			}
		};
		ListDialog.showList(activity, params);
	}

	/**
	 * Lists the saved presets; a tap asks to delete one.
	 */
	public void editPreset() {
		// Only saved presets are offered, so the user slot and the built-ins can never be deleted
		// here.
		final ArrayList<EqualizerPreset> saved = manager.getSavedPresets();
		if (saved.isEmpty()) {
			ToastUtils.showToast(activity, R.string.equalizer_no_saved);
			return;
		}
		ArrayList<String> names = new ArrayList<>();
		for (EqualizerPreset preset : saved) {
			names.add(preset.name);
		}
		final ListDialog.ListParams params = ListDialog.ListParams.createDefault(activity, names);
		params.title = activity.getString(R.string.equalizer_saved);
		params.itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseDialog.dismissWithParams(activity, params);
				// Position maps into the list captured when the dialog was built, the same one the
				// names came from.
				confirmDelete(saved.get(position));
			}
		};
		ListDialog.showList(activity, params);
	}

	private void confirmDelete(final EqualizerPreset preset) {
		MessageDialog.MessageParams params = MessageDialog.MessageParams.createDefault(activity);
		params.message = activity.getString(R.string.equalizer_delete_tip, preset.name);
		params.positiveText = activity.getString(R.string.equize_edit_delete);
		params.positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// True only when the deleted preset was current. Its gains then become the user
				// slot, which is made current, so the label switches to user-defined while the
				// sound stays the same.
				if (manager.deletePreset(preset)) {
					activity.setEffectText(activity.getString(R.string.equize_effect_user_defined));
				}
				dialog.dismiss();
			}
		};
		MessageDialog.showMessage(activity, params);
	}

	public void showHelp() {
		MessageDialog.MessageParams params = MessageDialog.MessageParams.createDefault(activity);
		params.title = activity.getString(R.string.help);
		params.message = activity.getString(R.string.equalizer_help_text);
		params.positiveText = activity.getString(android.R.string.ok);
		MessageDialog.showMessage(activity, params);
	}
}
