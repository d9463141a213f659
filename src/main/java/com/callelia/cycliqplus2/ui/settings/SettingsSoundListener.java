/*
 * Dialog listener whose confirm opens the sound settings screen through
 * SettingsActivity.soundSetting, and whose cancel sets the activity's isRecommendedSettingDisabled
 * flag to true.
 */
package com.callelia.cycliqplus2.ui.settings;

import com.callelia.cycliqplus2.ui.listeners.DialogListener;

class SettingsSoundListener implements DialogListener {
	private final SettingsActivity settingsActivity;

	SettingsSoundListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onPositiveButtonClicked() {
		settingsActivity.soundSetting();
	}

	@Override
	public void onNegativeButtonClicked() {
		settingsActivity.isRecommendedSettingDisabled = true;
	}
}
