/*
 * Dialog listener whose confirm clears the activity's isRecommendedSettingDisabled flag and then
 * opens video settings through goToVideoSettings, and whose cancel sets that flag to true.
 */
package com.callelia.cycliqplus2.ui.settings;

import com.callelia.cycliqplus2.ui.listeners.DialogListener;

class SettingsVideoListener implements DialogListener {
	private final SettingsActivity settingsActivity;

	SettingsVideoListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onPositiveButtonClicked() {

		settingsActivity.isRecommendedSettingDisabled = false;
		settingsActivity.goToVideoSettings();
	}

	@Override
	public void onNegativeButtonClicked() {
		settingsActivity.isRecommendedSettingDisabled = true;
	}
}
