/*
 * Keeps two on/off preferences, sound and shake for business tips, in step with two switches. On
 * open, initializeSwitchBtn loads both flags and sets the switches. Each later switch change goes
 * through sound or shake, which stores the new value under its key. The listeners are attached
 * before the flags are loaded, so any change made by that load also passes through those handlers
 * and is saved.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.switchbutton.SwitchButton;

import la.velvirex.baibulibrary.util.PreferenceUtils;

/**
 * 设置
 */
public class BusinessTipSettingActivity extends TWActivity implements View.OnClickListener {

	private SwitchButton soundBtn;
	private SwitchButton shakeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_tip_setting);
		initialize();
		initializeViews();
		initializeListeners();
		initializeSwitchBtn();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		}
		// Home calls onBackPressed and still falls through to the superclass, whose return value
		// is used for every item.
		return super.onOptionsItemSelected(item);
	}

	private void initialize() {

	}

	private void initializeViews() {
		setTitle("生意提醒设置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		soundBtn = (SwitchButton) findViewById(R.id.sound_switch_btn);
		shakeBtn = (SwitchButton) findViewById(R.id.shake_switch_btn);
	}

	private void initializeListeners() {
		soundBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sound(isChecked);
			}
		});
		shakeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shake(isChecked);
			}
		});
	}

	private void sound(boolean status) {
		soundBtn.setChecked(status);
		PreferenceUtils.setPrefBoolean(this, "business_tip_sound", status);
	}

	private void shake(boolean status) {
		shakeBtn.setChecked(status);
		PreferenceUtils.setPrefBoolean(this, "business_tip_shake", status);
	}

	@Override
	public void onClick(View v) {

	}

	private void initializeSwitchBtn() {
		// Both flags default to true, so both switches show on until the user turns one off.
		boolean sound = PreferenceUtils.getPrefBoolean(this, "business_tip_sound", true);
		boolean shake = PreferenceUtils.getPrefBoolean(this, "business_tip_shake", true);
		soundBtn.setChecked(sound);
		shakeBtn.setChecked(shake);
	}

}
