package trc.common.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import trc.common.R;
import trc.common.debug.Debug;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.xmlmenusystem.Composite;
import trc.common.xmlmenusystem.Monograph;

public class ProductCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Constructor
	 * @param cx Context
	 * @param c Database cursor
	 */
	@SuppressWarnings("deprecation")
	public ProductCursorAdapter(Context cx, Cursor c) {
		// Column 1 of the cursor must be the product name and column 0 its id; bindView and
		// onItemClick read them by index.
		super(cx, R.layout.dynamiclengthtextcell, c, new String[] { "_id", "Name" }, null);
	}

	/**
	 * Instantiate a new view for the cursor.
	 */
	@Override
	public View newView(Context cx, Cursor cursor, ViewGroup parent) {
		// Retrieve new views and save them.
		LayoutInflater inflater = LayoutInflater.from(cx);
		View v = inflater.inflate(R.layout.dynamiclengthtextcell, parent, false);
		// The wrapper is stored as the view tag so bindView can reuse the child lookups on
		// recycled views.
		DynamicLengthTextCellWrapper wrapper = new DynamicLengthTextCellWrapper(v, true);
		v.setTag(wrapper);
		return v;
	}

	/**
	 * We need to bind the view (check for twisties)
	 */
	@Override
	public void bindView(View v, Context cx, Cursor cursor) {
		// Retrieve the cursor values.
		String name;
		try {
			name = cursor.getString(1);
		}
		catch (Exception e) {
			Debug.log("DB",
					  "Exception trying to retrieve cursor values in commercial product cursor adapter: " + e.getLocalizedMessage());
			// A cursor failure shows this message in the row rather than crashing the list.
			name = "Failed to query database.  Please report this bug to Therapeutic Research Center.";
		}

		// Retrieve the wrapper and text fields...
		DynamicLengthTextCellWrapper wrapper = (DynamicLengthTextCellWrapper)v.getTag();

		TextView label = wrapper.getTextView();
		label.setText(name);

		// Set the twisty to be invisible.
		wrapper.getImageView().setVisibility(View.GONE);
	}

	/**
	 * Upon selecting an item, open the fetched product
	 * @param i Index of product
	 * @param composite Composite to add the product's monograph to.
	 * @param activity Current activity.
	 */
	public void onItemClick(int i, Composite composite, Activity activity) {
		// Extract the product ID and name.
		Cursor cursor = (Cursor)this.getItem(i);
		// Reads the id from column 0 and the name from column 1, matching the projection order.
		int id = cursor.getInt(0);
		String name = cursor.getString(1);

		// Create a new instance of the Monograph class.
		Monograph m = new Monograph(name, id, false);

		// Add the monograph as a child node.
		composite.add(m);
		// Attached to the composite before being selected, so the monograph opens within that
		// navigation tree.
		m.didSelectComponent(activity);
	}
	
	/**
	 * Retrieve the name of a product tapped from a list.
	 * @param i Index of the tapped product.
	 * @return Name of the tapped product.
	 */
	public String nameForTappedProduct(int i) {
		Cursor cursor = (Cursor)this.getItem(i);
		return cursor.getString(1);
	}
}
