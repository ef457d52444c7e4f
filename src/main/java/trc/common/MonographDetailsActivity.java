/*
 * Hosts the monograph details screen by setting its layout and binding the
 * MonographDetailsFragment declared there to the inherited fragment field. The start and resume
 * callbacks only log before deferring to the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class MonographDetailsActivity extends ContentFragmentActivity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Debug.log("SEARCH", "MonographDetailActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// This must run before findFragmentById, because the details fragment is created when the
		// layout is inflated.
		this.setContentView(R.layout.monographdetails);
    	
		// Bind our fragment.
		
		fragment = (MonographDetailsFragment)(this.getSupportFragmentManager().findFragmentById(R.id.monograph_details_fragment));

	}
	
	@Override
	protected void onStart(){
		
		Debug.log("SEARCH", "MonographDetailsActivity.onStart()");
		super.onStart();
		
	}

	@Override
	protected void onResume(){
		
		Debug.log("SEARCH", "MonographDetailsActivity.onResume()");
		super.onResume();
		
	}
}
