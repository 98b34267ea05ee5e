/*
 * Tests SettingPreferences against the default shared preferences and Robolectric's audio-effect
 * objects. pref_equalizer_use_preset selects a band slot: 0 uses the custom keys, 1 and 2 the
 * user1 and user2 keys, and -1 and 3 no slot. Each band key is the slot prefix followed by the
 * band index, so band 2 of user1 is pref_equalizer_band_user12. The tests check which slot a load
 * applies to the equalizer and which keys each save writes.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingPreferencesTest {

	private Context mContext;
	private SharedPreferences mPref;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/** Loads the settings against a fresh equalizer, which reports 5 bands and no device presets. */
	private SettingPreferences load(Equalizer eq) {
		SettingPreferences setting = new SettingPreferences(mContext);
		setting.LoadSetting();
		setting.LoadEqualizerSetting(eq);
		return setting;
	}

	@Test
	public void loadEqualizerPushesTheSlotPastTheDevicePresets() {
		mPref.edit().putInt("pref_equalizer_band_custom1", 100)
				.putInt("pref_equalizer_band_user11", 200)
				.putInt("pref_equalizer_band_user21", 300).commit();
		// 7 stands for the device's own level, which a preset outside the slots leaves alone.
		int[] expected = {7, 100, 200, 300, 7};
		// expected is indexed by preset + 1. For example, preset 1 gives 200 from
		// pref_equalizer_band_user11, and presets -1 and 3 leave band 1 at its prior 7.
		for (int preset = -1; preset <= 3; preset++) {
			mPref.edit().putInt("pref_equalizer_use_preset", preset).commit();
			Equalizer eq = new Equalizer(0, 0);
			// Band 1 is set to 7 before loading, so an untouched band can be told apart from a
			// loaded one.
			eq.setBandLevel((short) 1, (short) 7);
			SettingPreferences setting = load(eq);
			assertEquals(0, setting.mSupportedPresetCount);
			assertEquals(5, setting.mBandCount);
			assertEquals(preset, setting.mEqualizerPreset);
			assertEquals("preset " + preset, expected[preset + 1], eq.getBandLevel((short) 1));
			// The user1 levels are loaded into memory whatever preset is active.
			assertEquals(200, setting.mEqualizerBandUserDefined1[1]);
			eq.release();
		}
	}

	@Test
	public void perBandSavesWriteOnlyTheActiveSlot() {
		// Without LoadSetting and LoadEqualizerSetting, a per-band save writes no band key even
		// with slot 1 selected.
		SettingPreferences unloaded = new SettingPreferences(mContext);
		unloaded.SaveEqualizerSettingPreset(1);
		unloaded.SaveEqualizerSettingPerBand((short) 2, (short) 50);
		assertFalse(mPref.contains("pref_equalizer_band_user12"));

		SettingPreferences setting = load(new Equalizer(0, 0));
		setting.SaveEqualizerSettingPerBand((short) 2, (short) 50);
		assertEquals(50, mPref.getInt("pref_equalizer_band_user12", 0));
		assertFalse(mPref.contains("pref_equalizer_band_custom2"));
		assertFalse(mPref.contains("pref_equalizer_band_user22"));

		setting.mEqualizerBandUserDefined1[3] = 70;
		setting.SaveCurrentEqualizerSettingPerBand((short) 3);
		assertEquals(70, mPref.getInt("pref_equalizer_band_user13", 0));

		// With preset -1, band saves write to no slot, while the preset value itself is still
		// stored.
		setting.SaveEqualizerSettingPreset(-1);
		setting.SaveEqualizerSettingPerBand((short) 4, (short) 90);
		assertFalse(mPref.contains("pref_equalizer_band_custom4"));
		assertFalse(mPref.contains("pref_equalizer_band_user14"));
		assertFalse(mPref.contains("pref_equalizer_band_user24"));
		assertEquals(-1, mPref.getInt("pref_equalizer_use_preset", 0));
	}

	@Test
	public void allBandSavesFillTheActiveSlotOrEverySlot() {
		mPref.edit().putInt("pref_equalizer_use_preset", 2).commit();
		SettingPreferences setting = load(new Equalizer(0, 0));
		// Preset 2 is active, so the five levels go only to the user2 keys.
		setting.SaveEqualizerSettingAllBand(new short[]{1, 2, 3, 4, 5});
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, mPref.getInt("pref_equalizer_band_user2" + i, 0));
			assertFalse(mPref.contains("pref_equalizer_band_custom" + i));
		}
		// ResetCustomEqualizer writes nothing while slot 2 is active; under preset 0 it fills the
		// custom keys, for example -5 for band 4.
		setting.ResetCustomEqualizer(new short[]{9, 9, 9, 9, 9});
		assertFalse(mPref.contains("pref_equalizer_band_custom0"));

		setting.SaveEqualizerSettingPreset(0);
		setting.ResetCustomEqualizer(new short[]{-1, -2, -3, -4, -5});
		assertEquals(-5, mPref.getInt("pref_equalizer_band_custom4", 0));

		setting.mEqualizerBandUserDefined1[0] = 11;
		// This writes every slot from memory: user1 band 0 becomes 11, while custom band 0 stays
		// at -1 and user2 band 4 stays at 5.
		setting.SaveCurrentEqualizerSettingAllBand();
		assertEquals(11, mPref.getInt("pref_equalizer_band_user10", 0));
		assertEquals(-1, mPref.getInt("pref_equalizer_band_custom0", 0));
		assertEquals(5, mPref.getInt("pref_equalizer_band_user24", 0));

		// The band count and the preset of 0 set earlier are both read back by a new instance.
		setting.SaveEqualizerBandsCount(7);
		SettingPreferences reloaded = new SettingPreferences(mContext);
		reloaded.LoadSetting();
		assertEquals(7, reloaded.mBandCount);
		assertEquals(0, reloaded.mEqualizerPreset);
	}

	@Test
	public void strengthsAndReverbPresetAreStoredAndApplied() {
		SettingPreferences fresh = new SettingPreferences(mContext);
		PresetReverb reverb = new PresetReverb(0, 0);
		reverb.setPreset(PresetReverb.PRESET_PLATE);
		// A new instance with no stored reverb applies PRESET_NONE, overriding the PLATE set
		// before.
		fresh.LoadPresetReverbSetting(reverb);
		assertEquals(PresetReverb.PRESET_NONE, reverb.getPreset());

		SettingPreferences setting = new SettingPreferences(mContext);
		setting.SaveVirtualizerStrength(600);
		setting.SaveBassBoosterStrength(400);
		setting.SavePresetReverb(PresetReverb.PRESET_LARGEHALL);

		SettingPreferences reloaded = new SettingPreferences(mContext);
		Virtualizer virtualizer = new Virtualizer(0, 0);
		BassBoost bass = new BassBoost(0, 0);
		reloaded.LoadVirtualizerSetting(virtualizer);
		reloaded.LoadBassBoosterSetting(bass);
		reloaded.LoadPresetReverbSetting(reverb);
		assertEquals(600, reloaded.mVirtualizerStrength);
		assertEquals(600, virtualizer.getRoundedStrength());
		assertEquals(400, reloaded.mBassBoosterStrength);
		assertEquals(400, bass.getRoundedStrength());
		assertEquals(PresetReverb.PRESET_LARGEHALL, reloaded.mPresetReverb);
		assertEquals(PresetReverb.PRESET_LARGEHALL, reverb.getPreset());
		// The reverb preset is stored under its own key.
		assertTrue(mPref.contains("pref_presetreverb_use_preset"));
	}
}
