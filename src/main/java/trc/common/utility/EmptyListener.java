/*
 * A dialog click listener for buttons that need a listener but no action.
 */
package trc.common.utility;

import android.content.DialogInterface;

public class EmptyListener implements DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		// Intentionally does nothing.
	}
}
