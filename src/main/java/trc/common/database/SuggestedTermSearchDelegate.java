package trc.common.database;

import java.util.ArrayList;

/**
 * Implementations receive a mixed Object list and must check element types themselves.
 */
public interface SuggestedTermSearchDelegate {

	/**
	 * Search complete method. Called when the search has completed.
	 * 
	 * @param results
	 * The results of the search.
	 */
	public void onSuggestedTermSearchComplete(ArrayList<Object> results);
}
