/*
 * Shows a list of songs read from the content provider: either all songs of one artist or a given
 * set of song ids, with an optional refresh of an artist's songs from a server. onCreate takes its
 * settings from saved state or from the arguments. onActivityCreated builds the adapter and calls
 * showData, which starts the loader for the request type and can also start a download through
 * RestRequestManager. The request listener writes downloaded rows to the provider on a background
 * thread, skipping songs already marked saved. mStatusPendingResponse and
 * mStatusMenuItemRefreshState are shared by the download callbacks and the loader callbacks to
 * decide when the progress layout hides. Tapping a row builds a SongDesc and hands it to the host
 * activity.
 */
package com.branetor.chordsbook.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.activities.NavigationDrawerSinglePaneActivity;
import com.branetor.chordsbook.models.RestRequestManager;
import com.branetor.chordsbook.models.SongDesc;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.services.ChordServerRequestFactory;
import com.branetor.chordsbook.utils.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The host activity must implement OnItemSelectedListener, which onAttach checks. onResumeFragment
 * belongs to the drawer activity's callback interface and is also called from this fragment's own
 * onResume.
 */
public class SongListFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks<Cursor>, NavigationDrawerSinglePaneActivity.FragmentCallbacks{
	
	public static final String TAG = SongListFragment.class.getSimpleName();
	
	//states
    private static final String STATE_LIST_POSITION = "listPositionState";
    /**
     * Keys for the saved-instance bundle. Some share their string with the matching EXTRA_ key,
     * which causes no clash because saved state and arguments are separate bundles.
     */
    private static final String STATE_PENDING = "statePending";
    private static final String STATE_TITLE = "title";
    private static final String STATE_REQUEST_TYPE = "RequestType";
    private static final String STATE_ARTIST_ID = "artistId";
    private static final String STATE_SONG_IDS = "SongIds";
    private static final String STATE_SHOW_ARTIST_NAMES = "showArtistNames";
    private static final String STATE_EMPTY_LIST_MSG = "emptyListMsg";
    private static final String STATE_HAS_OPTION_MENU = "hasOptionMenu";
    
    //input args
    public static final String EXTRA_REQUEST_TYPE = "RequestType";
    /**
     * Argument keys read in onCreate. The request type decides which of the two id keys is read at
     * all.
     */
    public static final String EXTRA_ARTIST_ID = "ArtistId";
    public static final String EXTRA_SONG_IDS = "SongIds";
    public static final String EXTRA_EMPTY_LIST_MSG = "emptyListMsg";
    public static final String EXTRA_DOWNLOAD_FROM_INET = "downloadFromInet";
    public static final String EXTRA_HAS_OPTION_MENU = "hasOptionMenu";
    public static final String EXTRA_SHOW_ARTIST_NAMES = "showArtistNames";
    public static final String EXTRA_TITLE = "title";	

    //loaders
    private static final int LOADER_SONG_LIST_BY_ARTIST_ID = 0;
    /**
     * Loader ids given to initLoader. onCreateLoader switches on them and throws for any other id.
     */
    private static final int LOADER_SONG_LIST_BY_SONG_IDS = 1;
    
    /**
     * Only matters if set before onActivityCreated calls showData. onCreate overwrites it from the
     * arguments when there are arguments and no saved state.
     */
    public void setDownloadFromInetFlag(boolean downloadFromInetFlag) {
		mDownloadFromInet = downloadFromInetFlag;
	}
	
	/**
	 * Kept from onCreateView so the request listener can reach a Context for toasts and the
	 * content resolver. The success path checks it for null before writing songs.
	 */
	private LayoutInflater mLayoutInflater = null;

	/**
	 * Set in onAttach and cleared in onDetach, so row taps reach the activity only while the
	 * fragment is attached.
	 */
	private OnItemSelectedListener mSongSelectedListener = null;
	
	private View mFragmentView = null;

	private ListView mListView = null;
	private SimpleCursorAdapter mSongListAdapter = null;
	/**
	 * Toggled only through setFragmentStatusLoading; stays null until onCreateView runs.
	 */
	private View mProgressLayout ;
	
	/**
	 * Obtained from RestRequestManager.from each time a download is started or reattached.
	 */
	private RestRequestManager mRequestManager;

    /**
     * True from the moment a download is executed until a listener callback ends it. It is saved
     * across recreation so onActivityCreated can reattach the listener, and onLoadFinished reads
     * it to decide whether an empty cursor is shown.
     */
    private boolean mStatusPendingResponse = false;
    /**
     * Set when refresh is chosen from the menu. While it is true, the loader callbacks leave the
     * progress layout alone, so only the end of the download hides it.
     */
    private boolean mStatusMenuItemRefreshState = false;
    /**
     * Makes the first onResumeFragment do nothing, because onActivityCreated has just loaded the
     * data. Later resumes reload.
     */
    private boolean mJustCreatedFragment = true;
    private boolean mHasOptionMenu = false;
    private boolean mShowArtistNames = false;
    /**
     * Shown in the list's empty view only when it is not empty.
     */
    private String mEmptyListMsg = "";
    
    /**
     * Selects which loader showData starts; REQUEST_UNKNOWN falls to the default branch and loads
     * nothing.
     */
    public enum RequestType{
    	REQUEST_UNKNOWN,
    	REQUEST_BY_ARTIST_ID,
    	REQUEST_BY_SONG_IDS
    }

    private RequestType mRequestType = RequestType.REQUEST_UNKNOWN;
    private int mArtistId = -1;
    /**
     * Used only with REQUEST_BY_SONG_IDS. The {-1} default stays when that type is not chosen.
     */
    private int[] mSongIds = {-1};
    private boolean mDownloadFromInet = false;
    private String mTitle = "";
    
    /**
     * Called with a SongDesc filled from every column of the tapped row.
     */
    public interface OnItemSelectedListener {
        void OnSongItemSelected(SongDesc song);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // Saved state takes priority over arguments; mDownloadFromInet is not saved, so after
        // recreation it keeps its default of false.
        if(null != savedInstanceState){
        	mStatusPendingResponse = savedInstanceState.getBoolean(STATE_PENDING, false);
        	mTitle = savedInstanceState.getString(STATE_TITLE);
        	mRequestType = (RequestType)savedInstanceState.getSerializable(STATE_REQUEST_TYPE);
        	if(RequestType.REQUEST_BY_ARTIST_ID == mRequestType){
        		mArtistId = savedInstanceState.getInt(STATE_ARTIST_ID);;
        	}else if(RequestType.REQUEST_BY_SONG_IDS == mRequestType){
        		mSongIds = savedInstanceState.getIntArray(STATE_SONG_IDS);
        	}
        	mShowArtistNames = savedInstanceState.getBoolean(STATE_SHOW_ARTIST_NAMES, false);
        	mEmptyListMsg = savedInstanceState.getString(STATE_EMPTY_LIST_MSG); 
        	mHasOptionMenu = savedInstanceState.getBoolean(STATE_HAS_OPTION_MENU, false);
        	
        }else if(null != args 
        	){
        	mDownloadFromInet = args.getBoolean(EXTRA_DOWNLOAD_FROM_INET, false);
            mTitle = args.getString(EXTRA_TITLE);
        	mHasOptionMenu = args.getBoolean(EXTRA_HAS_OPTION_MENU, false);;
        	mShowArtistNames = args.getBoolean(EXTRA_SHOW_ARTIST_NAMES, false);
        	
          	// The id read next depends on this type. The other id keeps its field default (-1 or
          	// {-1}).
          	mRequestType = (RequestType)args.getSerializable(EXTRA_REQUEST_TYPE);
          	if(RequestType.REQUEST_BY_ARTIST_ID == mRequestType){
          		mArtistId = args.getInt(EXTRA_ARTIST_ID);
          	}else if(RequestType.REQUEST_BY_SONG_IDS == mRequestType){
          		mSongIds = args.getIntArray(EXTRA_SONG_IDS);
          	}
          	
          	mEmptyListMsg = args.getString(EXTRA_EMPTY_LIST_MSG);         
        }
        
       
        // Runs on both paths, so a restored fragment keeps its options menu.
        setHasOptionsMenu(mHasOptionMenu);        
    }


	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 
		 mLayoutInflater = inflater;
		 
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 mFragmentView = inflater.inflate(
		    		 R.layout.fragment_song_list, container, false);
		 
		 mProgressLayout = mFragmentView.findViewById(R.id.progressLayout);
		 
		 // The layout must contain a ListView with id android.R.id.list, as ListFragment expects.
		 mListView = (ListView)mFragmentView.findViewById(android.R.id.list);
		 return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Setting a click listener for the items.
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view,
	                    int position, long id) {

	                // The adapter's item is its cursor moved to this row, so the column reads
	                // below all refer to the tapped song.
	                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
	                assert(cursor != null);
	                SongDesc song = new SongDesc();
	                song.setId(cursor.getInt(ChordsContract.SongWithArtistQuery.SONG_ID));
	                song.setSourceId(cursor.getInt(ChordsContract.SongWithArtistQuery.SOURCE_ID));
	                song.setArtistId(cursor.getInt(ChordsContract.SongWithArtistQuery.ARTIST_ID));
	                song.setName(cursor.getString(ChordsContract.SongWithArtistQuery.SONG_NAME));
	                song.setText(cursor.getString(ChordsContract.SongWithArtistQuery.SONG_TEXT));
	                song.setLang(cursor.getString(ChordsContract.SongWithArtistQuery.SONG_LANG));
	                song.setHash(cursor.getString(ChordsContract.SongWithArtistQuery.SONG_HASH));
	                song.setSavedState(cursor.getInt(ChordsContract.SongWithArtistQuery.SONG_SAVED));
	                song.setModifiedTime(cursor.getString(ChordsContract.SongWithArtistQuery.SONG_MODIFIED_TIME));
	                // This listener is set only between onAttach and onDetach.
	                mSongSelectedListener.OnSongItemSelected(song);
	            }

	        });
	       
	        // Creates a new adapter for the list.
	        if(null == mSongListAdapter){
	        	// Created once and kept across view recreation. It starts with no cursor and
	        	// receives one in onLoadFinished. The four column names must be present in
	        	// SongWithArtistQuery.PROJECTION for the adapter to find them.
	        	mSongListAdapter = new SimpleCursorAdapter(getActivity(), 
	        			R.layout.item_song, null, 
	        			new String[]{
	        			"song_name",
	        			"artist_name",
	        			"song_lang",
	        			"song_saved"
	        		},
	        		new int[]{
	        			R.id.songName,
	        			R.id.artistName,
	        			R.id.songLang,
	        			R.id.songFavIcon
	        		}, 0);
	            // The binder takes over filling the saved-flag icon and the language view, and
	            // sets the artist name's visibility.
	            mSongListAdapter.setViewBinder(new SongViewBinder());
	        }
	        // Setting the adapter to the listView.
	        mListView.setAdapter(mSongListAdapter);
	        
	        if(!TextUtils.isEmpty(mTitle)){
	        	getActivity().setTitle(mTitle);
	        }
	        
	        if(!TextUtils.isEmpty(mEmptyListMsg)){
	        	// The list's empty view is cast to TextView, so the layout's empty view must be
	        	// one.
	        	TextView emptyMsg = (TextView)mListView.getEmptyView();
	        	emptyMsg.setText(mEmptyListMsg);
	        }
	        
	        // A download survived a configuration change, so the loading state is shown, this
	        // fragment listens for that download's answer, and showData reads from the database
	        // without issuing a second request.
	        if (mStatusPendingResponse) {
	            setFragmentStatusLoading(true);
	            //a download is already pending, don't start another one
	            mDownloadFromInet = false;
	            mRequestManager = RestRequestManager.from(getActivity());
	            // Only listens for the request built from mArtistId; no new request is executed
	            // here.
	            mRequestManager.addRequestListener(mRequestListener, ChordServerRequestFactory.getSongsByArtistId(mArtistId));
	        }
	        
	        // Starts the loader for the request type. It downloads only if the arguments asked for
	        // it and no download was already pending.
	        showData(mDownloadFromInet);
	        
	        if (savedInstanceState != null) {
	            // Restore last scroll position.
	        	final int position = savedInstanceState.getInt(STATE_LIST_POSITION);
	        	// Posted so the selection runs after this callback returns, once the list has the
	        	// adapter set above.
	        	mListView.post(new Runnable() {

	                @Override
	                public void run() {
	                	mListView.setSelectionFromTop(position, 0);
	                }
	            });
	        }
	    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int position = 0;
    	// With no view created, mListView is null and position 0 is saved.
    	if(null != mListView) position = mListView.getFirstVisiblePosition();
        outState.putInt(STATE_LIST_POSITION, position);        
        outState.putBoolean(STATE_PENDING, mStatusPendingResponse);
        outState.putString(STATE_TITLE, mTitle);
        outState.putSerializable(STATE_REQUEST_TYPE, mRequestType);
        // Both ids are saved whatever the type; onCreate restores only the one that matches the
        // saved type.
        outState.putInt(STATE_ARTIST_ID, mArtistId);
        outState.putIntArray(STATE_SONG_IDS, mSongIds);
        outState.putBoolean(STATE_SHOW_ARTIST_NAMES, mShowArtistNames);
        outState.putString(STATE_EMPTY_LIST_MSG, mEmptyListMsg);	
        outState.putBoolean(STATE_HAS_OPTION_MENU, mHasOptionMenu);
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Failing early here keeps row taps from hitting a listener of the wrong type later.
	    if(!(activity instanceof OnItemSelectedListener)){
	        throw new ClassCastException(activity.toString()
	                + " must implement SongListFragment.OnItemSelectedListener");
	    }
	    mSongSelectedListener = (OnItemSelectedListener)activity;
	}
	@Override
	public void onDetach() {
		super.onDetach();
	    mSongSelectedListener = null;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added earlier by other contributors before inflating this list's own menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.song_list, menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        	case R.id.action_song_list_refresh:
        		// Set before the pending check, so loader callbacks stop hiding the progress
        		// layout. Only the request listener's callbacks reset it.
        		mStatusMenuItemRefreshState = true;
                if (mStatusPendingResponse) {
                    Toast.makeText(mLayoutInflater.getContext(),
                    		R.string.action_msg_refresh_already_pending,
                            Toast.LENGTH_SHORT).show();
                } else {
                	// For REQUEST_BY_SONG_IDS, showSongsWithIds does not read the flag, so this
                	// only reloads from the database.
                	showData(true);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	public boolean getDownloadFromInetFlag() {
		return mDownloadFromInet;
	}
	public int getArtistId() {
		return mArtistId;
	}

	public void setArtistId(int artistId) {
		this.mArtistId = artistId;
	}

	public int[] getSongIds() {
		return mSongIds;
	}

	public void setSongIds(int[] songIds) {
		this.mSongIds = songIds;
	}

	public RequestType getRequestType() {
		return mRequestType;
	}

	public void setRequestType(RequestType requestType) {
		this.mRequestType = requestType;
	}

	/**
	 * Dispatches on mRequestType and passes downloadFromInet through. With REQUEST_UNKNOWN nothing
	 * is loaded.
	 */
	private void showData(boolean downloadFromInet){
		assert (null != mRequestType && RequestType.REQUEST_UNKNOWN != mRequestType) : "request type doesn't specified";
		switch(mRequestType){
    	case REQUEST_BY_ARTIST_ID:
    		showSongsByArtistId(this.mArtistId, downloadFromInet);
    		break;
    	case REQUEST_BY_SONG_IDS:
    		showSongsWithIds(this.mSongIds, downloadFromInet);
    		break;
		default:
			break;
    	}
	}
	/**
	 * Shows progress, executes the server request with mRequestListener as its callback, and marks
	 * a response as pending. onSaveInstanceState keeps that mark so a recreated fragment can
	 * reattach.
	 */
	public void downloadSongsByArtistId(int artistId){
		setFragmentStatusLoading(true);
		Request updateRequest = ChordServerRequestFactory.getSongsByArtistId(artistId);	
    	mRequestManager = RestRequestManager.from(getActivity());
    	mRequestManager.execute(updateRequest,  mRequestListener);
    	mStatusPendingResponse = true;
	}
	/**
	 * initLoader reuses an existing loader with the same id and ignores the new args. The artist
	 * id used for the query is therefore the one from the first call in this LoaderManager.
	 */
	public void showSongsByArtistId(int artistId, boolean downloadFromInet){
		mArtistId = artistId;
        if(downloadFromInet){
        	downloadSongsByArtistId(mArtistId);
        }
        Bundle args = new Bundle();
        args.putInt("artist_id", mArtistId);
        getLoaderManager().initLoader(LOADER_SONG_LIST_BY_ARTIST_ID, args, this);
	}
	public void showSongsWithIds(int[] songIds, boolean downloadFromInet){
		mSongIds = songIds;
		// An empty array starts no loader, so the adapter keeps whatever cursor it already has, or
		// none.
		if(0 == mSongIds.length) return;
        Bundle args = new Bundle();
        args.putIntArray("song_id", mSongIds);
        getLoaderManager().initLoader(LOADER_SONG_LIST_BY_SONG_IDS, args, this);
	}
	/**
	 * A null layout, as before onCreateView, only logs. Otherwise the visibility change is posted
	 * to the view's queue rather than applied at once.
	 */
	private void setFragmentStatusLoading(Boolean status) {
		if(null == mProgressLayout){
			Log.e(TAG, "null == mProgressBar");
		}else{
			if(status){
			mProgressLayout.post(new Runnable() {					
				@Override
				public void run() {
				 	mProgressLayout.setVisibility(View.VISIBLE);
				}
			});
		}else{
			 mProgressLayout.post(new Runnable() {					
					@Override
					public void run() {
					 	mProgressLayout.setVisibility(View.GONE);
					}
				});
		}
		}
	}

	  /**
	   * Returning true tells SimpleCursorAdapter the view is fully bound. Returning false lets it
	   * apply its default text binding, as for the song name and, after its visibility is set, the
	   * artist name.
	   */
	  private class SongViewBinder implements SimpleCursorAdapter.ViewBinder {
	        @Override
	        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	            switch(view.getId()) {
	                case R.id.songFavIcon:{
	                	// Only a saved value of 1 shows the icon.
	                	int isSaved = cursor.getInt(ChordsContract.SongWithArtistQuery.SONG_SAVED);
	                	if(1 != isSaved){
	                		view.setVisibility(View.GONE);
	                	}else{
	                		view.setVisibility(View.VISIBLE);
	                	}
	                    return true;
	                }
	                case R.id.songLang: {
	                	String songLang = cursor.getString(ChordsContract.SongWithArtistQuery.SONG_LANG);
	                	// The language "unknown", in any letter case, is shown as blank.
	                	if(songLang.equalsIgnoreCase("unknown")){
	                		songLang = "";
	                	}
	                    ((TextView)view).setText(songLang);
	                    return true;
	                }
	                case R.id.artistName: {
	                	// the adapter still binds the artist name text
	                	view.setVisibility(mShowArtistNames ? View.VISIBLE : View.GONE);
	                    return false;
	                }
	            }
	            return false;
	        }
	    }

	
	  /**
	   * Callbacks for the server request. Each ending path clears the pending and refresh flags
	   * and hides progress. On success with songs to store, this happens only after the rows are
	   * written.
	   */
	  RequestManager.RequestListener mRequestListener = new RequestManager.RequestListener() {

	        @Override 
	        public void onRequestFinished(Request request, Bundle resultData) {
	            if (resultData == null || resultData.isEmpty()) {	            	
	                mStatusMenuItemRefreshState = false;
	                mStatusPendingResponse = false;
	                setFragmentStatusLoading(false);
	            } else {
		                // The downloaded songs arrive as ContentValues under the "songList" key.
		                final ArrayList<ContentValues> songArrayList = resultData.getParcelableArrayList("songList");
		               
		                //save only non-saved songs info to the db
		                if(null != mLayoutInflater && null != songArrayList && songArrayList.size() > 0){
		                	final Context context = mLayoutInflater.getContext();
			                // Holds the song id and artist id of each song already marked saved,
			                // collected from the query below.
			                ArrayList<Pair<Integer, /*id*/Integer/*artist id*/>> savedSongArtistIdPairList = 
			            		   new ArrayList<Pair<Integer, Integer>>();
			               // Reads only songs with song_saved=1, as pairs of song id and artist id like
			               // the pair built below.
			               Cursor cursor = context.getContentResolver().query(ChordsContract.Song.CONTENT_URI,
			                       ChordsContract.SongQuery.PROJECTION, 
			                       ChordsContract.Song.SAVED_SELECTION, 
			                       null, null);
			               if(cursor != null){
			            	   // An empty cursor is after last once moved to first, so the loop
			            	   // body then never runs.
			            	   cursor.moveToFirst();
			            	   while (!cursor.isAfterLast()) {
			            		   Pair<Integer, Integer> songArtistIds = new Pair<Integer, Integer>(
			            				   cursor.getInt(ChordsContract.SongQuery.SONG_ID),
			            				   cursor.getInt(ChordsContract.SongQuery.ARTIST_ID));			            		   
			            		   savedSongArtistIdPairList.add(songArtistIds);
			            		   cursor.moveToNext();
			            	   }
			            	   cursor.close();
			               }
			               Iterator<ContentValues> itr = songArrayList.iterator();
				           while( itr.hasNext() ){
				        	   final ContentValues song = itr.next();
				        	   // Every downloaded row gets the provider's insert-or-replace flag
				        	   // before saved songs are filtered out.
				        	   song.put(ChordsProvider.INSERT_OR_REPLACE_BOOL, true);
				        	   Pair<Integer, Integer> checkSongArtistIds = new Pair<Integer, Integer>(
			            				   song.getAsInteger("song_id"),
			            				   song.getAsInteger("artist_id"));
				        	   // Pair.equals compares both members. A saved song (12, 3) therefore
				        	   // drops a downloaded (12, 3) but keeps (12, 4).
				        	   if(-1 != savedSongArtistIdPairList.indexOf(checkSongArtistIds)){
				        		   // Removing through the iterator is what allows deleting from
				        		   // the list while walking it.
				        		   itr.remove();
					           }
				           }
				           
				           // If every downloaded song was already saved, this array is empty and
				           // bulkInsert gets no rows.
				           final ContentValues[] songsValues = songArrayList.toArray(new ContentValues[songArrayList.size()]);
				           // The insert runs off the UI thread. A failure is only printed, and
				           // onPostExecute still clears the flags and hides progress.
				           AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>(){
		                        @Override
		                        protected Void doInBackground(Void... unused) {
		                        	try {
		                        		context.getContentResolver().bulkInsert(ChordsContract.Song.CONTENT_URI , songsValues);
									} catch (Exception e) {
										e.printStackTrace();
									}
		                        	return null;
		                        }

		                        @Override
		                        protected void onPostExecute(Void unused) {
		                        	// The flags are cleared on the UI thread once the rows are
		                        	// stored, and the progress layout is hidden even when the
		                        	// loader reloaded before that.
		                        	mStatusMenuItemRefreshState = false;
		                        	mStatusPendingResponse = false;
		                        	mDownloadFromInet = false;
		                        	setFragmentStatusLoading(false);
		                        }
		                    };
		                    asyncTask.execute();
		                	
		                }
		                else {
		                	// Nothing to store, so the download ends here.
		                	mStatusMenuItemRefreshState = false;
		                	mStatusPendingResponse = false;
		                	setFragmentStatusLoading(false);
		                }
	            }
	        }

	        // Uses the inflater's context, the same one the success path uses for its content
	        // resolver.
	        void showError(){
        		Context context = mLayoutInflater.getContext();	        		
        			Toast toast = Toast.makeText(context, R.string.error_cant_load_data, Toast.LENGTH_SHORT);
        			toast.show();	        		        		
	        }
	        @Override
	        public void onRequestDataError(Request request) {
	        	// The data, custom and connection error callbacks all end the download the same
	        	// way and then show a toast.
	        	mStatusMenuItemRefreshState = false;
	            mStatusPendingResponse = false;
	            setFragmentStatusLoading(false);
	            showError();
	        }

	        @Override
	        public void onRequestCustomError(Request request, Bundle resultData) {
	        	mStatusMenuItemRefreshState = false;
	            mStatusPendingResponse = false;
	            setFragmentStatusLoading(false);
	            showError();
	        }

	        @Override
	        public void onRequestConnectionError(Request request, int statusCode) {
	        	mStatusMenuItemRefreshState = false;
	            mStatusPendingResponse = false;
	            setFragmentStatusLoading(false);
	            showError();
	        }
	    };
	    
		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg) {
			CursorLoader cursorLoader;
			switch (loaderId) {
	        case LOADER_SONG_LIST_BY_ARTIST_ID:
	         	// A missing artist id yields -1.
	         	int artistId = arg.getInt("artist_id", -1);
	         	assert(-1 != artistId);
	        	cursorLoader = new CursorLoader(getActivity(), 
	        			ChordsContract.Song.buildSongsOfArtistWithArtistUri(artistId+""), 
	        			ChordsContract.SongWithArtistQuery.PROJECTION, 
	                    null, null, null);
	            break;
	        case LOADER_SONG_LIST_BY_SONG_IDS:
	        	int [] songIds = arg.getIntArray("song_id");
	        	// Traced with {5, 2}: sorted to {2, 5}, toString gives "[2, 5]", and splitting on
	        	// brackets gives {"", "2, 5"}. Element 1 is split on ", " to give {"2", "5"}.
	        	Arrays.sort(songIds);
	        	// "[1, 2, 3]" -> {"1", "2", "3"}
	        	String songIdsStr[] = Arrays.toString(songIds).split("[\\[\\]]")[1].split(", ");
	        	// makePlaceholders gets the id count, and the id strings are bound as selection
	        	// args, one per placeholder. No sort order is passed.
	        	cursorLoader = new CursorLoader(getActivity(), 
	        			ChordsContract.Song.buildWithArtistUri(), 
	        			ChordsContract.SongWithArtistQuery.PROJECTION,	        			
	        			"song_id IN(" + SelectionBuilder.makePlaceholders(songIdsStr.length)+")", 
	        			songIdsStr, 
	        			null);
	        	break;
        	default:
	            throw new UnsupportedOperationException("Unknown loader id: " + loaderId);
			}
			return cursorLoader;
		}
		@Override
	    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// An empty cursor is not swapped in while a download is pending, so the adapter keeps
			// showing its previous rows and the progress layout stays as it is.
			if(0 != cursor.getCount() || !mStatusPendingResponse){
				mSongListAdapter.swapCursor(cursor);
				// During a menu refresh the progress stays visible until the download callback
				// hides it.
				if(!mStatusMenuItemRefreshState){
					setFragmentStatusLoading(false);
	            }
			}
	        
	    }
		@Override
	    public void onLoaderReset(Loader<Cursor> loader) {
	        // Drops the adapter's cursor so the list no longer reads from the cursor being
	        // released.
	        mSongListAdapter.swapCursor(null);
	        if(!mStatusMenuItemRefreshState){
				setFragmentStatusLoading(false);
            }
	    }
		@Override
		public void onResume() {
			super.onResume();
			onResumeFragment();
		}
		@Override
		public void onResumeFragment() {
			// The first resume follows onActivityCreated, which already called showData.
			if(mJustCreatedFragment){
				mJustCreatedFragment = false;
			}else{
				if(!TextUtils.isEmpty(mTitle)){
					getActivity().setTitle(mTitle);
				}
				// Calling initLoader again reconnects to the existing loader for this id rather
				// than building a new one.
				showData(false);
			}			
		}
    
		
}
