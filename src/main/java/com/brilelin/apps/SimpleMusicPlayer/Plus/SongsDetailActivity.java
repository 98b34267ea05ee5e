/*
 * Shows the songs of one album, folder or playlist under a header with a title, two subtitles and
 * a cover, chosen by an integer type read from the launching intent. onCreate first resolves the
 * source object for that type, fills the header and builds the cover. It then loads the same songs
 * again, by the remembered type and key, into the adapter's list and into a separate play queue. A
 * tap plays the queue from the tapped row, and a long press copies the song into a static field
 * that the context menu and its handlers read. The shuffle button reloads the songs and plays them
 * shuffled, and a scroll listener slides that button along with the header.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class SongsDetailActivity extends AppCompatActivity {
	/**
	 * Set only for type 4; the delete-from-playlist menu action reads its name.
	 */
	public static PlayList playlist;
	public static TextView detailTitle;
	public static TextView detailSubtitle;
	public static TextView detailSubsubtitle;
	private MediaManager repository;
	private Album album;
	private Folder folder;
	private ImageView coverImage;
	private RelativeLayout topBackground;
	private View headerView;
	private View headerBottomAnchor;
	private FloatingActionButton fab;
	private boolean hasParent;
	private boolean hasCustomCover = false;
	private int coverHeight;
	/**
	 * Adapter index of the long-pressed row, which is the list position minus one for the header.
	 */
	private int selectedPosition;
	/**
	 * Copy of the long-pressed song, written by the long-click listener before the context menu is
	 * built, because onCreateContextMenu and onContextItemSelected dereference it.
	 */
	public static Song contextSong;
	/**
	 * Stays -1 when the intent has no extras; then no case matches in onCreate or the shuffle
	 * button, and both lists stay empty.
	 */
	private int parcelType = -1;
	/**
	 * Feeds the header count and the shuffle button; each load replaces the list rather than
	 * appending to it.
	 */
	public ArrayList<Song> listSongs = new ArrayList<Song>();
	public static SongsDetailActivity instance;
	private ArrayList<Song> songs;
	/**
	 * The list handed to the player on a tap; songs backs the adapter, and both come from the same
	 * query chosen by listType and key.
	 */
	private ArrayList<Song> queue;
	private ListViewDetailSong adapter;
	private AlbumArtWork coverArt;
	/**
	 * Album key, folder path or playlist id as decimal text, depending on listType; for playlists
	 * it is parsed back with Integer.valueOf.
	 */
	private String key = "Unknown";
	private int listType = -1;

	@Override
	public boolean onSupportNavigateUp() {
		// When opened from the album list (type 0), hasParent is false, so Up acts like Back and
		// reports the event as not handled; otherwise the default parent navigation runs.
		if (!hasParent) {
			onBackPressed();
			return false;
		} else
			return super.onSupportNavigateUp();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_songs_detail);

		Toolbar detailToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(detailToolbar);

		FloatingActionButton detailFab = findViewById(R.id.fab);
		detailFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads from the repository using the album, folder or playlist field resolved
				// in onCreate, so it needs the type it was opened with; any other type reuses the
				// current listSongs.
				switch (parcelType) {
					case 0:
					case 1:
						listSongs = repository.getAllSongAlbums(album.key);
						break;
					case 3:
						listSongs = repository.getAllAudioFolder(folder.mFullPath);
						break;
					case 4:
						listSongs = repository.getAllSongPlayLists(playlist.mPlayListId);
						break;
				}

				// An empty list does nothing, and nothing plays if the player service is not
				// running; otherwise playback starts at index 0 of the shuffled list.
				if (listSongs.size() > 0) {
					Collections.shuffle(listSongs);

					if (PlayerService.sPlayerService != null) {
						PlayerService.sPlayerService.setPlayListAndPlay(listSongs, 0);
					}
				}
			}
		});

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set before the cover code below, which passes instance as the Context for bitmap
		// loading.
		instance = this;
		repository = new MediaManager(this);

		LayoutInflater headerInflater = LayoutInflater.from(this);
		// Inflated without a parent because it is attached to the list as a header later in
		// onCreate.
		headerView = headerInflater.inflate(R.layout.header_songs_detail, null);

		headerBottomAnchor = headerView.findViewById(R.id.header_bottom_anchor);

		detailTitle = headerView.findViewById(R.id.detail_title);
		detailSubtitle = headerView.findViewById(R.id.detail_subtitle);
		detailSubsubtitle = headerView.findViewById(R.id.detail_subsubtitle);
		coverImage = headerView.findViewById(R.id.detail_cover);
		topBackground = headerView.findViewById(R.id.detail_background_top);
		// 180 dp in pixels, for example 360 px at density 2.0; the scroll listener falls back to
		// it when the header height is not yet known.
		coverHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());

		fab = detailFab;
		// Defaults to true; only type 0 clears it.
		hasParent = true;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, so an intent with extras but no type
			// takes the album-list path.
			parcelType = extras.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_TYPE_KEY");
			// 0: album picked in the album list, 1: album passed by key, 3: folder, 4: playlist
			switch (parcelType) {
				case 0:
				case 1: {
					Album localAlbum;
					if (parcelType == 0) {
						hasParent = false;
						// Type 0 takes the album from AlbumsDetailActivity's static field rather
						// than from the intent.
						localAlbum = AlbumsDetailActivity.clickedAlbum;
					} else {
						String albumKey = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
						// look the album up by the passed key
						ArrayList<Album> foundAlbums = new ArrayList<Album>();
						// Columns are read by index 0 to 5 into the Album constructor's order: id,
						// title, key, artist, artist key, year. A null cursor or no matching rows
						// yields a default Album with id -1 and "Unknown" fields; when several
						// rows match, the first wins.
						Cursor cursor = repository.mContext.getContentResolver().query(repository.mStore, repository.projectionAlbum, repository.selectionAllSongAlbum, new String[] { albumKey }, null);
						if (cursor == null) {
							localAlbum = new Album();
						} else {
							while (cursor.moveToNext())
								foundAlbums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)));
							cursor.close();
							localAlbum = foundAlbums.size() == 0 ? new Album() : foundAlbums.get(0);
						}
					}

					album = localAlbum;
					listSongs.clear();
					listSongs = repository.getAllSongAlbums(album.key);

					getSupportActionBar().setTitle(album.title);

					detailTitle.setText(album.title);
					detailSubtitle.setText(album.artist);
					// Only counts above one use the plural string, so 0 and 1 both use the
					// singular form, giving for example "0 " plus the singular word.
					String str = listSongs.size() > 1 ? getString(R.string.customlist_artist_count_multi) : getString(R.string.customlist_artist_count_single);
					detailSubsubtitle.setText(listSongs.size() + " " + str);

					listType = parcelType;
					key = album.key;

					// The album id is passed as text; a default album passes "-1".
					coverArt = repository.getAlbumArtWork(album.id + "");
					coverImage.setImageBitmap(coverArt.GetAlbumArtWorkBitmap(instance));
					hasCustomCover = coverArt.HaveAlbumArt();

					// Without stored artwork, a 256-pixel cover built from the first song replaces
					// the default image.
					if (!hasCustomCover && listSongs.size() > 0)
						coverImage.setImageBitmap(BitmapUtils.getSongCover(instance, listSongs.get(0), 256, true));

					break;
				}
				case 3: {
					// The folder arrives as an index into MediaManager's static folder list; an
					// out-of-range index, a missing list or no active PlayerActivity gives an
					// empty Folder.
					int folderPosition = extras.getInt("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");

					if (PlayerActivity.activeInstance != null && repository != null && MediaManager.sFolder != null)
						if (folderPosition < MediaManager.sFolder.size())
							folder = MediaManager.sFolder.get(folderPosition);
						else
							folder = new Folder();
					else
						folder = new Folder();

					listSongs.clear();
					listSongs = repository.getAllAudioFolder(folder.mFullPath);

					getSupportActionBar().setTitle(folder.mUpper);

					detailTitle.setText(folder.mUpper);
					detailSubtitle.setText(folder.mLower);
					String str = listSongs.size() > 1 ? getString(R.string.customlist_artist_count_multi) : getString(R.string.customlist_artist_count_single);
					detailSubsubtitle.setText(listSongs.size() + " " + str);

					listType = parcelType;
					key = folder.mFullPath;

					// A folder with no songs keeps the default cover.
					String firstAlbumKey = listSongs.size() == 0 ? null : listSongs.get(0).mAlbumKey;
					coverArt = firstAlbumKey == null ? new AlbumArtWork() : repository.getAlbumArtWorkFromAlbumKey(firstAlbumKey);
					coverImage.setImageBitmap(coverArt.GetAlbumArtWorkBitmap(instance));
					hasCustomCover = coverArt.HaveAlbumArt();

					if (!hasCustomCover && listSongs.size() > 0)
						coverImage.setImageBitmap(BitmapUtils.getSongCover(instance, listSongs.get(0), 256, true));

					break;
				}
				case 4: {
					String playlistKey = extras.getString("com.brilelin.apps.SimpleMusicPlayer.PARCEL_OBJECT_KEY");
					// Looked up by the passed key string, but key is later set to the playlist's
					// numeric id as text.
					playlist = repository.getPlayList(playlistKey);
					listSongs.clear();
					listSongs = repository.getAllSongPlayLists(playlist.mPlayListId);

					getSupportActionBar().setTitle(playlist.mPlayListName);

					detailTitle.setText(playlist.mPlayListName);
					// For playlists the song count goes in the subtitle and the sub-subtitle is
					// cleared.
					String str = listSongs.size() > 1 ? getString(R.string.customlist_artist_count_multi) : getString(R.string.customlist_artist_count_single);
					detailSubtitle.setText(listSongs.size() + " " + str);
					detailSubsubtitle.setText("");

					listType = parcelType;
					key = playlist.mPlayListId + "";

					if (listSongs.size() == 0) {
						coverArt = new AlbumArtWork();
						coverImage.setImageBitmap(coverArt.GetAlbumArtWorkBitmap(instance));
					} else {
						// Collects distinct album keys in order of first appearance; songs from
						// albums A, B, A, C give [A, B, C], which are then shuffled so the cover
						// uses random albums.
						ArrayList<String> listAlbumKeys = new ArrayList<String>();
						listAlbumKeys.add(listSongs.get(0).mAlbumKey);
						for (int i = 1; i < listSongs.size(); i++)
							if (!listAlbumKeys.contains(listSongs.get(i).mAlbumKey))
								listAlbumKeys.add(listSongs.get(i).mAlbumKey);

						Collections.shuffle(listAlbumKeys);

						// At most three albums are composed; with more, the first three after the
						// shuffle are used.
						int maxAlbums = listAlbumKeys.size();

						Bitmap playlistCover;

						if (maxAlbums == 1) {
							AlbumArtWork coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(0));
							playlistCover = coverArt.GetAlbumArtWorkBitmap(instance);
							hasCustomCover = coverArt.HaveAlbumArt();
							coverImage.setImageBitmap(playlistCover);
						} else if (maxAlbums == 2) {
							AlbumArtWork coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(0));
							Bitmap cover1 = coverArt.GetAlbumArtWorkBitmap(instance);
							boolean hasCustomCover1 = coverArt.HaveAlbumArt();
							coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(1));
							Bitmap cover2 = coverArt.GetAlbumArtWorkBitmap(instance);
							boolean hasCustomCover2 = coverArt.HaveAlbumArt();
							playlistCover = BitmapUtils.combine(cover1, cover2);
							hasCustomCover = hasCustomCover1 || hasCustomCover2;
							coverImage.setImageBitmap(playlistCover);
						} else if (maxAlbums > 2) {
							AlbumArtWork coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(0));
							Bitmap cover1 = coverArt.GetAlbumArtWorkBitmap(instance);
							boolean hasCustomCover1 = coverArt.HaveAlbumArt();
							coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(1));
							Bitmap cover2 = coverArt.GetAlbumArtWorkBitmap(instance);
							boolean hasCustomCover2 = coverArt.HaveAlbumArt();
							coverArt = repository.getAlbumArtWorkFromAlbumKey(listAlbumKeys.get(2));
							Bitmap cover3 = coverArt.GetAlbumArtWorkBitmap(instance);
							boolean hasCustomCover3 = coverArt.HaveAlbumArt();
							playlistCover = BitmapUtils.combine(cover1, cover2, cover3);
							hasCustomCover = hasCustomCover1 || hasCustomCover2 || hasCustomCover3;
							coverImage.setImageBitmap(playlistCover);
						}

						// When none of the chosen albums has artwork, the keys are shuffled again
						// and covers built from each album's first song are combined instead, so
						// the albums may differ from the first pass.
						if (!hasCustomCover) {
							Collections.shuffle(listAlbumKeys);

							Bitmap cover1, cover2, cover3;

							int coverSize = 256;

							if (maxAlbums == 1) {
								String albumKey = listAlbumKeys.get(0);
								// Takes the first song of the album, so the album query must
								// return at least one song.
								Song song = repository.getAllSongAlbums(albumKey).get(0);
								cover1 = BitmapUtils.getSongCover(instance, song, coverSize, true);
								coverImage.setImageBitmap(cover1);
							} else if (maxAlbums == 2) {
								String albumKey = listAlbumKeys.get(0);
								Song song = repository.getAllSongAlbums(albumKey).get(0);
								cover1 = BitmapUtils.getSongCover(instance, song, coverSize, true);

								albumKey = listAlbumKeys.get(1);
								song = repository.getAllSongAlbums(albumKey).get(0);
								cover2 = BitmapUtils.getSongCover(instance, song, coverSize, true);

								playlistCover = BitmapUtils.combine(cover1, cover2);

								coverImage.setImageBitmap(playlistCover);
							} else if (maxAlbums > 2) {
								String albumKey = listAlbumKeys.get(0);
								Song song = repository.getAllSongAlbums(albumKey).get(0);
								cover1 = BitmapUtils.getSongCover(instance, song, coverSize, true);

								albumKey = listAlbumKeys.get(1);
								song = repository.getAllSongAlbums(albumKey).get(0);
								cover2 = BitmapUtils.getSongCover(instance, song, coverSize, true);

								albumKey = listAlbumKeys.get(2);
								song = repository.getAllSongAlbums(albumKey).get(0);
								cover3 = BitmapUtils.getSongCover(instance, song, coverSize, true);

								playlistCover = BitmapUtils.combine(cover1, cover2, cover3);

								coverImage.setImageBitmap(playlistCover);
							}
						}
					}
					break;
				}
			}
		}

		ListView myList = findViewById(R.id.my_list);

		adapter = null;
		songs = new ArrayList<>();
		queue = new ArrayList<>();

		// Reloads by the stored type and key; with listType -1, both lists stay empty.
		switch (listType) {
			case 0:
			case 1:
				songs = repository.getAllSongAlbums(key);
				queue = repository.getAllSongAlbums(key);
				break;
			case 3:
				songs = repository.getAllAudioFolder(key);
				queue = repository.getAllAudioFolder(key);
				break;
			case 4:
				// key holds the playlist id as decimal text at this point.
				songs = repository.getAllSongPlayLists(Integer.valueOf(key));
				queue = repository.getAllSongPlayLists(Integer.valueOf(key));
				break;
		}

		adapter = new ListViewDetailSong(this, songs, listType);
		// Added before the adapter is set, which older platforms require; the header offsets the
		// list positions used by the click handlers. It is not selectable, so tapping or
		// long-pressing it plays or opens nothing.
		myList.addHeaderView(headerView, null, false);
		myList.setAdapter(adapter);

		// On KitKat and later, fast scroll is enabled only after the first layout pass, and the
		// listener then removes itself so it runs once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ListView finalListView = myList;
			myList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					finalListView.setFastScrollEnabled(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						finalListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						finalListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else
			myList.setFastScrollEnabled(true);

		myList.setVerticalFadingEdgeEnabled(false);

		registerForContextMenu(myList);

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header row, so tapping the first song (list position 1) plays
				// queue index 0.
				if (PlayerService.sPlayerService != null)
					PlayerService.sPlayerService.setPlayListAndPlay(queue, position - 1);
			}
		});

		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition takes the raw list position because the list accounts for the
				// header itself, while selectedPosition is stored without the header offset.
				selectedPosition = position - 1;
				Song song = (Song) (parent.getItemAtPosition(position));

				contextSong = new Song(song.mId, song.mTitle, song.mArtist, song.mArtistKey, song.mAlbum, song.mAlbumKey, song.mYear, song.mTrackNo, song.mDuration, song.mSongUrl);

				// Returning false leaves the long press unconsumed, so the context menu registered
				// for the list still opens.
				return false;
			}
		});

		// moves the fab along with the header while the list scrolls
		myList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// True once the header anchor has a positive window y, or once the action bar has a
			// height.
			boolean anchorFound;
			boolean scrolledDown;
			// The window y of the anchor at rest; it is compared with the current anchorPosition
			// to get the button's offset.
			int scrollTarget;
			int anchorPosition;
			int coverHeightPx;
			int actionBarHeight;
			int statusBarHeight;
			boolean firstScroll;
			boolean animateFab;

			{
				anchorFound = false;
				scrolledDown = false;
				scrollTarget = 0;
				anchorPosition = 0;
				coverHeightPx = 0;
				firstScroll = true;
				animateFab = false;
				actionBarHeight = 0;
				statusBarHeight = 0;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True once the header row at position 0 has scrolled out of view.
				scrolledDown = view.getFirstVisiblePosition() > 0;

				int[] anchorXY = new int[2];
				headerBottomAnchor.getLocationInWindow(anchorXY);
				anchorPosition = anchorXY[1];

				if (!anchorFound) {
					if (anchorPosition > 0) {
						anchorFound = true;
						scrollTarget = anchorPosition;
						coverHeightPx = headerView.getHeight();
					}
				}

				if (actionBarHeight == 0) {
					actionBarHeight = getSupportActionBar().getHeight();

					if (!anchorFound)
						if (actionBarHeight > 0)
							anchorFound = true;
				}

				if (statusBarHeight == 0) {
					statusBarHeight = BitmapUtils.getStatusBarHeight(getResources());
				}

				// When the anchor is found but the header height or rest position is still zero,
				// the 180 dp height plus the action bar and status bar heights is used, and a
				// one-time animation is armed.
				if (anchorFound && (coverHeightPx == 0 || scrollTarget == 0)) {
					animateFab = true;
					coverHeightPx = coverHeight;
					scrollTarget = coverHeightPx + actionBarHeight + statusBarHeight;
					anchorPosition = scrollTarget;
				}

				// Runs the armed animation once, the first time the list is scrolled down after
				// the fallback values are set.
				if (animateFab && scrolledDown && coverHeightPx > 0 && scrollTarget > 0) {
					animateFab = false;

					// The offset is the anchor's current y minus its rest y; for example, an
					// anchor at 400 with a rest of 600 gives -200. Scrolled down, it is forced to
					// the full cover height. Values outside 0 to -coverHeightPx are ignored,
					// leaving the previous translation.
					int translationValue = anchorPosition - scrollTarget;
					if (scrolledDown)
						translationValue = -coverHeightPx;

					if (translationValue <= 0 && translationValue >= -coverHeightPx)
						fab.animate().translationY(translationValue);
				}

				// The first time the rest position differs from the computed sum, it is reset to
				// that sum once and the button is repositioned.
				if (firstScroll && scrollTarget > 0 && scrollTarget != coverHeightPx + actionBarHeight + statusBarHeight) {
					firstScroll = false;

					scrollTarget = coverHeightPx + actionBarHeight + statusBarHeight;

					int translationValue = anchorPosition - scrollTarget;
					if (scrolledDown)
						translationValue = -coverHeightPx;

					if (translationValue <= 0 && translationValue >= -coverHeightPx)
						fab.animate().translationY(translationValue);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is the idle state, so the button is repositioned each time scrolling
				// stops.
				if (scrollState == 0) {
					int translationValue = anchorPosition - scrollTarget;

					if (scrolledDown)
						translationValue = -coverHeightPx;

					if (translationValue <= 0 && translationValue >= -coverHeightPx)
						fab.animate().translationY(translationValue);
				}
			}
		});

		// Puts the header texts in the selected state, which TextViews need before marquee
		// scrolling can run.
		detailTitle.setSelected(true);
		detailSubtitle.setSelected(true);
		detailSubsubtitle.setSelected(true);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Uses the song copied by the last long press; an empty title shows the unknown string
		// instead.
		if (contextSong.mTitle.equals(""))
			menu.setHeaderTitle(R.string.unknown);
		else
			menu.setHeaderTitle(contextSong.mTitle);

		super.onCreateContextMenu(menu, v, menuInfo);

		if (v.getId() == R.id.my_list) {
			MenuInflater inflater = instance.getMenuInflater();

			// Playlist lists inflate the menu that includes removing the song from the playlist.
			if (listType == 4)
				inflater.inflate(R.menu.menu_list_song_playlist, menu);
			else
				inflater.inflate(R.menu.menu_list_song_album, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_list_add_to_song_album) {
			SimpleContextMenu.AddTo(instance, 2, contextSong.mId + "");
		} else if (id == R.id.menu_list_queue_song_album) {
			SimpleContextMenu.Queue(instance, 2, contextSong.mId + "");
		} else if (id == R.id.menu_list_delete_from_playlist_song_album) {
			// Passes the playlist name, song URL, header-free row index and adapter, so it depends
			// on the playlist set for type 4.
			SimpleContextMenu.DeleteFromPlaylist(instance, playlist.mPlayListName, contextSong.mSongUrl, selectedPosition, adapter);
		} else if (id == R.id.menu_list_artist_song_album) {
			SimpleContextMenu.Artist(instance, contextSong.mArtistKey);
		} else if (id == R.id.menu_list_album_song_album) {
			SimpleContextMenu.Album(instance, contextSong.mAlbumKey);
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}
}
