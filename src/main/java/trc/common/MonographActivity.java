/*
 * Hosts the monograph screen by setting its layout and binding the fragment declared in that
 * layout to the inherited fragment field. The start and resume callbacks only log and then defer
 * to the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class MonographActivity extends ContentFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Debug.log("SEARCH", "MonographActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set first, because the fragment exists only once this layout is
		// inflated.
		this.setContentView(R.layout.monograph);
		
		// Bind our fragment.
		
		fragment = (MonographFragment)(this.getSupportFragmentManager().findFragmentById(R.id.monograph_fragment));

	}
	
	@Override
	protected void onStart(){
		
		Debug.log("SEARCH", "MonographActivity.onStart()");
		super.onStart();
		
	}

	@Override
	protected void onResume(){
		
		Debug.log("SEARCH", "MonographActivity.onResume()");
		super.onResume();
		
	}


}
