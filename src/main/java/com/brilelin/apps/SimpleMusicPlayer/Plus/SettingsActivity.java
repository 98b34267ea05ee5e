package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The player opens this screen straight on GeneralPreferenceFragment, without headers. Its
 * switches write the effect keys that SettingPreferences reads.
 */
public class SettingsActivity extends PreferenceActivity {
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return GeneralPreferenceFragment.class.getName().equals(fragmentName);
	}
	
	public static class GeneralPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref_general);
		}
	}
}
