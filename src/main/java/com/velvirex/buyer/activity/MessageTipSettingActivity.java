/*
 * Settings screen for chat message alerts: notifications on or off, sound, and vibration. Each
 * switch writes its preference, updates the shared EMChatOptions fetched once in initialize(),
 * hands it back to EMChatManager, and mirrors the value into the HXSDKHelper model. Turning
 * notifications off hides the sound and vibration rows. All three stored values default to true.
 */
package com.velvirex.buyer.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velvirex.buyer.R;
import com.velvirex.buyer.util.TWActivity;
import com.velvirex.buyer.view.switchbutton.SwitchButton;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import la.velvirex.baibulibrary.util.PreferenceUtils;

public class MessageTipSettingActivity extends TWActivity implements View.OnClickListener {
	private RelativeLayout soundLayout;
	private RelativeLayout shakeLayout;
	private SwitchButton notificationBtn;
	private SwitchButton soundBtn;
	private SwitchButton shakeBtn;

	/**
	 * A single options instance, fetched in initialize(). Every handler mutates it and sets it
	 * back, so initialize() must run before any handler, including the one called from
	 * initializeSwitchBtn.
	 */
	private EMChatOptions chatOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_tip_setting);

		initialize();
		initializeViews();
		initializeListeners();
		initializeSwitchBtn();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home behaves like back, and the event is still passed to super.
		if (item.getItemId() == android.R.id.home)
			onBackPressed();
		return super.onOptionsItemSelected(item);
	}
	private void initialize() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
	}

	@SuppressWarnings("deprecation")
	private void initializeViews() {
		setTitle("消息提醒设置");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		soundLayout = (RelativeLayout) findViewById(R.id.sound_layout);
		shakeLayout = (RelativeLayout) findViewById(R.id.shake_layout);

		notificationBtn = (SwitchButton) findViewById(R.id.notification_switch_btn);
		soundBtn = (SwitchButton) findViewById(R.id.sound_switch_btn);
		shakeBtn = (SwitchButton) findViewById(R.id.shake_switch_btn);
	}

	private void initializeListeners() {
		notificationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notification(isChecked);
			}
		});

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

	@Override
	public void onClick(View v) {
	}

	/**
	 * Example: false stores false, hides both rows, disables notifications in the chat options and
	 * the model, and leaves the sound and vibration preferences as they were.
	 */
	private void notification(boolean isotification) {
		notificationBtn.setChecked(isotification);

		PreferenceUtils.setPrefBoolean(this,	"message_tip_notification", isotification);

		if (isotification) {
			soundLayout.setVisibility(View.VISIBLE);
			shakeLayout.setVisibility(View.VISIBLE);
		} else {
			soundLayout.setVisibility(View.GONE);
			shakeLayout.setVisibility(View.GONE);
		}

		chatOptions.setNotificationEnable(isotification);
		// The mutated options are set back on the manager after each change, not only at exit.
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel()
				.setSettingMsgNotification(isotification);
	}

	private void sound(boolean issound) {
		soundBtn.setChecked(issound);

		PreferenceUtils.setPrefBoolean(this,
				"message_tip_sound", issound);

		chatOptions.setNoticeBySound(issound);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgSound(issound);
	}

	private void shake(boolean isshake) {
		shakeBtn.setChecked(isshake);

		PreferenceUtils.setPrefBoolean(this,
				"message_tip_shake", isshake);

		chatOptions.setNoticedByVibrate(isshake);
		EMChatManager.getInstance().setChatOptions(chatOptions);
		HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isshake);
	}

	/**
	 * Absent keys read as true. Only the notification value goes through its full handler here.
	 * The sound and vibration values only set their switches, so this method does not itself write
	 * them into the chat options.
	 */
	private void initializeSwitchBtn() {
		boolean isNotification = PreferenceUtils.getPrefBoolean(this,
				"message_tip_notification", true);
		boolean isSound = PreferenceUtils.getPrefBoolean(this,
				"message_tip_sound", true);
		boolean isShake = PreferenceUtils.getPrefBoolean(this,
				"message_tip_shake", true);

		notification(isNotification);
		soundBtn.setChecked(isSound);
		shakeBtn.setChecked(isShake);
	}

}
