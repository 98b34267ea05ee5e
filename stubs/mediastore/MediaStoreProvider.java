/*
 * Stands in for the device's media store (android.provider.MediaStore, authority "media") in
 * tests and in the start example, where no device fills it: a ContentProvider over an in-memory
 * SQLite database serving content://media/external/audio/media, .../audio/albums,
 * .../audio/playlists, .../audio/playlists/<id> and .../audio/playlists/<id>/members with the
 * columns MediaManager and PlayListManager read and write. An inserted song gets its keys, album
 * and artist ids and display name as the media scanner gives them. Register it with Robolectric
 * (MediaStoreFixture.register()); the app's manifest does not name it.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {
	private static final int AUDIO = 1;
	private static final int ALBUMS = 2;
	private static final int PLAYLISTS = 3;
	private static final int PLAYLIST_ID = 4;
	private static final int MEMBERS = 5;
	/**
	 * Only these five external-volume paths match in this stub. Any other Uri, such as a single
	 * audio row's .../audio/media/<id>, makes table() throw IllegalArgumentException, whereas the
	 * device's media store serves that row.
	 */
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI("media", "external/audio/media", AUDIO);
		sMatcher.addURI("media", "external/audio/albums", ALBUMS);
		sMatcher.addURI("media", "external/audio/playlists", PLAYLISTS);
		sMatcher.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
		sMatcher.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate(){
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db){
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT, artist_key TEXT,"
						+ " album TEXT, album_key TEXT, album_id INTEGER, artist_id INTEGER, year INTEGER, track INTEGER,"
						+ " duration INTEGER, _data TEXT, _display_name TEXT, is_music INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT, album_art TEXT)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
						+ " date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
						+ " audio_id INTEGER, play_order INTEGER)");
				db.execSQL("CREATE VIEW members_view AS SELECT members._id AS _id, playlist_id, audio_id, play_order,"
						+ " title, artist, artist_key, album, album_key, album_id, artist_id, year, track, duration,"
						+ " _data, _display_name, is_music FROM members JOIN audio ON audio._id = members.audio_id");
				db.execSQL("CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists"
						+ " BEGIN DELETE FROM members WHERE playlist_id = old._id; END");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		String columns = projection == null ? "*" : TextUtils.join(", ", projection);
		String sql = "SELECT " + columns + " FROM " + table(uri) + " WHERE " + where(uri, selection);
		if (sortOrder == null && sMatcher.match(uri) == MEMBERS){
			sortOrder = "play_order";
		}
		if (sortOrder != null){
			sql += " ORDER BY " + sortOrder;
		}
		return mHelper.getReadableDatabase().rawQuery(sql, arguments(uri, selectionArgs));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values){
		SQLiteDatabase db = mHelper.getWritableDatabase();
		values = new ContentValues(values);
		int match = sMatcher.match(uri);
		if (match == AUDIO){
			String path = values.getAsString("_data");
			String artist = values.getAsString("artist");
			String album = values.getAsString("album");
			values.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
			values.put("artist_key", MediaStore.Audio.keyFor(artist));
			values.put("album_key", MediaStore.Audio.keyFor(album));
			values.put("artist_id", DatabaseUtils.longForQuery(db,
					"SELECT IFNULL((SELECT artist_id FROM audio WHERE artist = ? LIMIT 1),"
					+ " (SELECT IFNULL(MAX(artist_id), 0) + 1 FROM audio))", new String[]{artist}));
			Cursor cursor = db.rawQuery("SELECT _id FROM albums WHERE album = ?", new String[]{album});
			long albumId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
			cursor.close();
			if (albumId == -1){
				ContentValues albumValues = new ContentValues();
				albumValues.put("album", album);
				albumValues.put("album_key", values.getAsString("album_key"));
				albumId = db.insert("albums", null, albumValues);
			}
			values.put("album_id", albumId);
		}else if (match == MEMBERS){
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		long id = db.insert(match == MEMBERS ? "members" : table(uri), null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs){
		return mHelper.getWritableDatabase().update(sMatcher.match(uri) == MEMBERS ? "members" : table(uri), values,
				where(uri, selection), arguments(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs){
		return mHelper.getWritableDatabase().delete(sMatcher.match(uri) == MEMBERS ? "members" : table(uri),
				where(uri, selection), arguments(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri){
		// Gives null for every Uri in this stub, unlike the device's media store, which answers a
		// MIME type for its audio Uris.
		return null;
	}

	private String table(Uri uri){
		switch (sMatcher.match(uri)){
			case AUDIO: return "audio";
			case ALBUMS: return "albums";
			case PLAYLISTS: case PLAYLIST_ID: return "playlists";
			case MEMBERS: return "members_view";
			default: throw new IllegalArgumentException("Unknown Uri " + uri);
		}
	}

	/** The playlist's own Uri and its members Uri narrow the caller's selection to that playlist. */
	private String where(Uri uri, String selection){
		String own = sMatcher.match(uri) == PLAYLIST_ID ? "_id = ?"
				: sMatcher.match(uri) == MEMBERS ? "playlist_id = ?" : "1";
		return selection == null ? own : own + " AND (" + selection + ")";
	}

	private String[] arguments(Uri uri, String[] selectionArgs){
		int match = sMatcher.match(uri);
		if (match != PLAYLIST_ID && match != MEMBERS){
			return selectionArgs;
		}
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = uri.getPathSegments().get(3);
		for (int i = 1 ; i < args.length ; i++){
			args[i] = selectionArgs[i - 1];
		}
		return args;
	}
}
