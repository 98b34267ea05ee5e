/*
 * Keeps the player's audio-effect settings in the default SharedPreferences and in public fields,
 * and applies stored values to Android Equalizer, Virtualizer, BassBoost and PresetReverb objects.
 * LoadSetting reads the on/off switches, the equalizer preset index and the band count.
 * LoadEqualizerSetting then reads a live Equalizer's range, band count and preset count, allocates
 * the three per-band arrays and applies the selected slot's levels. Each Save method sets its
 * field and then writes the same key with apply(), so memory and storage stay in step. The
 * equalizer band saves depend on mSupportedPresetCount and the arrays, so they need
 * LoadEqualizerSetting first.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;

public class SettingPreferences {

    /**
     * Used only to fetch the default SharedPreferences afresh in every method; no preferences
     * object is cached.
     */
    private Context mContext;

    /**
     * These switches are only read, in LoadSetting; nothing in this class writes them back to
     * preferences.
     */
    public boolean mIsEqualizerOn = false;
    public boolean mIsAmplifierOn = false;
    public boolean mIsReadHeadOn = false;
    public boolean mIsVirtualizerOn = false;
    public boolean mIsBassBoostOn = false;
    public boolean mIsPresetReverbOn = false;
    public boolean mIsEnvirontmentalReverbOn = false;

    /**
     * Indices below mSupportedPresetCount name device presets; the next three values name the
     * stored slots. With 5 device presets, 5 is custom, 6 is user slot 1 and 7 is user slot 2.
     */
    public int mEqualizerPreset = -1; //-1, if none.
    /**
     * Overwritten with the device's band level range in LoadEqualizerSetting; Android reports
     * these levels in millibels.
     */
    public short[] mEqualizerRange = new short[]{0, 0}; //set min to 0 and max to 0
    public short mBandCount = 0; //set to 0
    /**
     * Stays null until LoadEqualizerSetting allocates it with one entry per band; the user slot
     * arrays below behave the same way.
     */
    public short[] mEqualizerBandCustom; //will contain all levels from mBandCount.
    public short[] mEqualizerBandUserDefined1; //will contain all levels from mBandCount.
    public short[] mEqualizerBandUserDefined2; //will contain all levels from mBandCount.
    public int mSupportedPresetCount = 0; //set to 0

    /**
     * Matches the 0 to 1000 strength scale used by Android's Virtualizer and BassBoost.
     */
    public short[] mVirtualizerRange = new short[]{0, 1000}; //min  0 and max 1000
    public short mVirtualizerStrength = 0; //0 no strength

    public short[] mBassBoosterRange = new short[]{0, 1000}; //min  0 and max 1000
    public short mBassBoosterStrength = 0; //0 no strength

    /**
     * Parallel to mPresetReverbAvailableName, so the same index gives a preset constant and its
     * display label.
     */
    public int[] mPresetReverbAvailable = new int[]{
            PresetReverb.PRESET_NONE, PresetReverb.PRESET_SMALLROOM,
            PresetReverb.PRESET_MEDIUMROOM, PresetReverb.PRESET_LARGEROOM,
            PresetReverb.PRESET_MEDIUMHALL, PresetReverb.PRESET_LARGEHALL,
            PresetReverb.PRESET_PLATE};
    public String[] mPresetReverbAvailableName = new String[]{
            "None", "Small Room", "Medium Room", "Large Room", "Medium Hall",
            "Large Hall", "Plate"};

    /**
     * Stays -1 until LoadPresetReverbSetting runs, which falls back to 0, the value of
     * PresetReverb.PRESET_NONE.
     */
    public int mPresetReverb = -1;


    public SettingPreferences(Context ctx) {
        mContext = ctx;
    }

    /**
     * Reads only switches and indices. Per-band levels and effect strengths are loaded by the Load
     * methods that take an effect object.
     */
    public void LoadSetting() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        mIsEqualizerOn = pref.getBoolean("pref_equalizer", false);
        mIsAmplifierOn = pref.getBoolean("pref_amplifier", false);
        mIsReadHeadOn = pref.getBoolean("pref_readhead", false);
        mEqualizerPreset = pref.getInt("pref_equalizer_use_preset", -1);
        // The stored int is narrowed to short. This count is replaced by the device's own count
        // once LoadEqualizerSetting runs.
        mBandCount = (short) pref.getInt("pref_equalizer_bands_count", 0);
        mIsVirtualizerOn = pref.getBoolean("pref_virtualizer", false);
        mIsBassBoostOn = pref.getBoolean("pref_bassbooster", false);
        mIsPresetReverbOn = pref.getBoolean("pref_presetreverb", false);
        mIsEnvirontmentalReverbOn = pref.getBoolean("pref_environtmentalreverb", false);
    }

    public void LoadEqualizerSetting(Equalizer EQ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The device's band count, not the stored one, decides array sizes and how many keys are
        // read.
        short bands = EQ.getNumberOfBands();

        mEqualizerRange[0] = EQ.getBandLevelRange()[0];
        mEqualizerRange[1] = EQ.getBandLevelRange()[1];
        mBandCount = bands;

        mEqualizerBandCustom = new short[bands];
        mEqualizerBandUserDefined1 = new short[bands];
        mEqualizerBandUserDefined2 = new short[bands];
        mSupportedPresetCount = EQ.getNumberOfPresets();

        // All three slots are read for every band, so any slot's levels are in memory, but only
        // the slot named by mEqualizerPreset reaches the Equalizer. Keys are the prefix plus the
        // band index, for example "pref_equalizer_band_user12" for slot 1, band 2. Missing keys
        // read as 0.
        for (short i = 0 ; i < bands; i++) {
            short bandlevelc = (short) pref.getInt("pref_equalizer_band_custom"+ i, 0);
            short bandlevel1 = (short) pref.getInt("pref_equalizer_band_user1"+ i, 0);
            short bandlevel2 = (short) pref.getInt("pref_equalizer_band_user2"+ i, 0);

            mEqualizerBandCustom[i] = bandlevelc;
            mEqualizerBandUserDefined1[i] = bandlevel1;
            mEqualizerBandUserDefined2[i] = bandlevel2;

            // With 10 device presets and mEqualizerPreset 11, only the middle branch runs and user
            // slot 1 levels are applied. A device preset index or -1 matches no branch, so no band
            // level is set here.
            if (mEqualizerPreset == mSupportedPresetCount) {
                EQ.setBandLevel(i, bandlevelc);
            }
            else if (mEqualizerPreset == (mSupportedPresetCount + 1)) {
                EQ.setBandLevel(i, bandlevel1);
            }
            else if (mEqualizerPreset == (mSupportedPresetCount + 2)) {
                EQ.setBandLevel(i, bandlevel2);
            }
        }
    }

    /**
     * Copies value into the custom slot and stores it only while the custom slot is selected.
     * Otherwise the loop writes nothing and an empty edit is applied. value needs at least
     * mBandCount entries.
     */
    public void ResetCustomEqualizer(short[] value){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        for (short i = 0 ; i < mBandCount; i++) {
            if (mEqualizerPreset == mSupportedPresetCount) {
                mEqualizerBandCustom[i] = value[i];
                editor.putInt("pref_equalizer_band_custom"+ i, mEqualizerBandCustom[i]);
            }
        }
        editor.apply();
    }

    /**
     * Writes all three slots' in-memory levels for every band, whichever slot is selected. A zero
     * band count returns at once, before the arrays are touched.
     */
    public void SaveCurrentEqualizerSettingAllBand() {
        if (mBandCount == 0)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        for (short i = 0 ; i < mBandCount; i++) {
            editor.putInt("pref_equalizer_band_custom"+ i, mEqualizerBandCustom[i]);
            editor.putInt("pref_equalizer_band_user1"+ i, mEqualizerBandUserDefined1[i]);
            editor.putInt("pref_equalizer_band_user2"+ i, mEqualizerBandUserDefined2[i]);
        }
        editor.apply();
    }

    /**
     * Stores only the given band of the currently selected slot from memory. When a device preset
     * or -1 is selected, no key is written.
     */
    public void SaveCurrentEqualizerSettingPerBand(short band) {
        if (mBandCount == 0)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        if (mEqualizerPreset == mSupportedPresetCount) {
            editor.putInt("pref_equalizer_band_custom" + band, mEqualizerBandCustom[band]);
        }
        else if (mEqualizerPreset == (mSupportedPresetCount + 1)) {
            editor.putInt("pref_equalizer_band_user1"+ band, mEqualizerBandUserDefined1[band]);
        }
        else if (mEqualizerPreset == (mSupportedPresetCount + 2)) {
            editor.putInt("pref_equalizer_band_user2" + band, mEqualizerBandUserDefined2[band]);
        }

        editor.apply();
    }

    /**
     * Same routing as the per-band save, applied to every band: equalizerband is copied into the
     * selected slot and stored. Nothing changes when a device preset is selected.
     */
    public void SaveEqualizerSettingAllBand(short[] equalizerband) {
        if (mBandCount == 0)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        for (short i = 0 ; i < mBandCount; i++) {
            if (mEqualizerPreset == mSupportedPresetCount) {
                mEqualizerBandCustom[i] = equalizerband[i];
                editor.putInt("pref_equalizer_band_custom"+ i, mEqualizerBandCustom[i]);
            }
            else if (mEqualizerPreset == (mSupportedPresetCount + 1)) {
                mEqualizerBandUserDefined1[i] = equalizerband[i];
                editor.putInt("pref_equalizer_band_user1"+ i, mEqualizerBandUserDefined1[i]);
            }
            else if (mEqualizerPreset == (mSupportedPresetCount + 2)) {
                mEqualizerBandUserDefined2[i] = equalizerband[i];
                editor.putInt("pref_equalizer_band_user2"+ i, mEqualizerBandUserDefined2[i]);
            }
        }
        editor.apply();
    }

    /**
     * Updates memory and storage for one band of the selected slot. band must be below the array
     * length, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void SaveEqualizerSettingPerBand(short band, short value) {
        if (mBandCount == 0)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        if (mEqualizerPreset == mSupportedPresetCount) {
            mEqualizerBandCustom[band] = value;
            editor.putInt("pref_equalizer_band_custom" + band, mEqualizerBandCustom[band]);
        }
        else if (mEqualizerPreset == (mSupportedPresetCount + 1)) {
            mEqualizerBandUserDefined1[band] = value;
            editor.putInt("pref_equalizer_band_user1"+ band, mEqualizerBandUserDefined1[band]);
        }
        else if (mEqualizerPreset == (mSupportedPresetCount + 2)) {
            mEqualizerBandUserDefined2[band] = value;
            editor.putInt("pref_equalizer_band_user2" + band, mEqualizerBandUserDefined2[band]);
        }

        editor.apply();

    }

    /**
     * Sets the index that every band load and save above uses to choose a slot.
     */
    public void SaveEqualizerSettingPreset(int preset){

        mEqualizerPreset = preset;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_equalizer_use_preset", mEqualizerPreset);
        editor.apply();
    }

    /**
     * The int is narrowed to short in memory but written at full width, so values above 32767
     * would differ between the field and storage.
     */
    public void SaveEqualizerBandsCount(int bandcount){
        mBandCount = (short)bandcount;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_equalizer_bands_count", bandcount);
        editor.apply();
    }

    /**
     * Falls back to strength 0 when nothing is stored, and applies the value to the given
     * Virtualizer straight away.
     */
    public void LoadVirtualizerSetting(Virtualizer virtu) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mVirtualizerStrength = (short) pref.getInt("pref_virtualizer_strength", 0);
        virtu.setStrength(mVirtualizerStrength);
    }

    public void SaveVirtualizerStrength(int strength){
        mVirtualizerStrength = (short)strength;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_virtualizer_strength", strength);
        editor.apply();
    }

    /**
     * Follows the same pattern as the virtualizer: read with a default of 0, narrow to short, then
     * apply to the effect.
     */
    public void LoadBassBoosterSetting(BassBoost bass) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mBassBoosterStrength = (short) pref.getInt("pref_bassbooster_strength", 0);
        bass.setStrength(mBassBoosterStrength);
    }

    public void SaveBassBoosterStrength(int strength){
        mBassBoosterStrength = (short)strength;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_bassbooster_strength", strength);
        editor.apply();
    }

    public void LoadPresetReverbSetting(PresetReverb reverb) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored int is narrowed to short for setPreset, so it should be one of the values in
        // mPresetReverbAvailable.
        mPresetReverb = pref.getInt("pref_presetreverb_use_preset", 0);
        reverb.setPreset((short) mPresetReverb);
    }

    /**
     * Only records and stores the index; the reverb effect takes it on the next
     * LoadPresetReverbSetting call.
     */
    public void SavePresetReverb(int preset){
        mPresetReverb = preset;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("pref_presetreverb_use_preset", preset);
        editor.apply();
    }

}
