/*
 * Binds rows of a cursor to brand cells in a list, reading each row's id, combined name, two
 * certification flags and a numeric rating by fixed column index 0 to 4. bindView ignores the from
 * array and reads by position, so the query must return the columns in that order. onItemClick
 * reads columns 0 and 1 of the clicked row, builds a Monograph, adds it to the given Composite and
 * then selects it. Two flags fixed at construction decide whether the certification and rating
 * images may appear at all.
 */
package trc.common.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import trc.common.R;
import trc.common.debug.Debug;
import trc.common.xmlmenusystem.Composite;
import trc.common.xmlmenusystem.Monograph;

public class CommercialProductCursorAdapter extends SimpleCursorAdapter
	{
	/**
	 * When false, the certification image is hidden for every row, whatever the row's flags.
	 */
	private boolean showCertificationImages;
	/**
	 * When false, the numeric rating image is hidden for every row.
	 */
	private boolean showNMBERRatings;
	
	public CommercialProductCursorAdapter(Context context, Cursor c, String[] from, boolean _showCertificationImages, boolean _showNMBERRatings)
		{
		// The view-id array is null because bindView is overridden, so the superclass's own
		// column-to-view mapping is never used.
		super(context, R.layout.brandcell, c, from, null);
		showCertificationImages = _showCertificationImages;
		showNMBERRatings = _showNMBERRatings;
		}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
		// A fresh brandcell is inflated each time; bindView looks up every child by id and sets
		// text, image and visibility on each bind, so a recycled row is fully reset.
		LayoutInflater i = LayoutInflater.from(context);
		return i.inflate(R.layout.brandcell, parent, false);
		}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor)
		{
		// These defaults stay for any value not reached before an exception, so a failed read
		// shows placeholder text and, with nmber 0, no rating image.
		String brandName = "";
		String manufacturerName = "";
		boolean hasCLRating = false;
		boolean hasUSRating = false;
		int nmber = 0;
		
		try
			{
			// The row id from column 0 is kept as the view's tag.
			view.setTag(new Integer(cursor.getInt(0)));
			// Column 1 is split on " by ": "Brand A by Maker B" gives brand "Brand A" and
			// manufacturer "Maker B". Without the separator the whole string is the brand and the
			// manufacturer stays empty.
			String[] splitName = cursor.getString(1).split(" by ");
			brandName = splitName[0];
			
			if (splitName.length > 1)
				manufacturerName = splitName[1];
			
			// Any positive value in columns 2 and 3 counts as holding that certification; zero or
			// negative means none.
			if (cursor.getInt(2) > 0)
				hasCLRating = true;
			else
				hasCLRating = false;
			
			if (cursor.getInt(3) > 0)
				hasUSRating = true;
			else
				hasUSRating = false;
			
			nmber = cursor.getInt(4);
			}
		catch (Exception e)
			{
			// Any exception, including a null name in column 1, lands here and replaces both names
			// with an error message.
			Debug.log("DB", "Exception trying to retrieve cursor values in commercial product cursor adapter: " + e.getLocalizedMessage());
			brandName = "Failed to query database.";
			manufacturerName = "Please report this bug.";
			}
		
		ImageView certifiedImage = (ImageView) view.findViewById(R.id.CertifiedImage);
		// When both flags are set the combined image is chosen; otherwise the image matching the
		// single set flag is used.
		if (showCertificationImages && (hasCLRating || hasUSRating))
			{
			certifiedImage.setVisibility(View.VISIBLE);
			
			if (hasCLRating && hasUSRating)
				certifiedImage.setImageResource(R.drawable.cl_and_usp);
			else if (hasCLRating)
				certifiedImage.setImageResource(R.drawable.canada_npn_small);
			else if (hasUSRating)
				certifiedImage.setImageResource(R.drawable.usp_small);
			}
		else
			certifiedImage.setVisibility(View.GONE);
		
		ImageView nmberImage = (ImageView) view.findViewById(R.id.NMBERImage);
		// Only values 1 to 10 have an image; 0, 11 or a negative value hides it.
		if ((showNMBERRatings) && (nmber > 0) && (nmber < 11))
			{
			nmberImage.setVisibility(View.VISIBLE);
			switch (nmber)
				{
				case 1:
					nmberImage.setImageResource(R.drawable.nmber1);
					break;
				case 2:
					nmberImage.setImageResource(R.drawable.nmber2);
					break;
				case 3:
					nmberImage.setImageResource(R.drawable.nmber3);
					break;
				case 4:
					nmberImage.setImageResource(R.drawable.nmber4);
					break;
				case 5:
					nmberImage.setImageResource(R.drawable.nmber5);
					break;
				case 6:
					nmberImage.setImageResource(R.drawable.nmber6);
					break;
				case 7:
					nmberImage.setImageResource(R.drawable.nmber7);
					break;
				case 8:
					nmberImage.setImageResource(R.drawable.nmber8);
					break;
				case 9:
					nmberImage.setImageResource(R.drawable.nmber9);
					break;
				case 10:
					nmberImage.setImageResource(R.drawable.nmber10);
					break;
				}
			}
		else
			nmberImage.setVisibility(View.GONE);
		
		TextView brandNameTextView = (TextView) view.findViewById(R.id.BrandName);
		brandNameTextView.setText(brandName);
		TextView manufacturerTextView = (TextView) view.findViewById(R.id.ManufacturerName);
		manufacturerTextView.setText(manufacturerName);
		}
	
	/**
	 * Column 0 becomes the Monograph's id and column 1 its full unsplit name, so the manufacturer
	 * part is kept. The Monograph is added to the parent before didSelectComponent is called.
	 */
	public void onItemClick(int position, Composite parent, Activity activity)
		{
		Cursor c = (Cursor) getItem(position);
		int mID = c.getInt(0);
		String name = c.getString(1);
		
		Monograph monograph = new Monograph(name, mID, true);
		parent.add(monograph);
		monograph.didSelectComponent(activity);
		}
	}
