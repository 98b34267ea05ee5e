/*
 * Checks that the four audio-effect switches on the general settings screen start off and, once
 * each is clicked on screen, read back as on through SettingPreferences.LoadSetting. The activity
 * opens straight on GeneralPreferenceFragment with headers hidden, and its rows are found by
 * preference key.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void switchesSetOnScreenAreReadBackByLoadSetting() {
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
		settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
		settings.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// Runs the work queued on the main looper during setup before the fragment's views are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		SettingPreferences before = new SettingPreferences(activity);
		before.LoadSetting();
		// A click toggles a switch, so they must start off for the clicks below to turn them on.
		assertFalse(before.mIsEqualizerOn || before.mIsBassBoostOn || before.mIsPresetReverbOn || before.mIsVirtualizerOn);

		// The fragment's own list, not the activity's hidden header list of the same id.
		ListView list = (ListView) activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
		ListAdapter rows = list.getAdapter();
		String[] keys = {Defines.PREFS_EQUALIZER, Defines.PREFS_BASSBOOSTER, Defines.PREFS_PRESETREVERB, Defines.PREFS_VIRTUALIZER};
		int clicked = 0;
		// Rows with other keys are passed over and only the four effect switches are clicked.
		for (int i = 0; i < rows.getCount(); i++) {
			Preference preference = (Preference) rows.getItem(i);
			for (String key : keys) {
				if (key.equals(preference.getKey())) {
					assertTrue(preference instanceof SwitchPreference);
					// Goes through the list's item-click path, as a tap on the row would.
					list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
					assertTrue(((SwitchPreference) preference).isChecked());
					clicked++;
				}
			}
		}
		// Fails if, in total, fewer or more than four rows carry these keys.
		assertEquals(keys.length, clicked);

		// A fresh SettingPreferences, so LoadSetting reads the values again instead of leaving
		// them over from before.
		SettingPreferences after = new SettingPreferences(activity);
		after.LoadSetting();
		assertTrue(after.mIsEqualizerOn);
		assertTrue(after.mIsBassBoostOn);
		assertTrue(after.mIsPresetReverbOn);
		assertTrue(after.mIsVirtualizerOn);
	}
}
