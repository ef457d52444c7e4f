/*
 * Loads the menu and content database on a background thread and reports the result to one
 * delegate. The caller passes the delegate to execute(). doInBackground reloads the string table
 * when a new bundle is loading, loads the menu for the current build version, then opens the
 * content database. onPostExecute calls the delegate's completion or failure method, and
 * clearDelegate lets the owner detach so no callback reaches it.
 */
package trc.common.xmlmenusystem;

import android.content.Context;
import android.os.AsyncTask;

import trc.common.LoginActivity;
import trc.common.Publications;
import trc.common.database.ContentBundle;
import trc.common.debug.Debug;
import trc.common.utility.StringTable;

//-----------------------------------------------------------------------------------------------
public class ContentBundleLoadAsyncTask extends AsyncTask<ContentBundleLoadTaskDelegate, Void, Boolean> {

	/**
	 * Volatile because it is written on the background thread and read on the UI thread.
	 */
	private volatile ContentBundleLoadTaskDelegate delegate = null;
	private boolean loadingNewBundle;
	private Context delegateContext;

	//---------------------------------------------------------------------------------------------
	public ContentBundleLoadAsyncTask(boolean isLoadingNewBundle, Context context) {
		this.loadingNewBundle = isLoadingNewBundle;
		this.delegateContext = context;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected Boolean doInBackground(ContentBundleLoadTaskDelegate... params) {
		boolean success = false;
		
		// A task cancelled before it starts leaves delegate null, so all loading is skipped and
		// the result is false.
		if(!isCancelled()) {
			delegate = params[0];
		}
		
		if(delegate != null) {
			if(!isCancelled() && loadingNewBundle) {
				
					StringTable.reloadStringTable(delegateContext);
			}
			
			if(!isCancelled()) {
				Menu.sharedInstance().loadMenu(Publications.currentBuildVersion(delegateContext));
			}
			
			// A cancel between these steps still ends in false through the else branch below.
			success = Menu.sharedInstance().menuLoaded;
			
			if(!isCancelled()) {
				if(success) {
					success = ContentBundle.open_content_database(delegateContext);
				}
			} else {
				success = false;
			}
		}

		return success;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Boolean success) {
		if(!isCancelled() && delegate != null) {
			if(success) {
				informDelegateContentLoadComplete();
			} else {
				informDelegateContentLoadFailure();
			}
		}

		// Reset whether or not the delegate was told, so the static field stops pointing at this
		// finished task.
		LoginActivity.contentBundleLoadTask = null;
	}

	//---------------------------------------------------------------------------------------------
	protected synchronized void informDelegateContentLoadComplete() {
		if(delegate != null) {
			Debug.log("SYSTEM", "Successfully opened the content database.");
			
			delegate.onContentLoadComplete();
		}
	}

	//---------------------------------------------------------------------------------------------
	protected synchronized void informDelegateContentLoadFailure() {
		if(delegate != null) {
			Debug.log("SYSTEM", "Failed to open the content database, notifying delegate.");
			
			delegate.onContentLoadFailure();
		}
	}
	
	//---------------------------------------------------------------------------------------------
	public synchronized void clearDelegate() {
		// Shares the lock with the inform methods, so once this returns no later callback reaches
		// the old delegate.
		delegate = null;
	}
}

//-----------------------------------------------------------------------------------------------
