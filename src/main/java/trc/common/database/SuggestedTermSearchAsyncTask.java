/*
 * Runs the suggested-term lookup for a search string off the main thread and hands the list to a
 * delegate on the main thread. The delegate is the first argument passed to execute.
 * doInBackground stores it and onPostExecute reads it, so it has to be supplied there rather than
 * in the constructor.
 */
package trc.common.database;

import android.os.AsyncTask;

import java.util.ArrayList;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.Search;

public class SuggestedTermSearchAsyncTask extends AsyncTask<SuggestedTermSearchDelegate, Void, ArrayList<Object>> {
	
	private String searchTerm;
	private Search.SearchType searchType;
	private boolean ignoreDrugs;
	private SuggestedTermSearchDelegate delegate;

	/** Initializes the async task */
	public SuggestedTermSearchAsyncTask(String searchTerm, Search.SearchType searchType, boolean ignoreDrugs) {
		super();
	
		this.searchTerm = searchTerm;
		this.searchType = searchType;
		this.ignoreDrugs = ignoreDrugs;
	}

	@Override
	protected ArrayList<Object> doInBackground(
			SuggestedTermSearchDelegate... params) {
		// If the task is cancelled before it starts, no lookup runs and the delegate is never
		// stored.
		if (isCancelled()) {
			Debug.log("DB", "Not executing suggested term search for " + searchTerm + " due to cancellation.");
			return null;
		}
		// Only the first delegate is used, so execute needs at least one.
		delegate = params[0];
		// The task passes itself along with the term, the search type and the drug flag.
		return ContentBundle.get_suggested_search_terms_for_search_string(this, searchTerm, searchType, ignoreDrugs);
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(ArrayList<Object> result) {
	
		// Called on the main thread with the lookup result.
		delegate.onSuggestedTermSearchComplete(result);
	}

}
