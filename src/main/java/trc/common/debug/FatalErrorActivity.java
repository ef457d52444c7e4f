package trc.common.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import trc.common.R;

public class FatalErrorActivity extends Activity {

	public static final String KEY_FATAL_ERROR_MESSAGE = "fatalerrormsg";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.fatalerror);
        
        // Show the error message passed in the intent extras, if any.
        Bundle params = getIntent().getExtras();
		// Started without extras, the layout's default text stays in place.
		if (params != null) {
			String fatal_error_message = params.getString(KEY_FATAL_ERROR_MESSAGE);
			if (fatal_error_message != null) {
				TextView text_view = (TextView) findViewById(R.id.TextViewFatalError);
				text_view.setText(fatal_error_message);
			}
		}
		
		
    }
	
}
