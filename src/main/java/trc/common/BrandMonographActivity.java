/*
 * Shows the brand monograph screen. onCreate inflates its layout and keeps the fragment declared
 * in that layout in the inherited fragment field. The lifecycle methods only log before calling
 * through to the superclass.
 */
package trc.common;

import android.os.Bundle;

import trc.common.debug.Debug;
import trc.common.xmlmenusystem.ContentFragmentActivity;

public class BrandMonographActivity extends ContentFragmentActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log("SEARCH", "BrandMonographActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandmonograph);
		
		fragment = (BrandMonographFragment)getSupportFragmentManager().findFragmentById(R.id.brand_monograph_fragment);
	}
    
    protected void onStart() {
    	Debug.log("SEARCH", "BrandMonographActivity.onStart()");
		
    	super.onStart();
    }

    protected void onResume() {
    	Debug.log("SEARCH", "BrandMonographActivity.onResume()");
		
    	super.onResume();
    }
}
