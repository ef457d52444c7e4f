/*
 * Shows the adverse event screen. onCreate inflates its layout and keeps the fragment declared in
 * that layout in the inherited fragment field. The lifecycle methods only log before calling
 * through to the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class AdverseEventActivity extends ContentFragmentActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log("NatMedWatch", "AdverseEventActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adverseevent);
		
		fragment = (AdverseEventFragment)getSupportFragmentManager().findFragmentById(R.id.adverse_event_fragment);
	}
    
    protected void onStart() {
    	Debug.log("NatMedWatch", "AdverseEventActivity.onStart()");
		
    	super.onStart();
    }

    protected void onResume() {
    	Debug.log("NatMedWatch", "AdverseEventActivity.onResume()");
		
    	super.onResume();
    }
}
