/*
 * Shows one song's chord text in a zoomable WebView, with a flippable info side that lists the
 * song, artist and source names. onCreate builds mSongDesc from the arguments or from saved state,
 * and onActivityCreated starts the song loader that reads the row from the content provider. When
 * that query is empty and downloading is allowed, a server request runs, and its listener writes
 * the result into the provider the loader reads. The options menu saves the song to the
 * collection, keeps the screen on, locks rotation or mails an issue report. AsyncScrollerTask
 * scrolls the page, while zoom levels are stored per orientation in mSongDesc and, for saved
 * songs, in the provider.
 */
package com.branetor.chordsbook.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.activities.NavigationDrawerSinglePaneActivity;
import com.branetor.chordsbook.activities.PurchaseActivity;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.models.ArtistDesc;
import com.branetor.chordsbook.models.FlipAnimation;
import com.branetor.chordsbook.models.RestRequestManager;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.services.ChordServerRequestFactory;
import com.branetor.chordsbook.utils.ChordParser;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives loader results, the host activity's resume and key callbacks, and the buttons of the
 * purchase dialog opened when the favorites limit is reached.
 */
public class SongFragment extends Fragment
					implements LoaderManager.LoaderCallbacks<Cursor>, 
					NavigationDrawerSinglePaneActivity.FragmentCallbacks, 
					NavigationDrawerSinglePaneActivity.FragmentKeyListener,
					ISimpleDialogListener{
	
	public final static String TAG = SongFragment.class.getSimpleName();
	/**
	 * Argument keys read in onCreate when there is no saved state: song id, artist id, whether a
	 * missing song may be downloaded, and the activity title.
	 */
	public final static String EXTRA_SONG_ID = "SongId";
	public final static String EXTRA_ARTIST_ID = "ArtistId";
	public final static String EXTRA_DOWNLOAD_FROM_INET = "downloadFromInet";
	public final static String EXTRA_TITLE = "title";
	
	/**
	 * Bundle keys written in onSaveInstanceState; onCreate reads most of them back, and
	 * onActivityCreated reads the visible side.
	 */
	private static final String STATE_TITLE = "stateTitle";
	private static final String STATE_SONG_SIDE_VISIBLE = "stateSongSideVisible";
	private static final String STATE_PENDING = "statePending";
	private static final String STATE_SCROLLING_DELAY_DENOMINATOR = "stateScrollDelayDenominator";
	private static final String STATE_SCROLLING_STATUS = "stateScrollingStatus";
	private static final String STATE_SONG_DESC = "stateSongDesc";
	
	/**
	 * The pause between one-pixel scroll steps is DEFAULT_SCROLL_DELAY divided by the denominator,
	 * so the buttons' range of 1 to 10 gives 100 ms down to 10 ms per step.
	 */
	private static final int DEFAULT_SCROLL_DELAY = 100;
	private static final int MIN_SCROLL_DELAY_DENOMINATOR = 1;
	private static final int MAX_SCROLL_DELAY_DENOMINATOR = 10;
	
	/**
	 * Loader ids; onCreateLoader and onLoadFinished switch on them.
	 */
	private static final int LOADER_SONG = 0;
	private static final int LOADER_SOURCE = 1;
	
	
	@InjectView(R.id.progressLayout) 	View mProgressLayout;
	@InjectView(R.id.webView) 			WebView mWebView;
	@InjectView(R.id.infoSongName) 		TextView mSongNameInfo;
	@InjectView(R.id.infoSourceName) 	TextView mSourceNameInfo;
	@InjectView(R.id.infoArtistName) 	TextView mArtistNameInfo;
	@InjectView(R.id.scrollSpeed) 		TextView mSpeedTextView;
	@InjectView(R.id.playPauseButton)	ImageButton mStartPauseButton; // Scrolling on/off
	private boolean mStateKeepScreenOn = false;
	private boolean mStateDisableScreenRotation = false;
	private boolean mSongIsAddedToCollection = false;
	private boolean mJustCreatedFragment = true;
    /**
     * True once a non-empty song text has been rendered. It stops onLoadFinished from rendering
     * the page again, and the scroller does nothing while it is false.
     */
    private boolean mWebViewHasText = false;
    private float mScale = 0;					// Соотношение размеров приблеженного текста к окну 
												// (1.0 - то, размер полностью совпадает с шириной окна)
	private MenuItem mKeepScreenOnMenuItem;
	private MenuItem mDisableScreenRotationMenuItem;
	private MenuItem mAddSongToCollection;
	private AsyncScrollerTask mScrollerTask; 	// Прокрутка песни/текста (в случае если она слишком длинная)
	private int mScrollDelayDenominator = MIN_SCROLL_DELAY_DENOMINATOR; 	// Скорость прокрутки (устроено по принципу 
																			// знаменателя, 
																			// т.к. используем sleep)
	private int mMaxScrollPixelsValue;
	/**
	 * Set once a download request is sent, so another empty query result does not start a second
	 * request. It is kept across recreation so the progress layout is shown again.
	 */
	private boolean mStatusPendingResponse = false;
	private boolean mScrollStatusRun = false;	// Хранит текущий статус прокрутки страницы вне зависимости 
												// от поворотов экрана
	private LayoutInflater mLayoutInflater;
	private View mFragmentView;
	private RestRequestManager mRequestManager;
	private SongDesc mSongDesc;
	private boolean mDownloadFromInet = false;
	private String mTitle = "";

	
	/**
	 * initLoader reuses an existing loader with the same id, so while one exists the ids passed in
	 * a later call are not used.
	 */
	public void showSongBySongArtistId(int songId, int artistId) {
		Bundle requestArguments = new Bundle();
		requestArguments.putInt("song_id", songId);
		requestArguments.putInt("artist_id", artistId);
		getLoaderManager().initLoader(LOADER_SONG, requestArguments, this);
	}

    /**
     * Builds the query for each loader id from the bundle keys written in showSongBySongArtistId
     * or onLoadFinished; any other id yields null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
    	// This narrows the return to only the song that matches the particular song ID
    	Loader<Cursor> loader = null;
    	switch(id) {
    	case LOADER_SONG:
    		int songId = bundle.getInt("song_id", -1);
    		int artistId = bundle.getInt("artist_id", -1);
    		assert songId != -1 ;
    		Uri uri = ChordsContract.Song.CONTENT_URI;
    		String[] projection = ChordsContract.SongQuery.PROJECTION;
    		// The artist condition is added only for a known artist id
    		String selection = "song_id=? AND " 
    					+ (artistId > 0 ? "artist_id=? AND " : "")
    					+ ChordsContract.Song.SONG_TEXT + " IS NOT NULL";
    		String[] selectionArgs = artistId > 0 ? new String[] { Integer.toString(songId), Integer.toString(artistId) } 
    											: new String[] { Integer.toString(songId) };
    		loader = new CursorLoader(getActivity(), uri, projection, selection, selectionArgs, null);
    		break;
    	case LOADER_SOURCE:
    		int sourceId = bundle.getInt("source_id", -1);
    		assert sourceId != -1 ;
    		Uri sourceUri = ChordsContract.Source.CONTENT_URI;
    		String[] sourceProjection = ChordsContract.SourceQuery.PROJECTION;
    		String sourceSelection = ChordsContract.Source.SOURCE_ID + "=?";
    		String[] sourceSelectionArgs = new String[] { Integer.toString(sourceId) };
    		loader = new CursorLoader(getActivity(), sourceUri, sourceProjection, sourceSelection, sourceSelectionArgs, null);
    		break;
    	}
        return loader;
    }
    	
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    	switch(loader.getId()) {
    	case LOADER_SONG:
	    	// An empty result means the song has no local text. The ids used for the download come
	    	// from the mSongDesc built in onCreate.
	    	if(cursor.getCount() == 0) {
	    		// Song is not in the local database yet
	    		if(!mStatusPendingResponse && mDownloadFromInet) {
	    			downloadSongBySongIdArtistId(mSongDesc.getId(), mSongDesc.getArtistId());
	    		}
	    	}
	    	else if(!mWebViewHasText){
	    		if(mSongDesc == null) {
	    			mSongDesc = new SongDesc();
	    		}
	    		cursor.moveToFirst();
	    		// Fills the existing mSongDesc from the row, so fields such as the stored zoom
	    		// levels come from the database.
	    		SongDesc.setDataFromCursor(mSongDesc, cursor);
	            displaySongText(mSongDesc);
	            mSongNameInfo.setText(mSongDesc.getName());
	            ArtistDesc artist = getArtistById(mSongDesc.getArtistId());
	            if (artist != null) {
	            	mArtistNameInfo.setText(artist.getName());
	            }
	            // Loading source name
	            Bundle args = new Bundle();
	    		args.putInt("source_id", mSongDesc.getSourceId());
	    		// Starts the source loader only after the song row supplies the source id.
	    		getLoaderManager().initLoader(LOADER_SOURCE, args, this);
				mSongIsAddedToCollection = isCurrentSongSaved();
				setSongIsAddedToCollection(mSongIsAddedToCollection);
	            setFragmentStatusLoading(false);
	    	}
    		break;
    	case LOADER_SOURCE:
	    	// With no source row, a sources request is sent without a listener, so this fragment
	    	// does not react to its result directly.
	    	if(cursor.getCount() == 0) {
	    		Request updateRequest = ChordServerRequestFactory.getSources();
		        mRequestManager = RestRequestManager.from(getActivity());
		        mRequestManager.execute(updateRequest, null);
	    	}
	    	else {
	    		cursor.moveToFirst();
	    		// Shows the source name as an anchor to its link; LinkMovementMethod is what makes
	    		// that anchor clickable inside the TextView.
	    		mSourceNameInfo.setText(
	    				Html.fromHtml("<a href=\"" + cursor.getString(ChordsContract.SourceQuery.SOURCE_LINK) + "\">"
	    						+ cursor.getString(ChordsContract.SourceQuery.SOURCE_NAME) + "</a>"));
	    		mSourceNameInfo.setMovementMethod(LinkMovementMethod.getInstance());
	    	}
    		break;
    	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        setFragmentStatusLoading(false);
    }
    
    /**
     * Handles the reply to downloadSongBySongIdArtistId. The first entry of "songList" is inserted
     * with the insert-or-replace flag into the table the song loader queries. Each reply ends by
     * clearing the pending flag and hiding the progress layout, and the error callbacks also show
     * a toast.
     */
    private RequestManager.RequestListener mSongRequestListener 
	    	= new RequestManager.RequestListener() {
    	
		@Override
        public void onRequestFinished(Request request, Bundle resultData) {
			if ( (resultData != null) && (!resultData.isEmpty()) ) {
		        ArrayList<ContentValues> songArrayList 
		        	= resultData.getParcelableArrayList("songList");
		        ContentValues[] songs = songArrayList.toArray(new ContentValues[songArrayList.size()]);
				// The inflater supplies the context here; it is set in onCreateView.
				if(mLayoutInflater != null  && songs != null && songs.length > 0) {
				    Context context = mLayoutInflater.getContext();
				    ContentValues songCv = songs[0];
			        songCv.put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);
			        context.getContentResolver().insert(ChordsContract.Song.CONTENT_URI, songCv);
		            mStatusPendingResponse = false;
					setFragmentStatusLoading(false);
				}
				else if(songs.length == 0) {
					// The server has no such song, so the download ends with nothing to show.
					mStatusPendingResponse = false;
					setFragmentStatusLoading(false);
				}
			}
			else {
				mStatusPendingResponse = false;
				setFragmentStatusLoading(false);
			}
        }
		
		void showError() {
			Context context = mLayoutInflater.getContext();
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(context, R.string.error_cant_load_data, duration);
			toast.show();
		}

		@Override
        public void onRequestDataError(Request request) {
			mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
        	mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
        }

        @Override
        public void onRequestConnectionError(Request request, int statusCode) {
        	mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
        }
    };

	/**
	 * Marks mSongDesc as saved and inserts it with insert-or-replace, unless the number of saved
	 * songs already equals the limit from AppSettings. In that case a dialog with request code 42,
	 * targeted at this fragment, offers the purchase screen through onPositiveButtonClicked, and
	 * false is returned. For example, with a limit of 10 and 10 songs saved, nothing is inserted.
	 */
	public boolean addCurrentSongToLocalStorage() {
		boolean result;
		if(mSongDesc == null) {
			result = false;
		}
	    else {
	    	mSongDesc.setSavedState(1);
	    	ContentValues song = SongDesc.toContentValues(mSongDesc);
	        song.put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);
	        // Counts the rows matched by SAVED_SELECTION; a null cursor counts as zero.
	        Cursor cursor = getActivity().getContentResolver().query(
	        		ChordsContract.Song.CONTENT_URI, ChordsContract.SongQuery.PROJECTION, 
	        		ChordsContract.Song.SAVED_SELECTION, 
	        		null, null);
	        int numberOfSavedSongs = 0;
			if(cursor != null) {
				numberOfSavedSongs = cursor.getCount();
			}
			if(cursor != null) {
				cursor.close();
			}
	        int maxSaveSongsConstraint = AppSettings.getInstance().getMaxFavoriteSongsConstraint();
	        assert numberOfSavedSongs <= maxSaveSongsConstraint;
	        if(numberOfSavedSongs == maxSaveSongsConstraint) {
	        	String message = getString(R.string.purchase_unlimited);
	        	NavigationDrawerSinglePaneActivity activity = (NavigationDrawerSinglePaneActivity) getActivity();
	        	SimpleDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
	    			.setTitle(R.string.reached_max_favorites)
	    			.setMessage(message)
	    			.setPositiveButtonText(R.string.ok)
	    			.setRequestCode(42)
	    			.setNegativeButtonText(R.string.cancel)
	    			.setTag("custom-tag")
	    			.show().setTargetFragment(this, -1);
	        	result = false;
	        }
	        else {
	            try {
	            	getActivity().getContentResolver().insert(ChordsContract.Song.CONTENT_URI, song);
					result = true;
	            }
	            catch(Exception e) {
	                e.printStackTrace();
					result = false;
	            }
	        }
	    }
		return result;
	}
	
	/**
	 * Clears the saved flag on the song's row through an update and does not remove the row. It
	 * returns true whenever the update call does not throw, including when no row matched.
	 */
	public boolean deleteCurrentSongFromLocalStorage() {
		boolean result = false;
		if(mSongDesc != null) {
			mSongDesc.setSavedState(0);
	        ContentValues song = new ContentValues();
	        song.put("song_saved", 0);
	        try {
	            getActivity().getContentResolver().update(
	            		ChordsContract.Song.CONTENT_URI, song, 
	            		ChordsContract.Song.SONG_ID + "=?", 
	            		new String[] { mSongDesc.getId() + "" });
				result = true;
	        }
	        catch(Exception e) {
	            e.printStackTrace();
	        }
		}
		return result;
	}
    
    /**
     * Saved state takes priority over the arguments. mDownloadFromInet is not part of saved state,
     * so after recreation it keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (savedInstanceState != null) {
        	mTitle = savedInstanceState.getString(STATE_TITLE);
            mStatusPendingResponse = savedInstanceState.getBoolean(STATE_PENDING, false);
            mScrollStatusRun = savedInstanceState.getBoolean(STATE_SCROLLING_STATUS);
            mScrollDelayDenominator = savedInstanceState.getInt(STATE_SCROLLING_DELAY_DENOMINATOR, DEFAULT_SCROLL_DELAY);
            mSongDesc = savedInstanceState.getParcelable(STATE_SONG_DESC);
        }
        else if (args != null) {
        	mTitle = args.getString(EXTRA_TITLE);
            mSongDesc = new SongDesc();
        	mSongDesc.setId(args.getInt(EXTRA_SONG_ID));
        	mSongDesc.setArtistId(args.getInt(EXTRA_ARTIST_ID));
        	mDownloadFromInet = args.getBoolean(EXTRA_DOWNLOAD_FROM_INET, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		mLayoutInflater = inflater;
        mFragmentView = inflater.inflate(R.layout.fragment_song, container, false);
        ButterKnife.inject(this, mFragmentView);
        return mFragmentView;
    }
    
    /**
     * The WebView is configured before the loader starts, because the loader's result renders into
     * it. mSongDesc must already be set by onCreate, since its ids start the query.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        setupWebView(mWebView);
        if (savedInstanceState != null) {
            boolean songSideWasVisible = savedInstanceState.getBoolean(STATE_SONG_SIDE_VISIBLE);
            if(songSideWasVisible != songSideViewIsVisible()) {
                flipInfoSongSide();
            }
        }
        // While a download is pending the progress layout is shown until the song arrives; the
        // loader still starts, so a song that the pending download stores reaches this instance.
        if(mStatusPendingResponse) {
        	setFragmentStatusLoading(true);
        }
        showSongBySongArtistId(mSongDesc.getId(), mSongDesc.getArtistId());
        getActivity().setTitle(mTitle);
        setKeepScreenOn(mStateKeepScreenOn);
        setSongIsAddedToCollection(mSongIsAddedToCollection);
    }

    /**
     * Stores the current zoom before the fragment leaves the foreground, so a saved song reopens
     * at the same scale.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveSongScale();
    }
    
    /**
     * Hands orientation back to the system when the fragment goes away; this only happens if the
     * menu item was created.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    	setDisableScreenRotation(false);
    }

    
    /**
     * The scroll status is written first and then cleared. Clearing it ends a running scroll loop,
     * and the saved value still records that scrolling was on.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_TITLE, mTitle);
        outState.putBoolean(STATE_SONG_SIDE_VISIBLE, songSideViewIsVisible());
        outState.putBoolean(STATE_PENDING, mStatusPendingResponse);
        outState.putInt(STATE_SCROLLING_DELAY_DENOMINATOR, mScrollDelayDenominator);
        outState.putBoolean(STATE_SCROLLING_STATUS, mScrollStatusRun);
        outState.putParcelable(STATE_SONG_DESC, mSongDesc);
        mScrollStatusRun = false;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu items. The stored flags are reapplied
        // because the earlier setter calls did nothing while the items were still null.
        menu.clear();
    	super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song, menu);
        mKeepScreenOnMenuItem = menu.findItem(R.id.action_screen_keep_on);
        mDisableScreenRotationMenuItem = menu.findItem(R.id.action_screen_rotation);
        mAddSongToCollection = menu.findItem(R.id.action_add_song_to_collection);
        setKeepScreenOn(mStateKeepScreenOn);
        setSongIsAddedToCollection(mSongIsAddedToCollection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
    	switch (item.getItemId()) {
    	case R.id.action_add_song_to_collection:
    		boolean res;
    		// After a successful change, the saved state is read back from the provider rather
    		// than flipped locally, so the icon matches the database.
    		if(!mSongIsAddedToCollection) {
    			res = addCurrentSongToLocalStorage();
    		}
    		else {
    			res = deleteCurrentSongFromLocalStorage();
    		}
    		if(res) {
                mSongIsAddedToCollection = isCurrentSongSaved();
    			setSongIsAddedToCollection(mSongIsAddedToCollection);
    			Toast.makeText(
						mFragmentView.getContext(),
						(mSongIsAddedToCollection ? R.string.action_msg_add_song_to_collection
												  : R.string.action_msg_delete_song_from_collection), 
						Toast.LENGTH_SHORT).show();
    		}
    		break;
    	case R.id.action_screen_keep_on:
    		// Each tap toggles the stored flag and reapplies it to the window and the icon.
    		mStateKeepScreenOn = !mStateKeepScreenOn;
    		setKeepScreenOn(mStateKeepScreenOn);
			Toast.makeText(
						mFragmentView.getContext(),
						(mStateKeepScreenOn ? R.string.action_msg_keep_screen_on_enabled
											: R.string.action_msg_keep_screen_on_disabled), 
						Toast.LENGTH_SHORT).show();
    		break;
    	case R.id.action_screen_rotation:
    		// Locks or unlocks orientation according to the toggled flag.
    		mStateDisableScreenRotation = !mStateDisableScreenRotation;
    		setDisableScreenRotation(mStateDisableScreenRotation);
			Toast.makeText(
						mFragmentView.getContext(),
						(mStateDisableScreenRotation ? R.string.action_msg_screen_rotation_disabled
											         : R.string.action_msg_screen_rotation_enabled), 
						Toast.LENGTH_SHORT).show();
    		break;
    	case R.id.action_report_issue:
    		// getArtistById returns null when the artist row is gone; the name is then left out.
    		ArtistDesc artist = getArtistById(mSongDesc.getArtistId());
    		String artistName = (artist != null) ? artist.getName() : "";
    		// Builds a mailto intent whose subject is "<subject> <artist> - <song>", for example
    		// "Issue Queen - Bohemian Rhapsody".
    		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
    		emailIntent.setType("text/plain");
    		emailIntent.putExtra(Intent.EXTRA_SUBJECT, 
    				getText(R.string.email_subject_report_issue) 
    						+ " " + artistName 
    						+ " - " + mSongDesc.getName());
    		emailIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.email_body_report_issue));
    		emailIntent.setData(Uri.parse("mailto:" + getText(R.string.app_email)));
    		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(emailIntent); 
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * The front view is the song side; the back view is the info side.
     */
    private boolean songSideViewIsVisible() {
    	View front = mFragmentView.findViewById(R.id.songViewFront); 
    	return (front.getVisibility() == View.VISIBLE);
    }
    
    /**
     * FlipAnimation turns front to back by default. It is reversed when the front is already
     * hidden, so each call switches to the other side.
     */
    private void flipInfoSongSide() {
        View rootLayout = mFragmentView.findViewById(R.id.songViewRoot);
        View front = mFragmentView.findViewById(R.id.songViewFront);
        View back = mFragmentView.findViewById(R.id.songViewBack);
        FlipAnimation flipAnimation = new FlipAnimation(front, back);
        if (front.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        rootLayout.startAnimation(flipAnimation);
    }
    
    /**
     * Does nothing until onCreateOptionsMenu has found the menu item; that method calls it again
     * with the stored flag.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        if (mKeepScreenOnMenuItem != null) {
            try {
		    	if(keepScreenOn) {
		    		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    		mKeepScreenOnMenuItem.setIcon(R.drawable.ic_action_brightness_high);
		    	}
		    	else {
		    		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    		
		    		mKeepScreenOnMenuItem.setIcon(R.drawable.ic_action_brightness_medium);
		    	}
            }
            catch(Exception e) {
            	e.printStackTrace();
            }            
	    }
    }
    
    /**
     * The lock keeps the current orientation: landscape allows both landscape directions through
     * the sensor, and portrait is fixed.
     */
    private void setDisableScreenRotation(boolean disableScreenRotation) {
        if (mDisableScreenRotationMenuItem != null) {
        	if(disableScreenRotation) {
	            // Lock the screen in its current orientation
        		boolean nowIsLandscapeOrientation = 
        								Configuration.ORIENTATION_LANDSCAPE 
        									== getResources().getConfiguration().orientation;
        		getActivity().setRequestedOrientation(
        				(nowIsLandscapeOrientation
	        				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
	        				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
	            mDisableScreenRotationMenuItem
	            		.setIcon((nowIsLandscapeOrientation 
	            					? R.drawable.ic_action_screen_locked_to_landscape
	            					: R.drawable.ic_action_screen_locked_to_portrait));    		
	    	}
	    	else {
	    		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);   		
	            mDisableScreenRotationMenuItem.setIcon(R.drawable.ic_action_screen_rotation);    		
	    	}
	    }
    }

    private void setSongIsAddedToCollection(boolean songIsSaved) {
        if (mAddSongToCollection != null) {
	    	if(songIsSaved) {
	    		mAddSongToCollection.setIcon(R.drawable.ic_action_important);    		
	    	}
	    	else {
	    		mAddSongToCollection.setIcon(R.drawable.ic_action_not_important);    		
	    	}
        }
    }

	/**
	 * The request asks the server for the single song id. The pending flag makes onLoadFinished
	 * skip further downloads until a listener callback clears it.
	 */
	private void downloadSongBySongIdArtistId(int songId, int artistId) {
        setFragmentStatusLoading(true);
        Request updateRequest = 
        		ChordServerRequestFactory.getSongsByIds(new int[]{songId});
        mRequestManager = RestRequestManager.from(getActivity());
        mRequestManager.execute(updateRequest, mSongRequestListener);
        mStatusPendingResponse = true;
    }

    /**
     * Visibility changes are posted to the view's message queue, so this can be called from
     * request callbacks as well as the UI thread; the change posted last wins.
     */
    private void setFragmentStatusLoading(Boolean status) {
    	if(status) {
    		mProgressLayout.post(new Runnable() {
    		    @Override
    		    public void run() {
    		    	mProgressLayout.setVisibility(View.VISIBLE);            
    		    }
    		});
    	} 
    	else {
    		mProgressLayout.post(new Runnable() {
    		    @Override
    		    public void run() {
    		    	mProgressLayout.setVisibility(View.GONE);            
    		    }
    		});
    	}
    }

	/**
	 * The wide viewport and overview mode fit the page to the view's width at first, and built-in
	 * zoom stays on while its on-screen buttons are hidden.
	 */
	private void setupWebView(final WebView webView) {
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
	    webView.setWebViewClient(new WebViewClient()
	    {
	        @Override
	        public void onScaleChanged(WebView view, float oldScale, float newScale) {
	        	super.onScaleChanged(view, oldScale, newScale);
	            int scale = (int) Math.floor(newScale*100);
	            int orientation = mLayoutInflater.getContext().getResources().getConfiguration().orientation;
	    	    ContentValues song = new ContentValues();
	        	if(Configuration.ORIENTATION_PORTRAIT == orientation) {
	        		mSongDesc.setScalePort(scale);
	        		song.put("song_scale_port", scale);
	        	}
	        	else {
	        		mSongDesc.setScaleLand(scale);
	        		song.put("song_scale_land", scale);
	        	}
			    if(isCurrentSongSaved() && oldScale != newScale) {
			        ContentResolver cr = mLayoutInflater.getContext().getContentResolver();
			        cr.update(ChordsContract.Song.buildSongUri("" + mSongDesc.getId()), song,
			                null,
			                null);
			    }
	            Log.d(TAG, "SCALE = " + newScale);
	            mScale = newScale;
		        mMaxScrollPixelsValue = (int) Math.floor(mWebView.getContentHeight() * newScale - mWebView.getHeight());
		        mScrollStatusRun = false;
	        }
	    });	    
	    // setDisplayZoomControls only exists on Honeycomb and later; older versions hide the zoom
	    // buttons' container, which is reached through reflection.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new Runnable(){
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Hide the on-screen zoom controls, zooming itself stays enabled
					webView.getSettings().setDisplayZoomControls(false);							
				}
			}.run();
		}
		else {
		    try {
				ZoomButtonsController zoomButtonsController = (ZoomButtonsController) webView.getClass()
							.getMethod("getZoomButtonsController").invoke(webView);
				zoomButtonsController.getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * ChordParser splits the text into tokens flagged as chord or not. Chords are wrapped in a
     * span with the chord class, and every token is HTML-escaped before being joined into a
     * monospace, pre-formatted page.
     */
    private void displaySongText(SongDesc songDesc) {
        Log.v(TAG, "Song text = " + songDesc.getText());
        if (!TextUtils.isEmpty(songDesc.getText())) {
            List<Pair<String,Boolean>> parsedTokensList = ChordParser.Parse(songDesc.getText());
            String parsedSongText = "";
            for (Pair<String,Boolean> token : parsedTokensList) {
                if (token.second) {
                    parsedSongText += "<span class=\"chord\">";
                }
                // The server's text is escaped, so markup characters in it show as written.
                parsedSongText += TextUtils.htmlEncode(token.first);
                if (token.second) {
                    parsedSongText += "</span>";
                }
            }
            String chordHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><meta charset=\"utf-8\"><style type=\"text/css\">" +
                    "html, body {" +
                    "width: 100%;" +
                    "margin: 0 0;" +
                    "}" +
                    ".songtext {" +
                    "font-family: monaco,consolas,\"courier new\",monospace;" +
                    "font-size: 1.5em;" +
                    "font-family: monospace;" +
                    "min-height: 3em;" +
                    "padding: 1em;" +
                    "display: inline-block;" +
                    "white-space: pre;" +
                    "}" +
                    ".chord {" +
                    "color: #" + getResources().getString(R.color.soft_red).substring(3) + ";" +
                    "}" +
                    "</style>" +
                    "</head><body><div class=\"songtext\">" + parsedSongText + "</div></body></html>";
            Log.d(TAG, chordHtml);
            // URLEncoder writes spaces as "+", which data decoding would not turn back into
            // spaces, so they are restored. A literal plus sign is encoded as %2B and is not
            // affected.
            mWebView.loadData(
                    URLEncoder.encode(chordHtml).replaceAll("\\+", " "),
                    "text/html; charset=utf-8", "utf-8");
            // Song scale
            int scale;
            int orientation = mLayoutInflater.getContext().getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                scale = songDesc.getScalePort();
            } else {
                scale = songDesc.getScaleLand();
            }
            // Applies the stored zoom for the current orientation as a percentage; a stored 0
            // means none was recorded yet and falls back to 60.
            mWebView.setInitialScale((0 == scale) ? 60 : scale);
            mWebViewHasText = true;
        } else {
            mWebViewHasText = false;
        }
    }

    /**
     * Looks up the song's row by id and reports whether its saved column is non-zero. A null
     * description, a missing row or a failed query gives false.
     */
    public boolean isCurrentSongSaved() {
    	boolean retval = false;
		if(mSongDesc == null) {
			retval = false;
		}
	    else {
	    	Cursor cursor = null;
	        try {
		        cursor = getActivity().getContentResolver().query(
		        				ChordsContract.Song.buildSongUri("" + mSongDesc.getId()),
		        				ChordsContract.SongQuery.PROJECTION,
		                        null,
		                        null,
		                        null);
		        if(cursor == null || cursor.getCount() == 0) {
					retval = false;	        	
		        }
	        }
		    catch(Exception e) {
		        e.printStackTrace();
				retval = false;
		    }
	        if(cursor != null) {
				if(cursor.moveToFirst() && cursor.getInt(ChordsContract.SongQuery.SONG_SAVED) != 0) {
					retval = true;
				}
				cursor.close();
			}
	    }
	    return retval;
    }
	
	/**
	 * Returns the first row matching the artist id as an ArtistDesc, or null when there is none.
	 */
	private ArtistDesc getArtistById(int artistId) {
		ArtistDesc retval = null;
	    Context context = mLayoutInflater.getContext();
	    Cursor cursor = context.getContentResolver().query(
                ChordsContract.Artist.CONTENT_URI,
                ChordsContract.ArtistQuery.PROJECTION,
                ChordsContract.Artist.ARTIST_ID + "=?",
                new String[] { "" + artistId },
                null);
        if(cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();	        	
            retval = new ArtistDesc();
            retval.setId(cursor.getInt(ChordsContract.ArtistQuery.ARTIST_ID));
            retval.setName(cursor.getString(ChordsContract.ArtistQuery.ARTIST_NAME));
		}
        if(cursor != null) {
			cursor.close();
		}
        return retval;
	}
	
    /**
     * Converts the WebView zoom to a percentage, for example 1.5 to 150, and stores it for the
     * current orientation. It is written to the provider only when the song is saved.
     */
    private void saveSongScale() {
        int scale = (int) Math.floor(mWebView.getScale()*100);
        Log.d(TAG, "SCALE = " + scale);
        int orientation = mLayoutInflater.getContext().getResources().getConfiguration().orientation;
        ContentValues song = new ContentValues();
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            mSongDesc.setScalePort(scale);
            song.put("song_scale_port", scale);
        } else {
            mSongDesc.setScaleLand(scale);
            song.put("song_scale_land", scale);
        }
        if (isCurrentSongSaved()) {
            ContentResolver cr = mLayoutInflater.getContext().getContentResolver();
            cr.update(ChordsContract.Song.buildSongUri("" + mSongDesc.getId()),
                    song,
                    null,
                    null);
        }
    }
	
	@Override
	public void onResumeFragment() {
        // This flag is only ever switched off here.
        if(mJustCreatedFragment) {
            mJustCreatedFragment = false;
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	// Back from the info side flips to the song side and consumes the key. Back from the song
    	// side saves the zoom and returns false, so the key is passed on.
    	case KeyEvent.KEYCODE_BACK:
    		if(!songSideViewIsVisible()) {
    			flipInfoSongSide();
    			return true;
    		}
    		else {
    			saveSongScale();
    		}
    	}
    	return false;
	}
	
	/**
	 * Auto-scrolls the page. onPreExecute sets the running flag and the pause icon. The background
	 * loop then scrolls one pixel per step on the UI thread and sleeps between steps. It ends at
	 * the scroll limit or once the flag is cleared by pause, zoom change or saving state, and
	 * onPostExecute restores the play icon.
	 */
	private class AsyncScrollerTask extends AsyncTask<Void, Void, Void>  {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mScrollStatusRun = true;
			try {
				mStartPauseButton.setImageResource(R.drawable.ic_action_pause);
			}
			catch(Exception e){}
			// WebView sizes are read on the UI thread only: here and after each scroll step.
			mMaxScrollPixelsValue = (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale() - mWebView.getHeight());
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mScrollStatusRun = false;
			try {
				mStartPauseButton.setImageResource(R.drawable.ic_action_play);
			}
			catch(Exception e){}
		}
	
		@Override
		protected Void doInBackground(Void... params) {
			if(mWebView != null) {
                try {
			        if(mWebViewHasText) {
						// The flag and the limit are read on each pass, so a pause or a new zoom
						// takes effect on the next step.
						while (mWebView.getScrollY() < mMaxScrollPixelsValue && mScrollStatusRun) {
							Log.d(TAG, mWebView.getScrollY() + " < " + mMaxScrollPixelsValue);
							getActivity().runOnUiThread(new Runnable() {
			
								@Override
								public void run() {
			                        try {
									mWebView.scrollBy(0, 1);
									mMaxScrollPixelsValue = (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale() - mWebView.getHeight());
			                        }
			                        catch(Exception e) {
			                            e.printStackTrace();
			                        }
								}
			
							});
							// Integer division: a denominator of 3 gives 33 ms between steps.
							Thread.sleep(DEFAULT_SCROLL_DELAY / mScrollDelayDenominator);
						}
			        }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
			}
			return null;
		}
	
	}

	/**
	 * Lowers the speed down to no less than 1 and shows the value, for example "2x", for one
	 * second before hiding it again.
	 */
	@OnClick(R.id.decreaseScrollSpeed) public void onClickDecreaseScrollSpeedButton(View v) {
		if(mScrollDelayDenominator > MIN_SCROLL_DELAY_DENOMINATOR) {
			mScrollDelayDenominator--;
		}
		mSpeedTextView.setText(mScrollDelayDenominator + "x");
		mSpeedTextView.setVisibility(View.VISIBLE);
		mSpeedTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
                try {
			        mSpeedTextView.setVisibility(View.GONE);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
			}
		}, 1000);
	}

	/**
	 * Raises the speed up to no more than 10 and shows the value for one second.
	 */
	@OnClick(R.id.increaseScrollSpeed) public void onClickIncreaseScrollSpeedButton(View v) {
		if(mScrollDelayDenominator < MAX_SCROLL_DELAY_DENOMINATOR) {
			mScrollDelayDenominator++;
		}
		mSpeedTextView.setText(mScrollDelayDenominator + "x");
		mSpeedTextView.setVisibility(View.VISIBLE);
		mSpeedTextView.postDelayed(new Runnable() {
			@Override
			public void run() {
                try {
			        mSpeedTextView.setVisibility(View.GONE);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
			}
		}, 1000);
	}

	@OnClick(R.id.playPauseButton) public void onClickPlayPauseButton(View v) {
		// A flag restored after recreation has no task behind it; the tap then starts one.
		if(!mScrollStatusRun || mScrollerTask == null) {
			// A finished task cannot be run again, so a new one is made. A task that was created
			// but not yet started is executed as it is. A task still running with its flag cleared
			// is left alone until its loop exits.
			if(mScrollerTask == null || AsyncTask.Status.FINISHED == mScrollerTask.getStatus()) {
				mScrollerTask = new AsyncScrollerTask();
				mScrollerTask.execute();
			}
			else if(AsyncTask.Status.PENDING == mScrollerTask.getStatus()) {
				mScrollerTask.execute();
			}
		}
		else {
			// Clearing the flag makes the running loop exit after its current step.
			mScrollStatusRun = false;
		}
	}

	/**
	 * Both the info button and the song button flip to the other side.
	 */
	@OnClick({R.id.flipInfo, R.id.flipSong}) public void onClickInfoButton(View v) {
		flipInfoSongSide();
	}

	
	/**
	 * Opens the purchase screen from the favorites-limit dialog; FLAG_ACTIVITY_CLEAR_TOP brings an
	 * existing purchase activity forward instead of stacking a new one. The request code is not
	 * checked.
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		Intent intent = new Intent(getActivity(), PurchaseActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Cancelling the dialog leaves the song unsaved and does nothing else.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}
    
}
