/*
 * Sleep timer picker offering off, 10, 20, 30, 60 or 90 minutes, or a custom number typed by the
 * user. On save it returns the chosen minutes as the "time" extra with RESULT_OK. sleepMinutes
 * starts from AppSettings and changes with preset clicks. The custom row is checked instead when
 * sleepMinutes matches no preset, or when the user taps or types in the custom row. Each selection
 * change clears every check first, so exactly one row ends up selected. updateSkin recolors rows,
 * checks, texts, dividers and the edit field from the current skin.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.skin.ThemeStyle;
import com.prisario.music.util.AppSettings;
import com.lb.library.TextViewUtil;
import com.lb.library.ToastUtils;

import media.soufplayer.musicplayer.R;

public class ActivitySleep extends BaseActivity implements TextWatcher, View.OnClickListener {
	private View titleLayout;
	private View closeItem;
	private View item10;
	private View item20;
	private View item30;
	private View item60;
	private View item90;
	private View itemCustom;
	private ImageView checkClose;
	private ImageView check10;
	private ImageView check20;
	private ImageView check30;
	private ImageView check60;
	private ImageView check90;
	private ImageView checkCustom;
	private TextView saveButton;
	private TextView text0;
	private TextView text10;
	private TextView text20;
	private TextView text30;
	private TextView text60;
	private TextView text90;
	private TextView textCustom1;
	private TextView textCustom2;
	private EditText customEdit;

	private View divider1;
	private View divider2;
	private View divider3;
	private View divider4;
	private View divider5;
	private View divider6;

	/**
	 * Minutes from the stored setting or the last preset click; 0 or less means off. A custom
	 * value is never stored here but read from the edit field when saving.
	 */
	private int sleepMinutes;
	private ThemeStyle skin = MyApplication.instance.skinConfig;

	/**
	 * Any positive value other than 10, 20, 30, 60 or 90 counts as custom, so a stored 45 checks
	 * the custom row.
	 */
	private void selectCurrentOption() {
		clearSelection();
		if (sleepMinutes <= 0) {
			checkClose.setSelected(true);
		} else if (sleepMinutes == 10) {
			check10.setSelected(true);
		} else if (sleepMinutes == 20) {
			check20.setSelected(true);
		} else if (sleepMinutes == 30) {
			check30.setSelected(true);
		} else if (sleepMinutes == 60) {
			check60.setSelected(true);
		} else if (sleepMinutes == 90) {
			check90.setSelected(true);
		} else {
			checkCustom.setSelected(true);
		}
	}

	private void selectCustomOption() {
		clearSelection();
		checkCustom.setSelected(true);
	}

	private void clearSelection() {
		checkClose.setSelected(false);
		check10.setSelected(false);
		check20.setSelected(false);
		check30.setSelected(false);
		check60.setSelected(false);
		check90.setSelected(false);
		checkCustom.setSelected(false);
	}

	/**
	 * Which row is checked decides where the result comes from: the custom row reads the edit
	 * field, and any preset row returns sleepMinutes, which is 0 for off.
	 */
	private void saveAndFinish() {
		int pickedTime;
		if (checkCustom.isSelected()) { // 自定义选项
			try {
				// Empty or non-numeric text, or a number too large for an int such as
				// "99999999999", throws and becomes 0.
				pickedTime = Integer.parseInt(customEdit.getText().toString());
			} catch (Exception e) {
				pickedTime = 0;
			}
			// The screen stays open after the toast so the user can correct the number.
			if (pickedTime == 0) { // 输入错误
				ToastUtils.showToast(this, R.string.input_error);
				return;
			}
		} else {
			pickedTime = sleepMinutes;
		}
		Intent data = new Intent();
		data.putExtra("time", pickedTime);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		selectCustomOption();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void updateSkin() {
		super.updateSkin();
		skin = MyApplication.instance.skinConfig;
		if (skin.isLightTheme())
			setBackgroundColor(0xfff1f1f1);
		if (titleLayout != null) {
			titleLayout.setBackgroundColor(skin.getTintColor());
			TextViewUtil.setBackground(closeItem, skin.getRippleDrawable());
			TextViewUtil.setBackground(item10, skin.getRippleDrawable());
			TextViewUtil.setBackground(item20, skin.getRippleDrawable());
			TextViewUtil.setBackground(item30, skin.getRippleDrawable());
			TextViewUtil.setBackground(item60, skin.getRippleDrawable());
			TextViewUtil.setBackground(item90, skin.getRippleDrawable());
			TextViewUtil.setBackground(itemCustom, skin.getRippleDrawable());
			TextViewUtil.setBackground(saveButton, skin.getDividerDrawable());

			// Each check view gets its own drawable from a separate createCheckCircleDrawable call
			// instead of sharing one instance.
			checkClose.setImageDrawable(skin.createCheckCircleDrawable(this));
			check10.setImageDrawable(skin.createCheckCircleDrawable(this));
			check20.setImageDrawable(skin.createCheckCircleDrawable(this));
			check30.setImageDrawable(skin.createCheckCircleDrawable(this));
			check60.setImageDrawable(skin.createCheckCircleDrawable(this));
			check90.setImageDrawable(skin.createCheckCircleDrawable(this));
			checkCustom.setImageDrawable(skin.createCheckCircleDrawable(this));

			text0.setTextColor(skin.getTitleColor());
			text10.setTextColor(skin.getTitleColor());
			text20.setTextColor(skin.getTitleColor());
			text30.setTextColor(skin.getTitleColor());
			text60.setTextColor(skin.getTitleColor());
			text90.setTextColor(skin.getTitleColor());
			textCustom1.setTextColor(skin.getTitleColor());
			textCustom2.setTextColor(skin.getTitleColor());

			divider1.setBackgroundColor(skin.getPressedColor());
			divider2.setBackgroundColor(skin.getPressedColor());
			divider3.setBackgroundColor(skin.getPressedColor());
			divider4.setBackgroundColor(skin.getPressedColor());
			divider5.setBackgroundColor(skin.getPressedColor());
			divider6.setBackgroundColor(skin.getPressedColor());

			// The hint uses a darker grey on light themes and a translucent light grey on dark
			// ones so that it contrasts with the background.
			customEdit.setHintTextColor(skin.isLightTheme() ? 0xff999999 : 0x80cccccc);
			customEdit.setTextColor(skin.getTitleColor());
			// Tints the edit field's background, such as its underline, toward the title color.
			customEdit.getBackground().setColorFilter(new LightingColorFilter(skin.getTitleColor(), 1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_item_custom:
			selectCustomOption();
			break;
		case R.id.sleep_item_close:
			sleepMinutes = 0;
			selectCurrentOption();
			break;
		case R.id.sleep_item_10:
			sleepMinutes = 10;
			selectCurrentOption();
			break;
		case R.id.sleep_item_20:
			sleepMinutes = 20;
			selectCurrentOption();
			break;
		case R.id.sleep_item_30:
			sleepMinutes = 30;
			selectCurrentOption();
			break;
		case R.id.sleep_item_60:
			sleepMinutes = 60;
			selectCurrentOption();
			break;
		case R.id.sleep_item_90:
			sleepMinutes = 90;
			selectCurrentOption();
			break;
		case R.id.main_info_save:
			saveAndFinish();
			break;
		case R.id.music_back:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep);
		// The saved minutes decide which row starts checked.
		sleepMinutes = AppSettings.getInstance().getSleepMinutes();

		titleLayout = findViewById(R.id.main_title_layout);
		titleLayout.findViewById(R.id.music_back).setOnClickListener(this);
		saveButton = (TextView) titleLayout.findViewById(R.id.main_info_save);
		saveButton.setOnClickListener(this);

		closeItem = findViewById(R.id.sleep_item_close);
		checkClose = (ImageView) closeItem.findViewById(R.id.sleep_item_close_check);
		text0 = (TextView) closeItem.findViewById(R.id.sleep_item_close_text);
		closeItem.setOnClickListener(this);

		item10 = findViewById(R.id.sleep_item_10);
		check10 = (ImageView) item10.findViewById(R.id.sleep_item_10_check);
		text10 = (TextView) item10.findViewById(R.id.sleep_item_10_text);
		item10.setOnClickListener(this);

		item20 = findViewById(R.id.sleep_item_20);
		check20 = (ImageView) item20.findViewById(R.id.sleep_item_20_check);
		text20 = (TextView) item20.findViewById(R.id.sleep_item_20_text);
		item20.setOnClickListener(this);

		item30 = findViewById(R.id.sleep_item_30);
		check30 = (ImageView) item30.findViewById(R.id.sleep_item_30_check);
		text30 = (TextView) item30.findViewById(R.id.sleep_item_30_text);
		item30.setOnClickListener(this);

		item60 = findViewById(R.id.sleep_item_60);
		check60 = (ImageView) item60.findViewById(R.id.sleep_item_60_check);
		text60 = (TextView) item60.findViewById(R.id.sleep_item_60_text);
		item60.setOnClickListener(this);

		item90 = findViewById(R.id.sleep_item_90);
		check90 = (ImageView) item90.findViewById(R.id.sleep_item_90_check);
		text90 = (TextView) item90.findViewById(R.id.sleep_item_90_text);
		item90.setOnClickListener(this);

		itemCustom = findViewById(R.id.sleep_item_custom);
		checkCustom = (ImageView) itemCustom.findViewById(R.id.sleep_item_custom_check);
		textCustom1 = (TextView) itemCustom.findViewById(R.id.sleep_item_custom_text_1);
		textCustom2 = (TextView) itemCustom.findViewById(R.id.sleep_item_custom_text_2);
		customEdit = (EditText) itemCustom.findViewById(R.id.sleep_item_custom_edit);
		itemCustom.setOnClickListener(this);

		divider1 = findViewById(R.id.sleep_divider_1);
		divider2 = findViewById(R.id.sleep_divider_2);
		divider3 = findViewById(R.id.sleep_divider_3);
		divider4 = findViewById(R.id.sleep_divider_4);
		divider5 = findViewById(R.id.sleep_divider_5);
		divider6 = findViewById(R.id.sleep_divider_6);

		// Skin and selection are applied only after every view is found, since both methods use
		// all of them.
		updateSkin();
		selectCurrentOption();
		// When the stored value is custom, such as 45, the edit field is prefilled with "45" so
		// the value stays visible and is returned unchanged if saved.
		if (checkCustom.isSelected())
			customEdit.setText(String.valueOf(sleepMinutes));
		setActionBarHeight(titleLayout);
		// The watcher is added last so the prefill above does not call onTextChanged.
		customEdit.addTextChangedListener(this);
	}

}
