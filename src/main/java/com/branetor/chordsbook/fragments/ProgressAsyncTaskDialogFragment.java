/*
 * Shows a horizontal progress dialog tied to a background WorkerAsyncTask. newInstance links the
 * fragment and the task in both directions. The task forwards each published progress value to the
 * dialog and dismisses the dialog when it finishes. The fragment retains its instance across
 * configuration changes so the task's reference stays valid.
 */
package com.branetor.chordsbook.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

public class ProgressAsyncTaskDialogFragment extends DialogFragment
{

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_MAX_PROGRESS = "max";
	public static final String EXTRA_CANCELABLE = "cancelable";
	private WorkerAsyncTask mWorker;
	
	/**
	 * The task passed here must be the one executed later. Its progress values are plain counts
	 * measured against EXTRA_MAX_PROGRESS.
	 */
	public static ProgressAsyncTaskDialogFragment newInstance(WorkerAsyncTask<?, ?> asyncTask)
	{
		ProgressAsyncTaskDialogFragment retFragment = new ProgressAsyncTaskDialogFragment();
		retFragment.setWorkerAsyncTask(asyncTask);
		asyncTask.setProgressDialogFragment(retFragment);
		return retFragment;
	}
	
	/**
	 * Subclasses implement doInBackground and call publishProgress. Progress and dismissal go to
	 * the linked fragment, and any exception from them is ignored.
	 */
	public static abstract class WorkerAsyncTask<Params, Result> extends AsyncTask<Params, Integer, Result>
	{
		public static final String TAG = WorkerAsyncTask.class.getSimpleName();
		ProgressAsyncTaskDialogFragment mDialogFragment;
		private void setProgressDialogFragment(ProgressAsyncTaskDialogFragment fragment)
		{
			this.mDialogFragment = fragment;
		}
		
		@Override
		protected final void onProgressUpdate(Integer... progress)
		{
			// Only the first published value is used.
			Log.d(TAG, "progress = " + progress[0]);
			
			try
			{
				mDialogFragment.setProgress(progress[0]);
			} catch(Exception e){}
		}
		
		@Override
		protected void onPostExecute(Result result)
		{
			super.onPostExecute(result);
			try {
				// Dismissing may fail if the dialog was already removed, and any such exception
				// is ignored; a stopped host still loses the dialog.
				mDialogFragment.dismissAllowingStateLoss();
			} catch(Exception e){}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the same fragment object across recreation, the one the running task holds.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		ProgressDialog dialog = new ProgressDialog(getActivity());
		
		if(null != args)
		{
			// Cancelable defaults to false, and the maximum defaults to 100 when the key is
			// absent.
			setCancelable(args.getBoolean(EXTRA_CANCELABLE, false));
			dialog.setTitle(args.getString(EXTRA_TITLE));
			dialog.setMessage(args.getString(EXTRA_MESSAGE));
			dialog.setMax(args.getInt(EXTRA_MAX_PROGRESS, 100));
		}
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setIndeterminate(false);
		return dialog;
	}
	
	@Override
	public void onDestroyView()
	{
		// Clearing the dismiss message keeps the retained dialog from being dismissed when its
		// view is destroyed on recreation.
		if(null!=getDialog() && getRetainInstance())
		{
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	private void setProgress(int progress)
	{
		Log.d("Progress", "progress = " + progress);
		try
		{
			// The update is applied only when the dialog is a ProgressDialog; failures are
			// ignored.
			if(getDialog() instanceof ProgressDialog)
			{
				((ProgressDialog)getDialog()).setProgress(progress);
			}
		} catch(Exception e){}
	}
	
	private void setWorkerAsyncTask(WorkerAsyncTask<?,?> asyncTask)
	{
		mWorker = asyncTask;
	}
}
