/*
 * Gathers the app's shared constants: integer codes for repeat and shuffle modes, player states,
 * media callbacks, message commands and parcel types; string keys for intents, broadcasts and
 * stored settings; file names; colors; and a few mutable static fields. Each integer group is a
 * small range starting at 0. Values are distinct within a group but overlap across groups, so a
 * code only has meaning alongside its group.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

public class Defines {
	public static final int PLAYBACK_REPEAT_ALL = 0;
	public static final int PLAYBACK_REPEAT_ONE = 1;
	public static final int PLAYBACK_REPEAT_OFF = 2;
	/**
	 * Equals the number of repeat modes above, which run 0 to 2, so adding a mode means raising
	 * this count as well.
	 */
	public static final int PLAYBACK_REPEAT_COUNT = 3;
	
	public static final int SHUFFLE_OFF = 0;
	public static final int SHUFFLE_ON = 1;
	/**
	 * Likewise counts the two shuffle values, 0 and 1.
	 */
	public static final int SHUFFLE_COUNT = 2;	

    /**
     * String keys carry the package name as a prefix so they stay distinct from keys used by other
     * apps and the platform in shared places such as intents and broadcasts.
     */
    public static final String DISK_SAVE_PLAYLIST_NAME = "com.brilelin.apps.SimpleMusicPlayer.DISK_SAVE_PLAYLIST_NAME";
    
	public static final String PARCEL_OBJECT_KEY = "com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY";
	public static final String PARCEL_TYPE_KEY = "com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY";
	
	public static final String PLAYER_STATE_KEY = "com.brilelin.apps.SimpleMusicPlayer.PLAYER_STATE_KEY";
	public static final String WAKELOCK_KEY = "com.brilelin.apps.SimpleMusicPlayer.WAKELOCK_KEY";

	/**
	 * Widget, notification and media-button actions are separate key sets even where the action is
	 * the same, such as next or previous, so the source of each action can be told apart.
	 */
	public static final String WIDGET_ACTION_PLAY_PAUSE_KEY = "com.brilelin.apps.SimpleMusicPlayer.WIDGET_ACTION_PLAY_PAUSE_KEY";
	public static final String WIDGET_ACTION_PREV_KEY = "com.brilelin.apps.SimpleMusicPlayer.WIDGET_ACTION_PREV_KEY";
	public static final String WIDGET_ACTION_NEXT_KEY = "com.brilelin.apps.SimpleMusicPlayer.WIDGET_ACTION_NEXT_KEY";
	public static final String WIDGET_ACTION_UPDATE_KEY = "com.brilelin.apps.SimpleMusicPlayer.WIDGET_ACTION_UPDATE_KEY";
	public static final String WIDGET_ACTION_SHOWUI_KEY = "com.brilelin.apps.SimpleMusicPlayer.WIDGET_ACTION_SHOWUI_KEY";
	
	public static final String NOTIF_ACTION_PAUSE_KEY = "com.brilelin.apps.SimpleMusicPlayer.NOTIF_ACTION_PAUSE_KEY";
	public static final String NOTIF_ACTION_NEXT_KEY = "com.brilelin.apps.SimpleMusicPlayer.NOTIF_ACTION_NEXT_KEY";
	public static final String NOTIF_ACTION_PREV_KEY = "com.brilelin.apps.SimpleMusicPlayer.NOTIF_ACTION_PREV_KEY";
	public static final String NOTIF_ACTION_SYNCUI_KEY = "com.brilelin.apps.SimpleMusicPlayer.NOTIF_ACTION_SYNCUI_KEY";
	
	public static final String SERVICE_PREFS_SHUFFLE_MODE_KEY = "com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_SHUFFLE_MODE_KEY"; 	
	public static final String SERVICE_PREFS_PLAYBACK_MODE_KEY = "com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_PLAYBACK_MODE_KEY";	
	public static final String SERVICE_PREFS_CURRENT_SONG_INDEX_KEY = "com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_CURRENT_SONG_INDEX_KEY";
	public static final String SERVICE_PREFS_ISRUNNING_KEY = "com.brilelin.apps.SimpleMusicPlayer.SERVICE_PREFS_ISRUNNING_KEY";
		
	public static final String MEDIA_BUTTON_ACTION_PAUSE_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PAUSE_KEY";
	public static final String MEDIA_BUTTON_ACTION_STOP_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_STOP_KEY";
	public static final String MEDIA_BUTTON_ACTION_NEXT_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_NEXT_KEY";
	public static final String MEDIA_BUTTON_ACTION_PREV_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PREV_KEY";
	public static final String MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_PAUSE_KEY";
	public static final String MEDIA_BUTTON_ACTION_PLAY_KEY = "com.brilelin.apps.SimpleMusicPlayer.MEDIA_BUTTON_ACTION_PLAY_KEY";
	
	public static final String MESAGE_FILTER = "com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER";
	public static final String MESAGE_COMMAND = "com.brilelin.apps.SimpleMusicPlayer.MESSAGE_COMMAND";
	public static final String MESAGE_DATA = "com.brilelin.apps.SimpleMusicPlayer.MESSAGE_DATA";
	
	public static final int MESAGE_COMMAND_UPDATE_PROGRESS = 0;
	public static final int MESAGE_COMMAND_SEND_RESULT = 1;	

	/**
	 * Callback codes run from 0 to 10 with no gaps, one for each media event.
	 */
	public static final int CALLBACK_MEDIA_ON_PREPARED = 0;
	public static final int CALLBACK_MEDIA_ON_ERROR = 1;
	public static final int CALLBACK_MEDIA_ON_AUDIO_FOCUS_CHANGE = 2;
	public static final int CALLBACK_MEDIA_ON_COMPLETION = 3;
	public static final int CALLBACK_MEDIA_ON_INFO = 4;	
	public static final int CALLBACK_MEDIA_ON_COMPLETE_PLAY_LIST = 5;
	public static final int CALLBACK_MEDIA_ON_PLAY = 6;
	public static final int CALLBACK_MEDIA_ON_PAUSE = 7;
	public static final int CALLBACK_MEDIA_ON_SYNCUI = 8;
	public static final int CALLBACK_MEDIA_ON_SONG_MANUALLY_CHANGED = 9;
	public static final int CALLBACK_MEDIA_ON_PLAYLIST_CHANGED = 10;
	
	/**
	 * Player states run from 0 to 8 and are distinct only among themselves; for example,
	 * PLAYER_STATE_PLAY and SHUFFLE_ON are both 1.
	 */
	public static final int PLAYER_STATE_IDLE = 0;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	public static final int PLAYER_STATE_RESUME = 3;
	public static final int PLAYER_STATE_STOP = 4;
	public static final int PLAYER_STATE_PREV = 5;
	public static final int PLAYER_STATE_NEXT = 6;
	public static final int PLAYER_STATE_PREPARE = 7;
	public static final int PLAYER_STATE_WILL_PLAY = 8;
	
	/**
	 * Parcel types 0 to 10 are distinct within this group; PARCEL_TYPE_SECTION below is a string
	 * key, not a member of this range.
	 */
	public static final int PARCEL_TYPE_ARTIST = 0;
	public static final int PARCEL_TYPE_ALBUM = 1;
	public static final int PARCEL_TYPE_SONG = 2;
	public static final int PARCEL_TYPE_FOLDER = 3;
	public static final int PARCEL_TYPE_PLAYLIST = 4;
	public static final int PARCEL_TYPE_QUERY_SONG = 5;
	public static final int PARCEL_TYPE_QUERY_ALBUM = 6;	
	public static final int PARCEL_TYPE_SONG_DRAGGABLE = 7;	
	public static final int PARCEL_TYPE_SONG_SELECTABLE = 8;
	public static final int PARCEL_TYPE_SONG_WITH_SHUFFLE = 9;
	public static final int PARCEL_TYPE_SONG_SELECTABLE_WITH_ADD_NEW_SONG = 10;
	
	public static final String PARCEL_TYPE_SECTION = "com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_SECTION";
	
	/**
	 * These two share the values 0 and 1 with SHUFFLE_OFF and SHUFFLE_ON.
	 */
	public static final int PLAY_LOOP_KEY = 0;
	public static final int PLAY_SHUFLE_KEY = 1;
	
	/**
	 * Bare file names with no directory part and no package prefix.
	 */
	public static final String sPlayListName = "playlisttimeline.dat";
	public static final String sPlayListNameIndex = "playlisttimelineindex.dat";
	public static final String sCurrentSongName = "currentsongintimeline.dat";
	
	public static final int COLOR_GRAY_MORE_TRANSPARENT = 0x32000000; //black, alpha about 20%
	public static final int COLOR_GRAY_TRANSPARENT = 0x4C000000; //black, alpha about 30%
	public static final int COLOR_GRAY_MORE_MORE_TRANSPARENT = 0x26000000; //black, alpha about 15%
	
	/**
	 * A single shared value of 1000, so any code that converts to or from this scale uses the same
	 * bound.
	 */
	public static final int SEEK_BAR_MAX = 1000;
	//klo versi plus ya true , free false
	public static boolean sIsPlusVersion = true;
	/**
	 * Static but not final, so this, sIsPlusVersion and sNotifId are process-wide state that any
	 * code may change at run time; they take these initial values only when the class loads, and
	 * sNotifId's -1 marks not set.
	 */
	public static boolean sIsNoMedia = false;
	public static int sNotifId = -1;
	
	/**
	 * Also not final. Regular drawer sections use indexes 0 to 5, so the separator takes the next
	 * index, 6, which equals the count, and settings follows at 7; changing the count means
	 * shifting both.
	 */
	public static int NAVIGATION_DRAWER_SECTION_REGULAR_COUNT = 6; //0 - 5 
	public static int NAVIGATION_DRAWER_SECTION_SEPARATOR = 6;
	public static int NAVIGATION_DRAWER_SECTION_SETTINGS = 7;
	
	/**
	 * Preference keys are bare strings without the package prefix; renaming one leaves any value
	 * saved under the old key unread.
	 */
	public static final String PREFS_LEGAL = "pref_legal";	
	public static final String PREFS_ABOUT = "pref_about";
	public static final String PREFS_READHEAD = "pref_readhead";
	
	// runtime permission request code
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
	/**
	 * One key for each of the six audio effects, each with a matching *_SETTING key below.
	 */
	public static final String PREFS_EQUALIZER = "pref_equalizer";
	public static final String PREFS_BASSBOOSTER = "pref_bassbooster";
	public static final String PREFS_PRESETREVERB = "pref_presetreverb";
	public static final String PREFS_ENVIRONTMENTALREVERB = "pref_environtmentalreverb";
	public static final String PREFS_VIRTUALIZER = "pref_virtualizer";
	public static final String PREFS_AMPLIFIER = "pref_amplifier";	
	
	public static final String PREFS_EQUALIZER_SETTING = "pref_equalizer_setting";
	public static final String PREFS_BASSBOOSTER_SETTING = "pref_bassbooster_setting";
	public static final String PREFS_PRESETREVERB_SETTING = "pref_presetreverb_setting";
	public static final String PREFS_ENVIRONTMENTALREVERB_SETTING = "pref_environtmentalreverb_setting";
	public static final String PREFS_VIRTUALIZER_SETTING = "pref_virtualizer_setting";
	public static final String PREFS_AMPLIFIER_SETTING = "pref_amplifier_setting";
		
	/**
	 * Keys for the equalizer's band count and preset choice; the three *_PREFIX values are named
	 * as prefixes for the custom band set and the two user band sets.
	 */
	public static final String PREFS_EQUALIZER_BANDS_COUNT = "pref_equalizer_bands_count";
	public static final String PREFS_EQUALIZER_USE_PRESET = "pref_equalizer_use_preset";
	public static final String PREFS_EQUALIZER_BAND_CUSTOM_PREFIX = "pref_equalizer_band_custom";
    public static final String PREFS_EQUALIZER_BAND_USER1_PREFIX = "pref_equalizer_band_user1";
    public static final String PREFS_EQUALIZER_BAND_USER2_PREFIX = "pref_equalizer_band_user2";
	public static final String PREFS_PRESETREVERB_USE_PRESET = "pref_presetreverb_use_preset";	
	public static final String PREFS_BASSBOOSTER_STRENGTH = "pref_bassbooster_strength";	
	public static final String PREFS_VIRTUALIZER_STRENGTH = "pref_virtualizer_strength";
	
}
