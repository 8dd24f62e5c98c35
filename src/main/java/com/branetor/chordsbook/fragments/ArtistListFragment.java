/*
 * Shows a searchable, sectioned list of artists read from the content provider, optionally limited
 * to a set of artist ids, and can refresh that table from a server. A CursorLoader feeds
 * onLoadFinished, which either fills the adapter or starts refreshData. It starts refreshData when
 * downloading is enabled and the table is empty or the first download is not yet recorded. The
 * server reply reaches mRequestListener, which rewrites the artist table in a background task
 * shown through ProgressAsyncTaskDialogFragment. mStatusPendingResponse links these steps: it
 * drives the progress bar, blocks a second refresh, survives recreation and decides whether
 * onResume registers the listener again.
 */
package com.branetor.chordsbook.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.foound.widget.AmazingListView;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.activities.NavigationDrawerSinglePaneActivity;
import com.branetor.chordsbook.adapters.SectionArtistListAdapter;
import com.branetor.chordsbook.models.AppSettings;
import com.branetor.chordsbook.models.ArtistDesc;
import com.branetor.chordsbook.models.RestRequestManager;
import com.branetor.chordsbook.providers.ChordsContract;
import com.branetor.chordsbook.providers.ChordsProvider;
import com.branetor.chordsbook.services.ChordServerRequestFactory;
import com.branetor.chordsbook.utils.SelectionBuilder;

import java.util.ArrayList;
import java.util.Arrays;

public class ArtistListFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, NavigationDrawerSinglePaneActivity.FragmentCallbacks
{
	public static final String TAG = ArtistListFragment.class.getSimpleName();
	/**
	 * Keys of values saved in onSaveInstanceState and read back in onActivityCreated.
	 */
	private static final String STATE_PENDING = "statePending";
	private static final String STATE_EMPTY_LIST_MSG = "emptyListMsg";
	private static final String STATE_FILTER_STRING = "stateFilterString";
	private static final String STATE_LIST_POSITION = "listPositionState";

	/**
	 * Argument keys read in onCreate; EXTRA_DOWNLOAD_FROM_INET defaults to false and
	 * EXTRA_SHOW_PINNED_HEADER to true when absent.
	 */
	public static final String EXTRA_DOWNLOAD_FROM_INET = "downloadFromInet";
	public static final String EXTRA_EMPTY_LIST_MSG = "emptyListMsg";
	public static final String EXTRA_ARTIST_IDS = "ArtistIds";
	public static final String EXTRA_HAS_OPTION_MENU = "hasOptionMenu";
	public static final String EXTRA_SHOW_PINNED_HEADER = "showPinnedHeader";
	public static final String EXTRA_TITLE = "title";
	
	
	/**
	 * The host activity must implement this; onAttach throws ClassCastException otherwise, and
	 * each list click passes the adapter item at the clicked position.
	 */
	public  interface OnItemSelectedListener
	{
		public void OnArtistItemSelected(ArtistDesc artistDesc);
	}
	
	/**
	 * Null loads every artist, a non-empty array restricts the query to those ids, and an empty
	 * array starts no loader at all.
	 */
	private int[]					mArtistIdArray;
	private RestRequestManager mRequestManager;
	private LayoutInflater		mLayoutInflater = null;
	private View					mFragmentView = null;
	private ProgressBar			mProgressBar = null;
	private AmazingListView		mListView = null;
	private SearchView			mSearchItemView = null;
	private ProgressDialog		mDialogLoadToDb = null;
	private SectionArtistListAdapter	mArtistListAdapter = null;
	private ArrayList<ArtistDesc>		mArtistList = null;
	private boolean				mHasOptionMenu = false;
	private OnItemSelectedListener	mArtistSelectedListener = null;
	private boolean				mDownloadFromInet = false;
	/**
	 * True from refreshData until the listener reports a result or an error; it is saved across
	 * recreation so the progress bar and the listener can be restored.
	 */
	private boolean				mStatusPendingResponse = false;
	private boolean				mShowPinnedHeader = true;
	/**
	 * Set while the background task rewrites the artist table, so a load finishing in the meantime
	 * does not start another download.
	 */
	private boolean            mSavingArtistsToDb = false;
	/**
	 * Current search text, applied again to the adapter whenever new data loads and to the
	 * SearchView when the menu is rebuilt.
	 */
	private String					mFilterText = "";
	private String					mEmptyListMsg = "";
	private String					mTitle = "";
	
	private static final int LOADER_ARTIST_LIST = 0;

	
	/**
	 * Shows a non-cancelable progress dialog bound to asyncTask, with maxProgress as the bar's
	 * maximum. Any fragment already tagged "dialog" is removed in the same transaction. Exceptions
	 * are only logged, so the caller's task still runs without a dialog.
	 */
	private void showProgressDialog(ProgressAsyncTaskDialogFragment.WorkerAsyncTask<?, ?> asyncTask, int maxProgress)
	{
		Log.d(TAG, "showProgressDialog");
		
		try
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			// Create and show the dialog.
	    	FragmentTransaction ft = fm.beginTransaction();
	    	Fragment prev = fm.findFragmentByTag("dialog");
	    	if (null != prev)
	    	{
	    		ft.remove(prev);
	    	}
	    	ft.addToBackStack(null);
	    	ProgressAsyncTaskDialogFragment newFragment = ProgressAsyncTaskDialogFragment.newInstance(asyncTask);
	    
	    	Bundle args = new Bundle();
	    	args.putString(ProgressAsyncTaskDialogFragment.EXTRA_TITLE, getResources().getString(R.string.msg_saving_artists_to_phone));
	  	args.putInt(ProgressAsyncTaskDialogFragment.EXTRA_MAX_PROGRESS, maxProgress);
	  	args.putBoolean(ProgressAsyncTaskDialogFragment.EXTRA_CANCELABLE, false);
	  	newFragment.setArguments(args);
	  	newFragment.show(fm, "dialog");
		} catch(Exception e)
		{
			Log.e(TAG, (null == e.getMessage())? "showProgressDialog exception":e.getMessage());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(null != args)
		{
			mArtistIdArray = args.getIntArray(EXTRA_ARTIST_IDS);
			mDownloadFromInet = args.getBoolean(EXTRA_DOWNLOAD_FROM_INET, false);
			mHasOptionMenu = args.getBoolean(EXTRA_HAS_OPTION_MENU);
			mEmptyListMsg = args.getString(EXTRA_EMPTY_LIST_MSG);
			mShowPinnedHeader = args.getBoolean(EXTRA_SHOW_PINNED_HEADER, true);
			mTitle = args.getString(EXTRA_TITLE);
		}
		
		// The menu is shown only when the arguments ask for it; a missing key means no menu.
		setHasOptionsMenu(mHasOptionMenu);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflater's context is used later for toasts and for the content resolver in the save
		// task.
		mLayoutInflater = inflater;
		return mFragmentView = inflater.inflate(R.layout.fragment_artist_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		mProgressBar = (ProgressBar)mFragmentView.findViewById(R.id.progress);
		mListView = (AmazingListView)getListView();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mArtistSelectedListener.OnArtistItemSelected(mArtistListAdapter.getItem(position)); 
			}
		});
		
		// The adapter is created once per fragment instance and reused if only the view is
		// recreated.
		if(null == mArtistListAdapter)
		{
			mArtistListAdapter = new SectionArtistListAdapter(mLayoutInflater);
		}
		
		mArtistListAdapter.setShowHeaderEnabled(mShowPinnedHeader);
		mListView.setAdapter(mArtistListAdapter);

		// Restored state overrides the empty-list message from the arguments; the list position is
		// applied later through a posted runnable.
		if(null != savedInstanceState)
		{
			mFilterText = savedInstanceState.getString(STATE_FILTER_STRING);
			mStatusPendingResponse = savedInstanceState.getBoolean(STATE_PENDING, false);
			int position = savedInstanceState.getInt(STATE_LIST_POSITION);
			setListPosition(position);
			mEmptyListMsg = savedInstanceState.getString(STATE_EMPTY_LIST_MSG);
		}
		
		if(!TextUtils.isEmpty(mTitle))
		{
			getActivity().setTitle(mTitle);
		}
		if(!TextUtils.isEmpty(mEmptyListMsg))
		{
			TextView emptyMsg = (TextView)mListView.getEmptyView();
			emptyMsg.setText(mEmptyListMsg);
		}
		
		// A response that was still pending when the fragment was recreated shows the progress bar
		// again. onResume registers the request listener again.
		if(mStatusPendingResponse)
		{
			setFragmentStatusLoading(true);
		}

		mDialogLoadToDb = new ProgressDialog(getActivity());
		mDialogLoadToDb.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialogLoadToDb.setCancelable(false);
		
		// Null ids start a loader with no arguments (all artists); ids are passed under
		// "artist_id", the key onCreateLoader reads.
		if(null != mArtistIdArray)
		{
			if(0 < mArtistIdArray.length)
			{
				Bundle args = new Bundle();
				args.putIntArray("artist_id", mArtistIdArray);
				getLoaderManager().initLoader(LOADER_ARTIST_LIST, args, this);
			}
		} else
		{
			getLoaderManager().initLoader(LOADER_ARTIST_LIST, null, this);
		}
		mRequestManager = RestRequestManager.from(getActivity());
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Falls back to position 0 if the view was never created.
		int position = 0;
		if(null != mListView)
		{
			position = mListView.getFirstVisiblePosition();
		}
		
		outState.putInt(STATE_LIST_POSITION, position);
		outState.putBoolean(STATE_PENDING, mStatusPendingResponse);
		outState.putString(STATE_FILTER_STRING, mFilterText);
		outState.putString(STATE_EMPTY_LIST_MSG, mEmptyListMsg);
		
	}
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Fails fast on attach so item clicks can call the listener without a type check.
		if(!(activity instanceof OnItemSelectedListener))
		{
			throw new  ClassCastException(activity.toString()
				+ " must implement ArtistListFragment.OnItemSelectedListener");
		}
		mArtistSelectedListener = (OnItemSelectedListener)activity;
	}
	

	@Override
	public void onDetach()
	{
		super.onDetach();
		mArtistSelectedListener = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The listener is removed on pause, so results that arrive while paused are not delivered
		// to this fragment; onResume adds it again for a download that is still pending.
		mRequestManager.removeRequestListener(mRequestListener);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clear anything added by another fragment
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.artist_list, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchItemView = (SearchView)MenuItemCompat.getActionView(searchItem);
		mSearchItemView.setOnQueryTextListener(this);
		// set the old query value
		if(!TextUtils.isEmpty(mFilterText))
		{
			mSearchItemView.setQuery(mFilterText, true);
			mSearchItemView.requestFocus();
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch(item.getItemId())
		{
		// Refresh is refused with a toast while a response is pending, so only one server request
		// runs at a time from this menu.
		case R.id.action_artist_list_refresh:
			if(mStatusPendingResponse)
			{
				Toast.makeText(mLayoutInflater.getContext(), R.string.action_msg_refresh_already_pending, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Log.d(TAG, "call refreshData() from onOptionsItemSelected");
				refreshData();
			}
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}


	/**
	 * Starts a server request for the full artist list and switches the view to the progress bar.
	 * This method does not check for a pending request; callers do that.
	 */
	public void refreshData()
	{
		Log.d(TAG, "refresh data function");

		Request updateRequest = ChordServerRequestFactory.getArtists();
		mRequestManager.execute(updateRequest, mRequestListener);
		mStatusPendingResponse = true;
		setFragmentStatusLoading(true);
	}

	
	/**
	 * Toggles between the list and the progress bar. The visibility changes are posted to each
	 * view's queue, so they run on the UI thread after the current work. Before the views exist it
	 * only logs.
	 */
	private void setFragmentStatusLoading(Boolean status)
	{
		if(null != mListView && null != mProgressBar)
		{
			if(status)
			{
				mListView.post(new Runnable()
				{
					@Override
					public void run()
					{
						mListView.setVisibility(View.GONE);
					}
				});
				mProgressBar.post(new Runnable()
				{
					@Override
					public void run()
					{
						mProgressBar.setVisibility(View.VISIBLE);
					}
				});
			} else
			{
				mListView.post(new Runnable()
				{
					@Override
					public void run()
					{
						mListView.setVisibility(View.VISIBLE);
					}
				});
				mProgressBar.post(new Runnable()
				{
					@Override
					public void run()
					{
						mProgressBar.setVisibility(View.GONE);
					}
				});
			}
		}
		else
		{
			Log.e(TAG, "null == mListView || null == mProgressBar");
		}
	}

	
	/**
	 * Posted so the scroll runs after the current UI work, for example after a filter or an
	 * adapter update just issued.
	 */
	private void setListPosition(final int position)
	{
		if(null != mListView)
		{
			mListView.post(new Runnable()
			{
				@Override
				public void run()
				{
					mListView.setSelectionFromTop(position, 0);
				}
			});
		}
	}

	/**
	 * Each outcome clears mStatusPendingResponse and hides the progress bar; error callbacks also
	 * show a toast.
	 */
	RequestManager.RequestListener mRequestListener = new RequestManager.RequestListener()
	{
		@Override
		public void onRequestFinished(Request request, Bundle resultData)
		{
			Log.d(TAG, "request finished");
			// An empty or missing result ends the request without touching the database.
			if((null == resultData) ||(true == resultData.isEmpty()))
			{
				mStatusPendingResponse = false;
				setFragmentStatusLoading(false);
				return;
			}
			
			final ArrayList<ContentValues> artistArrayList = resultData.getParcelableArrayList("artistList");
			
			// if got nothing
			if((null == mLayoutInflater) || (null == artistArrayList) || (0 >= artistArrayList.size()))
			{
				mStatusPendingResponse = false;
				setFragmentStatusLoading(false);
				return;
			}
			
			final Context context = mLayoutInflater.getContext();
			// For example, 250 artists with BULK_SIZE 100 gives ceil(2.5) = 3 bulks.
			final int numberOfBulks = (int)Math.ceil((double)artistArrayList.size() / BULK_SIZE);
			Log.d(TAG, "Received " + artistArrayList.size() + " elements. Number of bulks = " + numberOfBulks);
			mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			// Recorded before the save runs. From then on onLoadFinished forces a download only
			// when the artist table is empty.
			AppSettings.getInstance().setFirstTimeArtistDownloadDone(true);
			ProgressAsyncTaskDialogFragment.WorkerAsyncTask<Void, Void> asyncTask =
				new ProgressAsyncTaskDialogFragment.WorkerAsyncTask<Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... params)
				{
					ContentResolver contentResolver = context.getContentResolver();
					// Runs on the background thread; onLoadFinished reads this flag to avoid
					// starting a download mid-save.
					mSavingArtistsToDb = true;
					// get current favorite songs
					Cursor csr = contentResolver.query(ChordsContract.Song.CONTENT_URI,
						ChordsContract.SongQuery.PROJECTION, ChordsContract.Song.SAVED_SELECTION, null, null);
					
					ContentValues[] savedSongsCpy = null;
					// if user has favorite songs create a copy
					if((null != csr))
					{
						// The copy is sized from the cursor count, and each row is tagged with
						// ChordsProvider.INSERT_WITH_ON_CONFLICT_IGNORE for the later reinsertion.
						savedSongsCpy = new ContentValues[csr.getCount()];
						int counter = 0;
						if(csr.moveToFirst())
						{
							do
							{
								savedSongsCpy[counter] = new ContentValues();
								DatabaseUtils.cursorRowToContentValues(csr, savedSongsCpy[counter]);
								savedSongsCpy[counter].put(ChordsProvider.INSERT_WITH_ON_CONFLICT_IGNORE, true);
								++counter;
							} while(csr.moveToNext());
						}
						csr.close();
					}
					
					// clear the artist table
					contentResolver.delete(ChordsContract.Artist.CONTENT_URI, null, null);

					int endIndex = 0;
					// insert in bulks
					for(int bulkCounter = 0; bulkCounter < numberOfBulks; ++bulkCounter)
					{
						// The end index is clamped to the list size. With 250 items the slices are
						// [0,100), [100,200) and [200,250).
						endIndex = (bulkCounter * BULK_SIZE) + BULK_SIZE;
						endIndex = (endIndex < artistArrayList.size()) ? endIndex : artistArrayList.size();
						ContentValues[] valuesBulk = artistArrayList.subList(bulkCounter * BULK_SIZE, endIndex).toArray(
							new ContentValues[endIndex - (bulkCounter * BULK_SIZE)]);
						contentResolver.bulkInsert(ChordsContract.Artist.CONTENT_URI, valuesBulk);
						// Reports the start index of each bulk (0, 100, 200 in the example),
						// measured against the dialog maximum set to the item count.
						publishProgress(bulkCounter * BULK_SIZE);
					}
					
					// restore user favorite songs
					if(null!=savedSongsCpy)
					{
						// The saved songs are inserted again only after every artist bulk is
						// written.
						contentResolver.bulkInsert(ChordsContract.Song.CONTENT_URI, savedSongsCpy);
					}
					
					mSavingArtistsToDb = false;
					
					return null;
				}
			};
			
			// Show dialog fragment with progress 
			showProgressDialog(asyncTask, artistArrayList.size());
			// go!
			asyncTask.execute();
		}

		@SuppressWarnings("deprecation")
		void showError()
		{
			// Uses the inflater's context, so it relies on onCreateView having run.
			Toast toast = Toast.makeText(mLayoutInflater.getContext(), R.string.error_cant_load_data, Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public void onRequestDataError(Request request)
		{
			// Data, custom and connection errors are all handled the same way.
			mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
		}

		@Override
		public void onRequestCustomError(Request request, Bundle resultData)
		{
			mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
		}

		@Override
		public void onRequestConnectionError(Request request, int statusCode)
		{
			mStatusPendingResponse = false;
			setFragmentStatusLoading(false);
			showError();
		}
	};
	

	/**
	 * Builds a query on the artist table. With ids, the selection is "artist_id IN(...)" filled by
	 * SelectionBuilder.makePlaceholders with the id count, and the ids are passed as string
	 * arguments; without ids there is no selection, so every artist is loaded.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg)
	{
		Log.d(TAG, "create Loader");
		String[] artistIdsStr = null;
		
		if(null != arg)
		{
			int[] artistIds = arg.getIntArray("artist_id");
			if((null != artistIds) && (0 < artistIds.length))
			{
				// The array from the bundle is sorted in place.
				Arrays.sort(artistIds);
				// For example {3,1,2} sorts to [1, 2, 3], prints as "[1, 2, 3]", and splitting on
				// brackets then on ", " gives {"1","2","3"}.
				artistIdsStr = Arrays.toString(artistIds).split("[\\[\\]]")[1].split(", ");
			}
		}

		return new CursorLoader(getActivity(),
			ChordsContract.Artist.CONTENT_URI,
			ChordsContract.ArtistQuery.PROJECTION,
			(null != artistIdsStr)?
				("artist_id IN(" + SelectionBuilder.makePlaceholders(artistIdsStr.length) + ")"):null,
			artistIdsStr,
			null);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		Log.d(TAG, "finished Loader");
		// With downloading enabled, an empty table or an unrecorded first download starts a
		// refresh instead of showing data.
		if((true == mDownloadFromInet))
		{
			if((cursor.getCount() == 0) ||
				!AppSettings.getInstance().isFirstTimeArtistDownloadDone())
			{
				// go download
				if(false == mSavingArtistsToDb)
				{
					Log.d(TAG, "call refreshData() from onLoadFinished");
					refreshData();
				}
				// Returns without touching the adapter, so the list keeps whatever it already
				// showed.
				return;
			}
		}
		
		ArrayList<ArtistDesc> newArtistList = new ArrayList<ArtistDesc>();
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			ArtistDesc artist = new ArtistDesc();
			artist.setId(cursor.getInt(ChordsContract.ArtistQuery.ARTIST_ID));
			artist.setName(cursor.getString(ChordsContract.ArtistQuery.ARTIST_NAME));
			newArtistList.add(artist);
		}
		// No rows shows a toast and leaves the previous adapter data in place.
		if(newArtistList.isEmpty())
		{
			Toast toast = Toast.makeText(mLayoutInflater.getContext(), R.string.error_cant_load_data, Toast.LENGTH_SHORT);
			toast.show();
		} else
		{
			mArtistList = newArtistList;
			mArtistListAdapter.setDataList(mArtistList);
			// The saved filter text is applied to the new data so an active search stays in
			// effect.
			mArtistListAdapter.getFilter().filter(mFilterText);
			mArtistListAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		setFragmentStatusLoading(false);
	}
	
	
	// OnQueryTextListener methods

	@Override
	public boolean onQueryTextChange(String text)
	{
		// Stored so the filter survives recreation and menu rebuilds; each change refilters and
		// scrolls back to the top.
		mFilterText = text;
		Log.d("QUERY", "New text is " + text);
		mArtistListAdapter.getFilter().filter(text);
		setListPosition(0);
		return true;
	}


	@Override
	public boolean onQueryTextSubmit(String text)
	{
		// Filtering already happened on text change; submit only hides the keyboard focus and
		// scrolls to the top.
		Log.d("QUERY", "Search text is " + text);
		if(null != mSearchItemView)
		{
			mSearchItemView.clearFocus();
		}
		setListPosition(0);
		return true;
	}
	
	
	// Number of artists inserted into the database per bulk
	private static final int BULK_SIZE = 100;
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The listener is registered again only for a download still pending. It is tied to a
		// freshly built getArtists request.
		if(mStatusPendingResponse)
		{
			mRequestManager.addRequestListener(mRequestListener, ChordServerRequestFactory.getArtists());
		}
		onResumeFragment();
	}

	@Override
	public void onResumeFragment()
	{
		if(!TextUtils.isEmpty(mTitle))
		{
			getActivity().setTitle(mTitle);
		}
	}
	
}
