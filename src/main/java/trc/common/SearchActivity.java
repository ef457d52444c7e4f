/*
 * Hosts the search screen: it inflates the search layout and stores its SearchFragment in the
 * inherited fragment field; the other overrides only log and defer to the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class SearchActivity extends ContentFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Debug.log("SEARCH", "SearchActivity.onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

        // Must follow setContentView, since the fragment exists only once the layout is inflated.
        fragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
	}

    @Override
    protected void onStart() {
        Debug.log("SEARCH", "SearchActivity.onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Debug.log("SEARCH", "SearchActivity.onResume()");
        super.onResume();
    }
}
