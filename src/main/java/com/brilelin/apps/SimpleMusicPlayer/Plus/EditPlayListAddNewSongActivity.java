package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists all songs, those of the playlist being edited ticked. Saving writes the ticked songs as
 * the playlist and goes back to the edit screen.
 */
public class EditPlayListAddNewSongActivity extends AppCompatActivity {
	
	public static ArrayList<Song> sSongsPlaylist = new ArrayList<Song>();
	
	private ArrayList<Song> mSongs;
	private long mPlayListId = -1;
	private PlayListManager mPlayListManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_play_list);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mPlayListId = getIntent().getLongExtra(Defines.PARCEL_OBJECT_KEY, -1);
		mPlayListManager = new PlayListManager(this);
		
		// Starts from the edit screen's ticks, so saving keeps what is ticked there.
		sSongsPlaylist.clear();
		sSongsPlaylist.addAll(EditPlayListActivity.sSongsPlaylist);
		
		mSongs = new MediaManager(this).getAllAudioFiles();
		for (int i = 0; i < mSongs.size(); i++) {
			for (int j = 0; j < sSongsPlaylist.size(); j++) {
				if (sSongsPlaylist.get(j).mId == mSongs.get(i).mId) {
					mSongs.get(i).mIsSelected = true;
					break;
				}
			}
		}
		
		ListView listView = (ListView) findViewById(R.id.my_list);
		listView.setAdapter(new ListViewSong(this, mSongs, Defines.PARCEL_TYPE_SONG_SELECTABLE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditPlayListActivity.toggleSong(view, mSongs.get(position), sSongsPlaylist);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_play_list, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_save) {
			mPlayListManager.emptyPlaylist(mPlayListId);
			mPlayListManager.addToPlaylist(mPlayListId, sSongsPlaylist);
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
