/*
 * Returns the default display's size in pixels, using Display.getSize from Honeycomb on and the
 * older getWidth and getHeight before that.
 */
package trc.common.utility;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class UIUtils
{
	public static Point getScreenDimensions(Context context)
	{
		// Serves only as a buffer for getSize, and a new Point is returned in both branches.
		Point sizePoint = new Point();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = 0;
		int height = 0;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			wm.getDefaultDisplay().getSize(sizePoint);
			width = sizePoint.x;
			height = sizePoint.y;
		}
		else
		{
			//this is deprecated but still available
			Display d = wm.getDefaultDisplay();
			width = d.getWidth();
			height = d.getHeight();
		}
		return new Point(width, height);
	}
}
