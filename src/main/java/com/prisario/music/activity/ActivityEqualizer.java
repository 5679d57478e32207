/*
 * Drives an equalizer screen. On creation it either redirects to the welcome screen or inflates
 * the layout, reads the preset, reverb name, volume, bass and virtualizer values from an
 * EqualizerController, and pushes them into the views. After that, the band and volume bars, the
 * two rotary knobs and the enable checkbox send each user change back to the controller. The
 * controller, handler and view fields are assigned only in the non-welcome branch of onCreate.
 * While effects are disabled, an overlay view that consumes touches covers the controls.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.EqualizerPreset;
import com.prisario.music.model.equalizer.EqualizerController;
import com.prisario.music.model.equalizer.EqualizerEffectView;
import com.prisario.music.model.equalizer.RotatView;
import com.prisario.music.util.AppSettings;
import com.prisario.music.view.ColorProgressBar;
import com.prisario.ad.AdManager;

import java.util.Random;

import media.soufplayer.musicplayer.R;

public class ActivityEqualizer extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		RotatView.OnRotateListener, ColorProgressBar.OnProgressChangedListener {
	private CheckBox toggler;
	private View enableView;
	private EqualizerEffectView effectView;
	private RotatView bassView;
	private RotatView virtualView;
	private TextView effectText;
	private TextView reverbText;
	private Handler handler;
	private EqualizerController equalizerController;
	private ColorProgressBar volumeBar;

	/**
	 * The overlay is hidden when effects are on and shown when they are off; because it swallows
	 * touches, the controls beneath stay unusable while effects are disabled.
	 */
	private void updateEnableView(boolean enabled) {
		enableView.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * The preset comes from the effect view, so band edits made on screen are part of what gets
	 * saved or written back.
	 */
	private EqualizerPreset getCurrentPreset() {
		return effectView.getEqualizer();
	}

	public void setVolumeProgress(float progress) {
		volumeBar.setProgress(progress);
	}

	/**
	 * onCreate passes half of the controller's level range as the base ratio.
	 */
	public void applyEffectLevel(EqualizerPreset preset, float baseRatio) {
		effectView.setEqualizer(preset, baseRatio);
	}

	/**
	 * Dispatches on the knob's view id; a knob with any other id is ignored.
	 */
	@Override
	public void onRotate(RotatView view, float progress) {
		if (view.getId() == R.id.equalizer_bass)
			equalizerController.setBassStrength(progress);
		else if (view.getId() == R.id.equalizer_virtual)
			equalizerController.setVirtualizerStrength(progress);
	}

	@Override
	public void onProgressChanged(ColorProgressBar bar, boolean fromUser, float progress) {
		// Only user-made volume changes reach the controller, so setVolumeProgress moving the bar
		// in code does not send the value back.
		if (bar.getId() == R.id.equalizer_effect_vol_progress) {
			if (fromUser)
				equalizerController.setVolume(progress);
		} else {
			// Every other bar is a band bar whose tag must hold its band index as an Integer; a
			// missing or different tag fails the cast or the unboxing.
			int band = ((Integer) bar.getTag()).intValue();
			EqualizerPreset preset = getCurrentPreset();
			// Moving a band switches to the user-defined preset: the label changes, index 1 is
			// stored in both the controller and the preset, and the preset is written back with
			// its new band level.
			if (fromUser) {
				equalizerController.setBandLevel(band, progress);
				setEffectText(getString(R.string.equize_effect_user_defined));
				equalizerController.setEffectIndex(1);
				preset.index = 1;
				equalizerController.updatePreset(preset);
			}
		}
	}

	public void setEffectText(String text) {
		effectText.setText(text);
	}

	public void setReverbText(String text) {
		reverbText.setText(text);
	}

	@Override
	protected boolean hasSkinBackground() {
		return false;
	}

	/**
	 * Dispatches clicks by view id; ids not listed here do nothing. Save passes the preset
	 * currently held by the effect view.
	 */
	public void handleClicked(View v) {
		switch (v.getId()) {
		case R.id.equalizer_effect:
			equalizerController.showEffectDialog();
			break;
		case R.id.equalizer_reverb:
			equalizerController.showReverbDialog();
			break;
		case R.id.equalizer_effect_edit:
			equalizerController.editPreset();
			break;
		case R.id.equalizer_effect_save:
			equalizerController.savePreset(getCurrentPreset());
			break;
		case R.id.equalizer_help:
			equalizerController.showHelp();
			break;
		case R.id.equalizer_effect_back:
			onBackPressed();
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean enableEffect) {
		// The controller is updated before the overlay, so the screen follows the effect state the
		// controller now holds.
		equalizerController.setEffectEnabled(enableEffect);
		updateEnableView(enableEffect);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The one menu item gets no id, so onOptionsItemSelected treats any selection as a request
		// for help.
		menu.add(R.string.help);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is handled normally first and its result is returned unchanged; the delayed
		// re-read only adds the bar sync.
		boolean handled = super.onKeyDown(keyCode, event);
		// After a volume key the bar is re-read 100 ms later, so the system has applied the key's
		// volume change before the bar syncs to it.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setVolumeProgress(equalizerController.getVolume());
				}
			}, 100L);
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		equalizerController.showHelp();
		return true;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// When a welcome is needed, the welcome screen starts in a new task and this activity
		// finishes without creating the controller or finding any views.
		if (AppSettings.getInstance().needsWelcome()) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_equalizer);
			// ad is 1, 2 or 3 with equal chance, so in random mode a loaded interstitial shows on
			// about one opening in three; otherwise it shows whenever one is loaded.
			int ad = new Random().nextInt(3) + 1;
			if (AdManager.getInstance().isRandomMode()) {
				if (AdManager.getInstance().isAdLoaded() && ad == 1) {
					AdManager.getInstance().showInterstitial(this,false);
					MainActivity.setShowAd(false);
				}
			} else if (AdManager.getInstance().isAdLoaded()) {
				AdManager.getInstance().showInterstitial(this,false);
				MainActivity.setShowAd(false);
			}
			equalizerController = new EqualizerController(this);
			handler = new Handler();
			effectView = (EqualizerEffectView) findViewById(R.id.equalizer_effect_view);
			effectView.setOnProgressChangedListener(this);
			volumeBar = (ColorProgressBar) findViewById(R.id.equalizer_effect_vol_progress);
			volumeBar.setOnProgressChangedListener(this);
			toggler = (CheckBox) findViewById(R.id.equalizer_toggler);
			// The saved state is applied before the listener is attached, so this initial
			// setChecked does not call onCheckedChanged.
			toggler.setChecked(equalizerController.isEffectEnabled());
			toggler.setOnCheckedChangeListener(this);
			enableView = findViewById(R.id.equalizer_enable_view);
			// swallow touches so the disabled controls below cannot be used
			enableView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			bassView = (RotatView) findViewById(R.id.equalizer_bass);
			virtualView = (RotatView) findViewById(R.id.equalizer_virtual);
			effectText = (TextView) findViewById(R.id.equalizer_effect);
			reverbText = (TextView) findViewById(R.id.equalizer_reverb);
			// The knobs receive their initial values before their listeners are attached, so these
			// setProgress calls cannot reach onRotate.
			EqualizerPreset preset = equalizerController.getCurrentPreset();
			setEffectText(preset.name);
			setReverbText(equalizerController.getReverbName());
			applyEffectLevel(preset, equalizerController.getLevelRange() / 2);
			setVolumeProgress(equalizerController.getVolume());
			bassView.setProgress(equalizerController.getBassStrength());
			virtualView.setProgress(equalizerController.getVirtualizerStrength());
			bassView.setOnRotateChangedListener(this);
			virtualView.setOnRotateChangedListener(this);
			updateEnableView(equalizerController.isEffectEnabled());
			setActionBarHeight(findViewById(R.id.main_title_layout));
		}
	}

}
