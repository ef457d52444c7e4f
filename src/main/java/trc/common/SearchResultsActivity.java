/*
 * Hosts the search results screen: onCreate inflates the searchresults layout and stores the
 * SearchResultsFragment found in it in the inherited fragment field, while onStart and onResume
 * only log before calling the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class SearchResultsActivity extends ContentFragmentActivity {
	
	@Override
	public void onCreate(Bundle icicle) {
		Debug.log("SEARCH", "SearchResultsActivity.onCreate()");
		super.onCreate(icicle);
		setContentView(R.layout.searchresults);
		fragment = (SearchResultsFragment) getSupportFragmentManager()
		.findFragmentById(R.id.search_results_fragment);
	}
	
	@Override
	protected void onStart() {
		Debug.log("SEARCH", "SearchResultsActivity.onStart()");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		Debug.log("SEARCH", "SearchResultsActivity.onResume()");
		super.onResume();
	}

}
