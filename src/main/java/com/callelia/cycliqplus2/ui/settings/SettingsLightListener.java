/*
 * Dialog listener whose confirm opens the light settings screen through
 * SettingsActivity.lightSetting with the activity's device type, and whose cancel sets the
 * activity's isRecommendedSettingDisabled flag.
 */
package com.callelia.cycliqplus2.ui.settings;

import com.callelia.cycliqplus2.ui.listeners.DialogListener;

class SettingsLightListener implements DialogListener {
	private final SettingsActivity settingsActivity;

	SettingsLightListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onPositiveButtonClicked() {
		settingsActivity.lightSetting(settingsActivity.deviceType);
	}

	@Override
	public void onNegativeButtonClicked() {
		settingsActivity.isRecommendedSettingDisabled = true;
	}
}
