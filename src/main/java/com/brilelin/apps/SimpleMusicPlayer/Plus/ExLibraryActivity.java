package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

/**
 * Library screen: shows one section (0 artists, 1 albums, 2 songs, 3 folders, 4 playlists) of
 * Fragments in fragment_container, with the player's drawer and a search that filters the list.
 */
public class ExLibraryActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	
	/**
	 * Drawer items in section order, so a section number and its item find each other.
	 */
	private static final int[] sSectionItems = {R.id.nav_artists, R.id.nav_albums, R.id.nav_songs, 
		R.id.nav_folders, R.id.nav_playlists};
	
	public boolean mIsSearchExpanded = false;
	private int mSection = 0;
	private MenuItem mSearchItem;
	private NavigationView mNavigationView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ex_library);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, 
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		
		mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		mNavigationView.setNavigationItemSelectedListener(this);
		
		Fragments.InitGetExLibraryActivityContext(this);
		showSection(getIntent().getIntExtra(Defines.PARCEL_TYPE_SECTION, 0));
	}
	
	/**
	 * The loading fragment fills the container first; the section's list, which reads the media
	 * store as its view is made, replaces it on the next pass of the main loop.
	 */
	private void showSection(final int section) {
		if (mSearchItem != null) {
			mSearchItem.collapseActionView();
		}
		mSection = section;
		mNavigationView.setCheckedItem(sSectionItems[section]);
		getSupportActionBar().setTitle(mNavigationView.getMenu().findItem(sSectionItems[section]).getTitle());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new Fragments.LoadingFragment()).commit();
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Fragment fragment;
				switch (section) {
					case 0:
						fragment = new Fragments.ListViewArtistFragment();
						break;
					case 1:
						fragment = new Fragments.ListViewAlbumFragment();
						break;
					case 2:
						fragment = new Fragments.ListViewSongFragment();
						break;
					case 3:
						fragment = new Fragments.ListViewFolderFragment();
						break;
					default:
						fragment = new Fragments.ListViewPlayListFragment();
						break;
				}
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, fragment).commit();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ex_library, menu);
		mSearchItem = menu.findItem(R.id.action_search);
		mSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				mIsSearchExpanded = true;
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				mIsSearchExpanded = false;
				return true;
			}
		});
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// The adapter is made with the section's view, so it is missing while loading.
				ArrayAdapter<?>[] lists = {Fragments.sListArtist, Fragments.sListAlbum, Fragments.sListSong, 
						Fragments.sListFolder, Fragments.sListPlayList};
				if (lists[mSection] != null) {
					lists[mSection].getFilter().filter(newText);
				}
				return true;
			}
		});
		return true;
	}
	
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.nav_player) {
			finish();
		} else if (id == R.id.nav_settings || id == R.id.nav_rateus) {
			// The player beneath opens the settings and the store page as from its own drawer.
			PlayerActivity.activeInstance.onNavigationItemSelected(item);
		} else {
			for (int i = 0; i < sSectionItems.length; i++) {
				if (sSectionItems[i] == id) {
					showSection(i);
				}
			}
		}
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
