/*
 * Shows the player's song list in a drag-sortable list and keeps the playback service's current
 * index on the same song when that list is edited. A tap plays a row through the service. A
 * long-press records the row and its song, and the context menu built afterwards reads that record
 * to remove the song or queue by song, artist or album. Drag-drops and removals save the playlist
 * and shift the service's currentPosition. A local broadcast refreshes the list, but only while
 * the activity is between onStart and onStop.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

public class QueueActivity extends AppCompatActivity {
	/**
	 * Static so that code outside this instance can reach the adapter; onCreate replaces it each
	 * time the activity is created.
	 */
	public static ListViewSong queueAdapter;
	public static QueueActivity activity;
	/**
	 * Set by the long-click listener before the context menu opens; onCreateContextMenu and
	 * onContextItemSelected both read it.
	 */
	public static Song selectedSong;
	private int selectedPosition;
	
	/**
	 * Redraws the list whenever a matching local broadcast arrives; it is registered in onStart
	 * and unregistered in onStop.
	 */
	private BroadcastReceiver queueReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			queueAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_list_add_to_queue) {
			// Mode 2 is passed with the song id, while the artist and album items below pass mode
			// 0 and 1 with their keys.
			SimpleContextMenu.Queue(activity, 2, "" + selectedSong.mId);
		} else if (id == R.id.menu_list_delete_queue_queue) {
			// The song that is currently playing cannot be removed from the queue
			if (selectedPosition == (PlayerService.sPlayerService != null
				? PlayerService.sPlayerService.currentPosition : 0)) {
				Toast.makeText(activity, activity.getString(R.string.menu_list_action_delete_queue_error),
					Toast.LENGTH_SHORT).show();
			} else {
				// Uses the position saved at long-press rather than the song object, so the row
				// removed is the one that was pressed.
				queueAdapter.remove(queueAdapter.getItem(selectedPosition));
				if (PlayerService.sPlayerService != null) {
					PlayerService.sPlayerService.savePlayListToFile();
					
					// Removing a row above the playing song shifts that song up by one, so the
					// index follows it: with current 4, removing 2 leaves current 3, while
					// removing 6 changes nothing.
					if (selectedPosition < PlayerService.sPlayerService.currentPosition) {
						PlayerService.sPlayerService
						.setCurrentSongByArrayIdx(PlayerService.sPlayerService.currentPosition - 1);
					}
				}
				queueAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.menu_list_artist_queue) {
			SimpleContextMenu.Queue(activity, 0, selectedSong.mArtistKey);
		} else if (id == R.id.menu_list_album_queue) {
			SimpleContextMenu.Queue(activity, 1, selectedSong.mAlbumKey);
		} else
			return super.onContextItemSelected(item);
		
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		this.activity = this;
		final DragSortListView listView = (DragSortListView) findViewById(R.id.my_draggable_list);
		// Shows PlayerActivity.activeInstance.songs, so an active PlayerActivity instance must
		// already exist.
		queueAdapter = new ListViewSong(QueueActivity.this, PlayerActivity.activeInstance.songs,
			Defines.PARCEL_TYPE_SONG_DRAGGABLE);
		listView.setAdapter(queueAdapter);
		// On API 19 and up, fast scroll is switched on only after the first layout pass, and the
		// listener then removes itself so this runs once.
		if (Build.VERSION.SDK_INT >= 19) {
			listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					listView.setFastScrollEnabled(true);
					if (Build.VERSION.SDK_INT >= 16)
						listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		} else {
			listView.setFastScrollEnabled(true);
		}
		listView.setVerticalFadingEdgeEnabled(false);
		
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is passed straight to the service as an index into its
				// playlist.
				if (PlayerService.sPlayerService != null)
					PlayerService.sPlayerService.playSongAt(position);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				// Builds a new Song from the row's fields and stores it in the static field for
				// the context menu.
				Song s = (Song) parent.getItemAtPosition(position);
				QueueActivity.selectedSong = new Song(
					// @formatter:off
					s.mId, s.mTitle, s.mArtist, s.mArtistKey, s.mAlbum,
					s.mAlbumKey, s.mYear, s.mTrackNo, s.mDuration, s.mSongUrl
					// @formatter:on
				);
				
				// Returning false leaves the long-press unhandled, so the list goes on to open the
				// context menu that depends on the fields set here.
				return false;
			}
		});
		
		listView.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop onto its own slot changes nothing and skips the save.
				if (from != to) {
					Song song = queueAdapter.getItem(from);
					queueAdapter.remove(song);
					// The song is inserted at the target index of the list after its removal.
					queueAdapter.insert(song, to);
					
					if (PlayerService.sPlayerService != null) {
						PlayerService.sPlayerService.savePlayListToFile();
						
						// Keeps currentPosition on the same song after a move. For example, with
						// currentPosition 3, moving 1 to 5 gives 2, moving 6 to 2 gives 4, and moving
						// 3 itself to 0 gives 0.
						if ((from < PlayerService.sPlayerService.currentPosition) && (to >= PlayerService.sPlayerService.currentPosition))
							PlayerService.sPlayerService.setCurrentSongByArrayIdx(PlayerService.sPlayerService.currentPosition - 1);
						else if ((from > PlayerService.sPlayerService.currentPosition) && (to <= PlayerService.sPlayerService.currentPosition))
							PlayerService.sPlayerService.setCurrentSongByArrayIdx(PlayerService.sPlayerService.currentPosition + 1);
						else if (from == PlayerService.sPlayerService.currentPosition)
							PlayerService.sPlayerService.setCurrentSongByArrayIdx(to);
					}
					
					queueAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// An empty title falls back to the generic unknown label as the header.
		if (selectedSong.mTitle.equals(""))
			menu.setHeaderTitle(R.string.unknown);
		else
			menu.setHeaderTitle(selectedSong.mTitle);
		
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the queue list gets this menu; other views that register keep just the default
		// items.
		if (v.getId() == R.id.my_draggable_list)
			activity.getMenuInflater().inflate(R.menu.menu_list_queue, menu);
	}
	
	@Override
	protected void onStart() {
		// Registration sits in a try block, so a failure only prints a stack trace and the
		// activity still starts.
		try {
			LocalBroadcastManager.getInstance(QueueActivity.this).registerReceiver(queueReceiver,
				new IntentFilter("com.brilelin.apps.SimpleMusicPlayer.MESSAGE_FILTER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		try {
			LocalBroadcastManager.getInstance(QueueActivity.this).unregisterReceiver(queueReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}
}
