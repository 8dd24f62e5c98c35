/*
 * Runs a server search for songs or artists typed into a search box, stores the results in the
 * local content provider and shows them as a list fragment. The editor action builds a request
 * from the spinner position, registers one of two listeners and shows a progress overlay; that
 * listener then saves the rows with a background task and replaces the fragment back stack with a
 * result list. The current request, its listener and the pending flag are shared state: they are
 * saved and restored across recreation, and the listener is detached in onPause and attached again
 * in onResume. The search-type bar slides up when a result item is opened and slides back when the
 * back stack returns to one entry or none.
 */
package com.branetor.chordsbook.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.fragments.ArtistListFragment;
import com.branetor.chordsbook.fragments.SongFragment;
import com.branetor.chordsbook.fragments.SongListFragment;
import com.branetor.chordsbook.models.ArtistDesc;
import com.branetor.chordsbook.models.RestRequestManager;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.services.ChordServerRequestFactory;
import com.startad.lib.SADView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Acts as the selection callback of both list fragments, so tapping a song or an artist opens the
 * next fragment in this same pane.
 */
public class SearchActivity extends NavigationDrawerSinglePaneActivity
                            implements ArtistListFragment.OnItemSelectedListener,
                                       SongListFragment.OnItemSelectedListener {

	/**
	 * A constant that defines maximum server response size
	 */
	final static int MAX_RESULT_LENGTH = 150;
	/**
	 * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
	 */
	private static final String STATE_SEARCHBY_VISIBILITY = "searchByVisibility";
	private static final String STATE_CURRENT_REQUEST = "currentRequest";
	private static final String STATE_PENDING = "statePending";
	/**
	 * The search-type bar; its visibility is saved so it stays hidden after recreation while a
	 * result item is open.
	 */
	private View mSearchByLayout;
	private RelativeLayout mProgressBarLayout;
    public static final String TAG = SearchActivity.class.getSimpleName();
	
    private RestRequestManager mRequestManager;
    /**
     * The request in flight and the listener registered for it; both are set together and cleared
     * together, and the pair is what gets detached and attached again through the lifecycle.
     */
    private Request mCurrentRequest;
    private RequestListener mCurrentRequestListener;
    /**
     * True from sending a search until a listener callback ends it, including on an empty result
     * or an error; it is saved so the progress overlay comes back after recreation.
     */
    private boolean mStatusPendingResponse = false;

    private SADView mSADView;
    
	@Override
	protected Fragment onCreatePane() {
		// Supplies no initial pane fragment; result lists are added later through replaceFragment.
		return null;
	}
	
	
    @Override
    protected int getContentViewResId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setCheckedDrawerItem(2, true);
        
        mRequestManager = RestRequestManager.from(this);
        
        // The spinner positions 0, 1 and 2 are the cases of the switch in the editor listener, and
        // search_type_hints is indexed by the same position, so both arrays must keep the same
        // order.
        SpinnerAdapter spinnerAdapter = ArrayAdapter.createFromResource(this,
				   R.array.search_types, R.layout.support_simple_spinner_dropdown_item);

		Spinner spinner = (Spinner)findViewById(R.id.search_type_spinner);
		spinner.setAdapter(spinnerAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				String[] searchHintArr = getResources().getStringArray(R.array.search_type_hints);
				EditText searchEditText = (EditText) findViewById(R.id.searchSrc);
				// The position indexes the hints array directly, so a hints array shorter than
				// search_types throws ArrayIndexOutOfBoundsException.
				searchEditText.setHint(searchHintArr[position]);
			}

			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
		
		mSearchByLayout = findViewById(R.id.searchby_layout);
		mProgressBarLayout = (RelativeLayout)findViewById(R.id.progressLayout);
		EditText searchEditText = (EditText) findViewById(R.id.searchSrc);
		if(savedInstanceState != null) {
			// Falls back to VISIBLE when the key is absent.
			mSearchByLayout.setVisibility(savedInstanceState.getInt(STATE_SEARCHBY_VISIBILITY, View.VISIBLE));
			mStatusPendingResponse = savedInstanceState.getBoolean(STATE_PENDING, false);
			mCurrentRequest = savedInstanceState.getParcelable(STATE_CURRENT_REQUEST);
			if(mCurrentRequest != null) {
				// The listener is chosen from the restored request type. The artist type is treated as
				// the artist search, and every other type uses the song listener.
				mCurrentRequestListener = (mCurrentRequest.getRequestType() == ChordServerRequestFactory.REQUEST_ARTIST)
						? mArtistRequestListener : mSongRequestListener;
				// Attaches the listener to the restored request, so a response to a search sent
				// before recreation reaches this new instance.
				mRequestManager.addRequestListener(mCurrentRequestListener, mCurrentRequest);
			}
		}
    	// Runs after the restore, so the overlay matches the saved pending flag; on a fresh start
    	// the flag is false and the overlay is hidden.
    	setStatusLoading(mStatusPendingResponse);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

				boolean res = false;
				String searchToken = textView.getText().toString();
				// A token needs at least three characters. Shorter text with any action shows a
				// toast and consumes the event; for example "ab" gives the toast and true. "abc"
				// with an action other than search returns false, so the default editor handling
				// runs.
				if(null != searchToken && 3 <= searchToken.length()) {
					if(actionId == EditorInfo.IME_ACTION_SEARCH) {
						
						Spinner spinner = (Spinner)findViewById(R.id.search_type_spinner);
		
						if(null != spinner) {

							// Detaches the previous search first, so a late response to an
							// abandoned query cannot replace the new results.
							if(null != mCurrentRequestListener && null != mCurrentRequest){ 
								mRequestManager.removeRequestListener(mCurrentRequestListener, mCurrentRequest);
								mCurrentRequestListener = null;
								mCurrentRequest = null;
							}
							
							// Position 0 searches song names, 1 song names and texts, 2 artist
							// names; each asks for page 1 with MAX_RESULT_LENGTH rows and executes
							// with the listener stored alongside it.
							switch(spinner.getSelectedItemPosition()){
								case 0:
									mCurrentRequest = ChordServerRequestFactory.getSongsByNameContains(searchToken);
									ChordServerRequestFactory.setRowsCountAndPageNumber(mCurrentRequest, MAX_RESULT_LENGTH, 1);
									mCurrentRequestListener = mSongRequestListener;
									mRequestManager.execute(mCurrentRequest, mSongRequestListener);
									res = true;
									break;
								case 1:
									mCurrentRequest = ChordServerRequestFactory.getSongsByNameAndTextContains(searchToken);
									ChordServerRequestFactory.setRowsCountAndPageNumber(mCurrentRequest, MAX_RESULT_LENGTH, 1);
									mCurrentRequestListener = mSongRequestListener;
									mRequestManager.execute(mCurrentRequest, mSongRequestListener);
									res = true;
									break;
								case 2:
									mCurrentRequest = ChordServerRequestFactory.getArtistByNameContains(searchToken);
									ChordServerRequestFactory.setRowsCountAndPageNumber(mCurrentRequest, MAX_RESULT_LENGTH, 1);
									mCurrentRequestListener = mArtistRequestListener; 
									mRequestManager.execute(mCurrentRequest, mArtistRequestListener);
									res = true;
									break;
								// An unknown position leaves res false, so the request fields stay
								// null and no loading state is set.
								default:
									break;
							}
							// Only a sent request turns on the pending flag and overlay and hides
							// the keyboard.
							if(res) {
								mStatusPendingResponse = true;
								setStatusLoading(true);
								removeFocusFromSearchBoxAndHideKeyboard();
							}
						}
					} 
				}
				else {
					showToastOnCenter(R.string.msg_search_toket_is_too_short, Toast.LENGTH_SHORT);
					res = true;
				}
				return res;
			}
		});
    }

    @Override
    protected void onDestroy() {
        // The ad view exists only once loadAd has run, hence the null check.
        if (null != mSADView) {
            mSADView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    protected void loadAd() {
        
        
        // Create the SADView
        mSADView = new SADView(this, "YOUR_SAD_APP_ID");
        // Set up the banner container
        LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
        // Add the view
        layout.addView(mSADView);

        String SADlang = "en";
        // ISO 639-2 code of the default locale: "ukr" or "rus" selects "ru" for the ad, any other
        // language keeps "en"; a Ukrainian locale, for example, gives "ukr" and so "ru".
        String lang = Locale.getDefault().getISO3Language();
        if(lang.equalsIgnoreCase("ukr") || lang.equalsIgnoreCase("rus")){
            SADlang = "ru";
        }
        
        // Start the ad request
        mSADView.loadAd(SADlang);
    }
    
    @Override
	protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // The listener is detached before saving because this instance is going away; onCreate
        // attaches a listener again to the restored request.
        if(mCurrentRequest != null) {
        	mRequestManager.removeRequestListener(mCurrentRequestListener, mCurrentRequest);
        	savedState.putParcelable(STATE_CURRENT_REQUEST, mCurrentRequest);
        }
	    // Saved so the bar stays hidden after rotation while a result item is open.
	    savedState.putInt(STATE_SEARCHBY_VISIBILITY, mSearchByLayout.getVisibility());
	    savedState.putBoolean(STATE_PENDING, mStatusPendingResponse);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // An empty back stack means no result list is shown, so the keyboard is offered for
	    // typing; otherwise it is hidden so it does not cover the list.
	    if(0 == getSupportFragmentManager().getBackStackEntryCount()) {
	    	setFocusToSearchBoxAndShowKeyBoard();
	    } else {
	    	removeFocusFromSearchBoxAndHideKeyboard();
	    }
	    // The listener that onPause detached is attached again, so a response that arrives after
	    // the return still reaches this activity.
	    if(mCurrentRequest != null) {
	    	mRequestManager.addRequestListener(mCurrentRequestListener, mCurrentRequest);
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    
	    EditText searchEditText = (EditText) findViewById(R.id.searchSrc);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

		// The listener is detached while paused, so callbacks cannot touch the views in the
		// background. onResume attaches it again.
		mRequestManager.removeRequestListener(mCurrentRequestListener, mCurrentRequest);

	}

	private void setFocusToSearchBoxAndShowKeyBoard() {
		EditText searchEditText = (EditText) findViewById(R.id.searchSrc);
		searchEditText.requestFocus();
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // SHOW_FORCED keeps the keyboard open even though the focus change came from code rather
	    // than a tap.
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	private void removeFocusFromSearchBoxAndHideKeyboard() {
		// Only the keyboard is hidden here; the search box keeps its focus.
		EditText searchEditText = (EditText) findViewById(R.id.searchSrc);
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	private void moveUpSearchByLayout() {
		// Slides the bar up by its own height over 600 ms; fillAfter keeps it drawn at the end
		// position until the delayed runnable, timed to the same 600 ms, sets it GONE and frees
		// its space.
		Animation animation1 = new TranslateAnimation(0,0,0,0-mSearchByLayout.getHeight());
		animation1.setDuration(600);
		animation1.setFillAfter(true);
		mSearchByLayout.startAnimation(animation1);
		mSearchByLayout.postDelayed(new Runnable() {
			
			public void run() {
				mSearchByLayout.setVisibility(View.GONE);				
			}
		}, 600);
	}
	
	private void moveBackSearchByLayout() {
		// Made visible first so the animation is drawn, starting one bar height above and ending
		// in place.
		mSearchByLayout.setVisibility(View.VISIBLE);
		Animation animation1 = new TranslateAnimation(0,0, 0-mSearchByLayout.getHeight(), 0);
		animation1.setDuration(600);
		animation1.setFillAfter(true);
		mSearchByLayout.startAnimation(animation1);
	}
	
	@Override
	public void onBackPressed() {
		// super pops first, so the count checked is what remains; the bar slides back only if it
		// was hidden and back leaves one entry or none.
		super.onBackPressed();
		if(mSearchByLayout.getVisibility() == View.GONE 
				   && 1 >= getSupportFragmentManager().getBackStackEntryCount()) {
				moveBackSearchByLayout();
		}
	}
	
	private void setStatusLoading(Boolean status) {
		// A missing overlay is logged instead of throwing, so loading-state changes never crash
		// the screen.
		if(null == mProgressBarLayout) {
			Log.e(TAG, "null == mProgressBar");
		} else {
			if(status) {
				mProgressBarLayout.setVisibility(View.VISIBLE);
			} else {
				mProgressBarLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void showToastOnCenter(int msgId, int duration) {
   		// The application context lets the toast outlive a finishing activity; it is centred so
   		// the keyboard does not hide it.
   		Toast toast = Toast.makeText(getApplicationContext(), msgId,  duration);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
	}

	@Override
	public void OnSongItemSelected(SongDesc song) {
		Fragment fragment = new SongFragment();
		Bundle args = new Bundle();
		// downloadFromInet is true only when getSavedState() returns 0.
		args.putBoolean("downloadFromInet", 0 == song.getSavedState());
		args.putInt("SongId", song.getId());
		args.putInt("ArtistId", song.getArtistId());
		args.putString("title", song.getName());
		fragment.setArguments(args);
		replaceFragment(fragment, "song");
		// Checked so opening another song while the bar is already hidden does not start the slide
		// again.
		if(mSearchByLayout.getVisibility() == View.VISIBLE) {
			moveUpSearchByLayout();
		}
	}

	@Override
	public void OnArtistItemSelected(ArtistDesc artist) {
		Fragment fragment = new SongListFragment();
		Bundle args = new Bundle();
		args.putSerializable("RequestType", SongListFragment.RequestType.REQUEST_BY_ARTIST_ID);
		args.putBoolean("downloadFromInet", true);
		args.putBoolean("hasOptionMenu", true);
		args.putString("title", artist.getName());
		args.putInt("ArtistId", artist.getId());
		fragment.setArguments(args);
		replaceFragment(fragment, "songList");
		// Unlike the song case this slides the bar up without checking its visibility.
		moveUpSearchByLayout();
	}
	
	/**
	 * Handles the artist search; a result is shown only when the bundle holds a non-empty
	 * "artistList".
	 */
	private RequestListener mArtistRequestListener = new RequestListener() {
		
		public void onRequestFinished(Request request, Bundle resultData) {
			Log.d(TAG, "request artists finished");
			// A null or empty bundle is handled like an empty list: a toast, the keyboard back and
			// the pending state ended.
			if(null == resultData || true == resultData.isEmpty()) {
				showToastOnCenter(R.string.msg_search_result_is_empty, Toast.LENGTH_LONG);
				setFocusToSearchBoxAndShowKeyBoard();
				mStatusPendingResponse = false;
				setStatusLoading(false);
			} else {
				ArrayList<ContentValues> artistArrayList = resultData.getParcelableArrayList("artistList");
				if(null == artistArrayList || true == artistArrayList.isEmpty()) {
					showToastOnCenter(R.string.msg_search_result_is_empty, Toast.LENGTH_LONG);
					setFocusToSearchBoxAndShowKeyBoard();
					mStatusPendingResponse = false;
					setStatusLoading(false);
				} else {
					assert(MAX_RESULT_LENGTH >= artistArrayList.size());
					if(null != artistArrayList && 0 < artistArrayList.size()) {
						// Collects the ids in response order; the fragment gets only ids and reads
						// rows from the provider, showing emptyListMsg until the saver task has
						// written them.
						int[] artistIds = new int[artistArrayList.size()];
						for(int i=0; i < artistArrayList.size(); i++) {
							// getAsInteger is unboxed, so a row without "artist_id" throws
							// NullPointerException.
							artistIds[i] = artistArrayList.get(i).getAsInteger("artist_id");
						}

				    	// Rows are written with replace; the task also snapshots saved songs first
				    	// and inserts them again afterwards.
				    	DataToDbSaverAsyncTask asynctask =  new DataToDbSaverAsyncTask();
				    	asynctask.setContentToInsert(artistArrayList);
				    	asynctask.setInsertWithReplace(true);
				    	asynctask.setUri(ChordsContract.Artist.CONTENT_URI);
				    	asynctask.execute();
						
						Fragment fragment = new ArtistListFragment();
						Bundle args = new Bundle();
						args.putIntArray("ArtistIds", artistIds);
						args.putString("emptyListMsg", getResources().getString(R.string.msg_processing_search_result));
						fragment.setArguments(args);
						
						// Clears the whole back stack so the new list replaces the previous result
						// and anything opened from it.
						getSupportFragmentManager().popBackStack(null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
						mStatusPendingResponse = false;
						setStatusLoading(false);
						replaceFragment(fragment, "artistList",
								R.anim.enter_from_right, 0, 0, R.anim.abc_fade_out);
					}
				}
			}
		}
		
		
		//Handle errors, common to the views part
	    void handleError() {
	    	// Shared by the three error callbacks: ends the pending state and overlay, shows the
	    	// error toast and gives the search box the keyboard again.
	    	mStatusPendingResponse = false;
	    	setStatusLoading(false);
	    	showToastOnCenter(R.string.error_cant_load_data, Toast.LENGTH_SHORT);
	    	setFocusToSearchBoxAndShowKeyBoard();
	    }
	    

		public void onRequestDataError(Request request) {
	    	handleError();
		}
	
		public void onRequestCustomError(Request request, Bundle resultData) {
	    	handleError();
		}
	
		public void onRequestConnectionError(Request request, int statusCode) {
	    	handleError();
		}
	};
	
	/**
	 * Handles both song searches; it expects "songList" and optionally "artistList" in the result
	 * bundle.
	 */
	private RequestListener mSongRequestListener = new RequestListener() {
		
		public void onRequestFinished(Request request, Bundle resultData) {
			Log.d(TAG, "request song finished");
			if(null == resultData || true == resultData.isEmpty()) {
				showToastOnCenter(R.string.msg_search_result_is_empty, Toast.LENGTH_LONG);
				setFocusToSearchBoxAndShowKeyBoard();
				mStatusPendingResponse = false;
				setStatusLoading(false);
			} else {

				ArrayList<ContentValues> songArrayList = resultData.getParcelableArrayList("songList");
				if(null == songArrayList || true == songArrayList.isEmpty()) {
					showToastOnCenter(R.string.msg_search_result_is_empty, Toast.LENGTH_LONG);
					setFocusToSearchBoxAndShowKeyBoard();
					mStatusPendingResponse = false;
					setStatusLoading(false);
				} else {
					assert(MAX_RESULT_LENGTH >= songArrayList.size());
					if(null != songArrayList && 0 < songArrayList.size()) {
						// The ids are taken before filtering, so the list still shows saved songs,
						// which are already in the database.
						int[] songIds= new int[songArrayList.size()];
						for(int i=0; i < songArrayList.size(); i++) {
							songIds[i]= songArrayList.get(i).getAsInteger("song_id");
						}

						Log.d(TAG, "songArrayList size = "+songArrayList.size());
						
						//delete saved songs from temp cache
				        ContentResolver cr = getContentResolver();
				    	// Run query
		                Cursor cur = cr.query(ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION,
		                		                                            ChordsContract.Song.SAVED_SELECTION, null, null);
		                // For each result row the cursor is scanned from the start, so the cost is
		                // result rows times saved songs; for example 150 rows and 20 saved songs
		                // means 3000 checks.
		                if(null != cur) {
				            Iterator<ContentValues> itr = songArrayList.iterator();
				            while (itr.hasNext()){
				            	ContentValues row = itr.next();
				            	
				    	        cur.moveToFirst();
				    	        while (!cur.isAfterLast()) {
				    	        	int songId = cur.getInt(ChordsContract.SongQuery.SONG_ID);
				    	        	int artistId = cur.getInt(ChordsContract.SongQuery.ARTIST_ID);
				    	        	// Integer compared with int unboxes, so this is a numeric
				    	        	// comparison; a row without "song_id" or "artist_id" throws
				    	        	// NullPointerException.
				    	        	if(row.getAsInteger("song_id") == songId
				    	        			&& 
				    	        	   row.getAsInteger("artist_id") == artistId) {
				    	        		Log.d(TAG, "delete from songArrayList song_id = "+songId);
				    	        		// A result row equal to a saved song in both ids is
				    	        		// dropped, so the replace insert below cannot overwrite
				    	        		// the saved copy. Removing through the iterator keeps the
				    	        		// outer loop valid.
				    	        		itr.remove();
				            		}
				    	        	cur.moveToNext();
				    	        }
				    		}
		                    cur.close();
		                }
			        	Log.d(TAG, "songArrayList size = "+songArrayList.size());

						// Read the saved songs above first: saving an artist replaces its row, which drops its
						// songs until the task puts the saved ones back.
						//save songs artists
						ArrayList<ContentValues> artistArrayList = resultData.getParcelableArrayList("artistList");

						// Artists come only when the response includes them; songs are saved with
						// or without this step.
						if(null != artistArrayList && 0 < artistArrayList.size()) {

							assert(MAX_RESULT_LENGTH >= artistArrayList.size());

					    	DataToDbSaverAsyncTask asynctaskArtist =  new DataToDbSaverAsyncTask();
					    	asynctaskArtist.setContentToInsert(artistArrayList);
					    	asynctaskArtist.setInsertWithReplace(true);
					    	asynctaskArtist.setUri(ChordsContract.Artist.CONTENT_URI);
					    	asynctaskArtist.execute();
						}

				    	// Started after the artist task; it inserts only the filtered songs.
				    	DataToDbSaverAsyncTask asynctask =  new DataToDbSaverAsyncTask();
				    	asynctask.setContentToInsert(songArrayList);
				    	asynctask.setInsertWithReplace(true);
				    	asynctask.setUri(ChordsContract.Song.CONTENT_URI);
				    	asynctask.execute();

						Fragment fragment = new SongListFragment();
						Bundle args = new Bundle();
						args.putIntArray("SongIds", songIds);
						args.putSerializable("RequestType", SongListFragment.RequestType.REQUEST_BY_SONG_IDS);
						args.putBoolean("showArtistNames", true);
						args.putString("emptyListMsg", getResources().getString(R.string.msg_processing_search_result));
						fragment.setArguments(args);
	
						
						FragmentManager fm = getSupportFragmentManager();
						// Same reset as for artists: the new result list becomes the only entry.
						fm.popBackStack(null,
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
						mStatusPendingResponse = false;
						setStatusLoading(false);
						replaceFragment(fragment, "songList",
								R.anim.enter_from_right, 0, 0, R.anim.abc_fade_out);
					}
				}
			}
		}
		
		
		//Handle errors, common to the views part
	    void handleError() {
	    	mStatusPendingResponse = false;
	    	setStatusLoading(false);
	    	showToastOnCenter(R.string.error_cant_load_data, Toast.LENGTH_SHORT);
	    	setFocusToSearchBoxAndShowKeyBoard();
	    }
	    

		public void onRequestDataError(Request request) {
	    	handleError();
		}
	
		public void onRequestCustomError(Request request, Bundle resultData) {
	    	handleError();
		}
	
		public void onRequestConnectionError(Request request, int statusCode) {
	    	handleError();
		}
	};
	
	
	/**
     * An asynchronous task that saves Data to DB.
     */
	private class DataToDbSaverAsyncTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Settings given by the setters; each must be set before execute, since doInBackground
		 * reads mContent and mUri without checks.
		 */
		private ArrayList<ContentValues> mContent;
		/**
		 * No setter changes it, so every task reads the saved songs first and inserts them again
		 * at the end.
		 */
		private boolean mNeedSaveFavorites=true;
		private boolean mInsertWithReplace;
		private Uri mUri;
		public void setContentToInsert(ArrayList<ContentValues> contentArrayList){
			assert(null != contentArrayList);
			mContent = contentArrayList;
		}
		public void setInsertWithReplace(boolean insertWithReplace) {
			mInsertWithReplace = insertWithReplace;
		}
		public void setUri(Uri uri) {
			mUri = uri;
		}
		@Override
		protected Void doInBackground(Void... params) {

	    	// Snapshot of saved songs taken before any insert runs; it stays null if the query
	    	// returns no cursor.
	    	ContentValues[] savedSongs = null;

	        ContentResolver cr = getContentResolver();
	    	if(mNeedSaveFavorites) {
	    		
		        Cursor cur = cr.query(ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION,
		                		                               ChordsContract.Song.SAVED_SELECTION, null, null);
		        if(null != cur) {
		        	// Sized to the row count and filled in cursor order by the do-while, which
		        	// runs only when there is a first row.
		        	savedSongs = new ContentValues[cur.getCount()];
		        	if (cur.moveToFirst()) {
			        	int i=0;
						do { 
			        		savedSongs[i] = new ContentValues();
			        		DatabaseUtils.cursorRowToContentValues(cur, savedSongs[i]);
			        		// Each copy carries INSERT_WITH_ON_CONFLICT_IGNORE for the provider
			        		// when it is inserted again at the end.
			        		savedSongs[i].put(ChordsProvider.INSERT_WITH_ON_CONFLICT_IGNORE,
            							 true);
			        		i++;
				        } while (cur.moveToNext());
		        	}
		            cur.close();
				}
			}
	    	
    	
	    	int bulkSize = 50;
	    	// Ceiling division: 120 rows give 3 bulks covering [0,50), [50,100) and [100,120); an
	    	// empty list gives 0 bulks and no insert for mUri.
	    	int numberOfBulks = (int)Math.ceil(mContent.size()/(double)bulkSize);
	    	
	    	for(int bulkInd = 0; bulkInd < numberOfBulks; bulkInd++) {
    			int from = bulkInd * bulkSize;
    			int to;
    			// The last bulk is cut to the list end; with 100 rows the second bulk has from 50,
    			// and 100 is not below 100, so to is 100.
    			if(from + bulkSize < mContent.size()){
    				to = from + bulkSize;
    			} else {
    				to = mContent.size();
    			}
	    		// toArray copies references, so the flag put below also lands in the caller's
	    		// ContentValues objects.
	    		ContentValues [] bulkValues = mContent.subList(from, to).toArray(new ContentValues[to - from]);
	    		if(mInsertWithReplace) {
		    		for(ContentValues row:bulkValues) {
		    			// Each row is marked INSERT_OR_REPLACE_BOOL for the provider when replace
		    			// mode was set.
		    			row.put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);
		    		}
	    		}
		        // One provider call per bulk of at most 50 rows.
		        cr.bulkInsert(mUri, bulkValues);
	    	}
	        // The saved songs go in after all bulks, so rows dropped by replacing artists or songs
	        // are put back.
	        if(mNeedSaveFavorites && null != savedSongs) {
		        cr.bulkInsert(ChordsContract.Song.CONTENT_URI, savedSongs);
			}
			return null;
		}
		
	}
}
