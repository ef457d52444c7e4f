/*
 * Hosts the interaction list screen: onCreate inflates the layout and stores its
 * InteractionListFragment in the inherited fragment field, while onStart and onResume only log
 * before calling through.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class InteractionListActivity extends ContentFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Debug.log("SEARCH", "InteractionListActivity.onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interactionlist);
        // The cast requires the layout's fragment to be an InteractionListFragment.
        fragment = (InteractionListFragment)getSupportFragmentManager().findFragmentById(R.id.interaction_list_fragment);
	}
    
    @Override
    protected void onStart() {
    	Debug.log("SEARCH", "InteractionListActivity.onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
    	Debug.log("SEARCH", "InteractionListActivity.onResume()");
        super.onResume();
    }
}
