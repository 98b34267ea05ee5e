/*
 * Lets the user tick songs from the whole library and save them as a new named playlist. onCreate
 * lists every audio file in selectable rows and clears the static selectedSongs. Each row tap
 * flips that row's checkbox and adds the song to selectedSongs, or removes it by id. Saving warns
 * when nothing is ticked; otherwise it sorts the selection by title, asks for a name, creates the
 * playlist, closes this screen and refreshes the playlist list.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CreatePlayListActivity extends AppCompatActivity {

    public static CreatePlayListActivity activityInstance;
    /**
     * Static, so it is cleared in each onCreate to keep an earlier screen's ticks from carrying
     * over.
     */
    public static ArrayList<Song> selectedSongs = new ArrayList<Song>();

    /**
     * The list has no header row, so a tap position indexes this list directly.
     */
    private static ArrayList<Song> songs;

    MediaManager repository;
    PlayListManager playlistManager;

    private ListViewSong songsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_play_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityInstance = this;
        repository = new MediaManager(this);
        playlistManager = new PlayListManager(this);

        selectedSongs.clear();

        ListView listview = (ListView) findViewById(R.id.my_list);

        songs = new ArrayList<Song>();
        songs = repository.getAllAudioFiles();

        songsAdapter = new ListViewSong(activityInstance, songs, Defines.PARCEL_TYPE_SONG_SELECTABLE);

        listview.setAdapter(songsAdapter);
        if (Build.VERSION.SDK_INT >= 19) {
            final ListView listView = listview;
            ViewTreeObserver vto = listView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listView.setFastScrollEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            listview.setFastScrollEnabled(true);
        }
        listview.setVerticalFadingEdgeEnabled(false);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A row without this checkbox ignores the tap.
                final CheckBox cb = (CheckBox) view.findViewById(R.id.list_twolines_checkbox);
                if (cb != null) {
                    cb.setChecked(!cb.isChecked());
                    // The song's flag is set to match the checkbox, and the branch below keeps
                    // selectedSongs in step with it.
                    songs.get(position).mIsSelected = cb.isChecked();

                    if (!songs.get(position).mIsSelected) {
                        // Removes only the first entry with the same id; for example, selected ids
                        // [4, 9] become [4] when 9 is unticked.
                        for (int i = 0; i < selectedSongs.size(); i++) {
                            if (selectedSongs.get(i).mId == songs.get(position).mId) {
                                selectedSongs.remove(i);
                                break;
                            }
                        }
                    } else {
                        // Adds the song object itself rather than a copy.
                        selectedSongs.add(songs.get(position));
                    }
                }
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
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                // With nothing selected, a toast is shown and no dialog opens.
                if (selectedSongs.size() == 0) {
                    Toast.makeText(this, getString(R.string.playlist_empty_warning), Toast.LENGTH_SHORT).show();
                } else {
                    // Case-insensitive title order, so "apple" sorts before "Banana".
                    Collections.sort(selectedSongs, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            Song s1 = (Song) o1;
                            Song s2 = (Song) o2;
                            return s1.mTitle.compareToIgnoreCase(s2.mTitle);
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.playlist_save);

                    // Set up the input
                    final EditText input = new EditText(this);
                    // Plain text input for the playlist name
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    // Set up the buttons
                    builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String playListName = input.getText().toString();

                            // The name is used as typed, with no trimming or check.
                            playlistManager.createPlayList(playListName, true, selectedSongs);
                            dialog.dismiss();
                            // Closes this screen before the playlist list is refreshed.
                            onBackPressed();

                            repository.getAllPlayLists();
                            // Requires Fragments.sListPlayList to exist; its adapter is told to
                            // redraw after playlists are reloaded.
                            Fragments.sListPlayList.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
                // The save item counts as handled whether or not a dialog was shown.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
