/*
 * Wraps a list cell's root view and finds its image, HTML text and accessory views on first
 * request, keeping each one so later calls skip findViewById.
 */
package trc.common.utility;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import trc.common.R;

public class DynamicLengthTextCellWrapper
{
	View base;
	ImageView cellImageView;
	HTMLTextView cellTextView;
	ImageView cellAccessoryView;
	
	public DynamicLengthTextCellWrapper(View b, boolean isInGroupedTable)
	{
		base = b;
		cellImageView = null;
		cellTextView = null;
		cellAccessoryView = null;
		// A grouped table needs the base view to hold DynamicLengthTextCellLinearLayout, and the
		// selector drawable replaces that layout's background.
		if(isInGroupedTable)
		{
			LinearLayout cellLayout = (LinearLayout)base.findViewById(R.id.DynamicLengthTextCellLinearLayout);
			cellLayout.setBackgroundResource(R.drawable.groupedcellselector);
		}
	}

	public DynamicLengthTextCellWrapper(View b)
	{
		base = b;
		cellImageView = null;
		cellTextView = null;
		cellAccessoryView = null;
	}

	public ImageView getImageView()
	{
		// A lookup that finds nothing stays null, so it is tried again on the next call.
		if(cellImageView == null)
			cellImageView = (ImageView)base.findViewById(R.id.CellImageView);
		return cellImageView;
	}

	public HTMLTextView getTextView()
	{
		if(cellTextView == null)
			cellTextView = (HTMLTextView)base.findViewById(R.id.HTMLTextView);
		return cellTextView;
	}

	public ImageView getAccessoryView()
	{
		if(cellAccessoryView == null)
			cellAccessoryView = (ImageView)base.findViewById(R.id.CellAccessoryView);
		return cellAccessoryView;
	}
	
	public void setBaseColourResource(Context c, int colourResourceID)
	{
		// Takes a colour resource ID, not a colour value, and resolves it through the context's
		// resources.
		base.setBackgroundColor(c.getResources().getColor(colourResourceID));
	}
}
