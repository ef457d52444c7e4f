package trc.common.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import trc.common.R;
import trc.common.debug.Debug;
import trc.common.utility.HTMLTextView;
import trc.common.xmlmenusystem.Composite;
import trc.common.xmlmenusystem.Monograph;

/**
 * The list adapter for brand search results. Each row shows a certification icon, an optional
 * NMBER rating and the product name with the manufacturer split out.
 */
public class BrandCursorAdapter extends SimpleCursorAdapter {

	private boolean displayNMBER;
	public BrandCursorAdapter(Context context, Cursor cursor)
	{
		// The order of the column names matches the indexes read in bindView and onItemClick: 0 is
		// the ID, 1 is the name, 2 to 5 are the certification columns and 6 is the rating.
		super(context, R.layout.brandcell, cursor, new String[] {"_id", "Name", "USPVerified", "CanadaNPN", "CLTested", "CanadaDINHM", "Rating"}, null);
		UserData user = UserDB.get_user_data();
		
		// Only show NMBER results if user is logged in and NMBER is enabled.
		this.displayNMBER = (user.authenticated && user.nmberEnabled);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
	    LayoutInflater li=LayoutInflater.from(context);
	    return li.inflate(R.layout.brandcell, parent, false);
	}
	
	public void bindView(View view, Context context, Cursor cursor)
	{
		try
		{
			// get the data out of the cursor
			int ID = cursor.getInt(0);
			String Product = cursor.getString(1);
			int usp = cursor.getInt(2);
			String canadaNPN = cursor.getString(3);
			int clTested = cursor.getInt(4);
			String canadaDINHM = cursor.getString(5);
			int nmberRating = cursor.getInt(6);
			
			boolean isUSP = false;
			if(usp == 1)
			{
				isUSP = true;
			}
			
			boolean isCLTested = false;
			if(clTested == 1)
			{
				isCLTested = true;
			}

			ImageView image = (ImageView)view.findViewById(R.id.CertifiedImage);
			// USP takes priority. The Canada icon shows only when USP is not 1 and at least one
			// Canada value is present. A null column reads as 0 through getInt.
			if (isUSP)
			{
			    //Image good to go!
				image.setVisibility(View.VISIBLE);
			    image.setImageResource(R.drawable.usp_small);
			} 
			else 
			{
				if (isCLTested || (canadaNPN != null && canadaNPN.length() > 0)
						|| (canadaDINHM!=null && canadaDINHM.length() > 0))
				{
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.canada_npn_small);
				}
				else
				{
					image.setVisibility(View.GONE);
				}
			}
			
			// NMBER rating
			ImageView c = (ImageView)view.findViewById(R.id.NMBERImage);
	
			// Only ratings from 1 to 10 have drawables. Any other rating, or a user without NMBER
			// enabled, hides the icon.
			if (displayNMBER && (nmberRating > 0) && (nmberRating < 11)) { 
				c.setVisibility(View.VISIBLE);
				switch (nmberRating) {
					case 1:
					c.setImageResource(R.drawable.nmber1);	
					break;
					
					case 2:
					c.setImageResource(R.drawable.nmber2);	
					break;
					
					case 3:
					c.setImageResource(R.drawable.nmber3);	
					break;
					
					case 4:
					c.setImageResource(R.drawable.nmber4);	
					break;
					
					case 5:
					c.setImageResource(R.drawable.nmber5);	
					break;
					
					case 6:
					c.setImageResource(R.drawable.nmber6);	
					break;
					
					case 7:
					c.setImageResource(R.drawable.nmber7);	
					break;
					
					case 8:
					c.setImageResource(R.drawable.nmber8);	
					break;
					
					case 9:
					c.setImageResource(R.drawable.nmber9);	
					break;
					
					case 10:
					c.setImageResource(R.drawable.nmber10);	
					break;
				}
			} else {
				c.setVisibility(View.GONE);
			}
			
			// Product names can have a manufacturer name embedded in them.  Split them out.
			// If we have embedded html from a search result match, display it properly.
			HTMLTextView tv = (HTMLTextView)view.findViewById(R.id.BrandName);
			// Only the first two parts are used. For "A by B by C", the manufacturer shown is "B".
			// A null name throws and is caught below, which leaves the row partly bound.
			if (Product.contains(" by ")) {
				String[] parts = Product.split(" by ");
				tv.setHTMLText(parts[0]);
				tv = (HTMLTextView)view.findViewById(R.id.ManufacturerName);
				tv.setHTMLText(parts[1]);
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setHTMLText(Product);
				tv = (HTMLTextView)view.findViewById(R.id.ManufacturerName);
				tv.setVisibility(View.GONE);
			}
					
			// The row tag holds the brand ID for later lookup.
			view.setTag(new Integer(ID));
		} 
		catch (Exception e)
		{
			Debug.log("DB", "Exception trying to retrieve cursor values in brandt cursor adapter: " + e.getLocalizedMessage());
		}
	}

	/**
	 * pos indexes this adapter's cursor. The Monograph is added to brands before it is selected so
	 * that it loads inside that composite.
	 */
	public void onItemClick(int pos, Composite brands, Activity parent) {
		// put together a detail view and shove it on the
		// active composite - the one we got
		// passed in - the current one
		Cursor listCursor = (Cursor)this.getItem(pos);

		// get the ID and the drug name so it can be used to request
		// the data from the DB in the subsequently loaded view
		int ID = listCursor.getInt(0);
		String Product = listCursor.getString(1);
		
		// Create a new Monograph object with this ID, but don't load it up yet.
		Monograph newMonograph = new Monograph(Product, ID, true);
		
		// Add this monograph to the current composite.
		brands.add(newMonograph);
		
		// Tap it so the monograph dataLoad thread gets fired up.
		newMonograph.didSelectComponent(parent);
		
		return;
	}
}
