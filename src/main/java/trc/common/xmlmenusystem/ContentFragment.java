/*
 * Base for fragments hosted by content activities; the activity offers each key press here first,
 * and true means consumed.
 */
package trc.common.xmlmenusystem;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public abstract class ContentFragment extends Fragment {
	
	//---------------------------------------------------------------------------------------------
	abstract public boolean onKeyDown(int keyCode, KeyEvent event);
}
