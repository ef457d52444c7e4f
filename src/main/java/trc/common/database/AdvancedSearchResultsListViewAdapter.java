/*
 * Feeds a list of advanced-search hits to an Android list view, using one row layout for brand
 * records and another for all other tables. Each row shows the hit's text and its matched-fields
 * label. Brand rows also show the manufacturer and, when the user data turns the rating feature
 * on, a rating image picked from the hit's rating. That setting is read once, when the adapter is
 * built.
 */
package trc.common.database;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.R;

public class AdvancedSearchResultsListViewAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, not copied.
     */
    private ArrayList<AdvancedResultDetails> results;
    private Activity                         listViewOwner;
    private boolean nmberEnabled;

    public AdvancedSearchResultsListViewAdapter (
            ArrayList<AdvancedResultDetails> results, Activity listViewOwner ) {
        this.listViewOwner = listViewOwner;
        this.results = results;
        // Read only here, so a later change to the user setting reaches only adapters built after
        // it.
        this.nmberEnabled = UserDB.get_user_data().nmberEnabled;
    }

    @Override
    public int getCount ( ) {
        return results.size ( );
    }

    @Override
    public Object getItem ( int position ) {
        return results.get ( position );
    }

    @Override
    public boolean areAllItemsEnabled ( ) {
        return true;
        // See BaseAdapter documentation for more information on "Separators
        // Indicating Discontinuity."
        // This is not needed because we are not using the android struture to do
        // sectioning.
    }

    @Override
    public boolean isEnabled ( int position ) {
        return true;
        // See BaseAdapter documentation for more information on "Separators
        // Indicating Discontinuity."
        // This is not needed because we are not using the android struture to do
        // sectioning.
    }

    @Override
    public int getItemViewType ( int position ) {
        AdvancedResultDetails ard = results.get ( position );
        // Must stay within 0 to getViewTypeCount() - 1: brand rows are type 1 and everything else
        // is type 0.
        if ( ard.resultTable == NatDatDB.Tables.TABLE_BRAND )
            return 1;
        else
            return 0;
    }

    @Override
    public long getItemId ( int position ) {
        // The row position doubles as the ID, so IDs follow position rather than the record if the
        // list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount ( ) {
        return 2;
    }

    @Override
    public boolean isEmpty ( ) {
        return false;
    }

    @Override
    public View getView ( int position, View convertView, ViewGroup parent ) {
        AdvancedResultDetails ard = results.get ( position );
        // A fresh row is inflated on every call and convertView is ignored, so no state from a
        // recycled row carries over.
        LayoutInflater layoutInflater = listViewOwner.getLayoutInflater ( );
        View view;

        if ( ard.resultTable == NatDatDB.Tables.TABLE_BRAND ) {
            view = layoutInflater.inflate ( R.layout.advancedsearchbrandcell, parent,
                    false );
            TextView tv = ( TextView ) view.findViewById ( R.id.brandTextView );
            tv.setText ( ard.text );
            tv = ( TextView ) view.findViewById ( R.id.manufacturerFieldsTextView );
            tv.setText ( ard.manufacturer );

            ImageView iv = ( ImageView ) view.findViewById ( R.id.nmberImage );
            if ( nmberEnabled ) {
                iv.setVisibility ( View.VISIBLE );
                // Ratings 1 to 10 each pick their own image. Any other value, including the
                // default -1, sets no image, so the view stays visible with whatever the inflated
                // layout holds.
                switch ( ard.nmberRating ) {
                case 1:
                    iv.setImageResource ( R.drawable.nmber1 );
                    break;
                case 2:
                    iv.setImageResource ( R.drawable.nmber2 );
                    break;
                case 3:
                    iv.setImageResource ( R.drawable.nmber3 );
                    break;
                case 4:
                    iv.setImageResource ( R.drawable.nmber4 );
                    break;
                case 5:
                    iv.setImageResource ( R.drawable.nmber5 );
                    break;
                case 6:
                    iv.setImageResource ( R.drawable.nmber6 );
                    break;
                case 7:
                    iv.setImageResource ( R.drawable.nmber7 );
                    break;
                case 8:
                    iv.setImageResource ( R.drawable.nmber8 );
                    break;
                case 9:
                    iv.setImageResource ( R.drawable.nmber9 );
                    break;
                case 10:
                    iv.setImageResource ( R.drawable.nmber10 );
                    break;
                }
            }
            else {
                // GONE rather than INVISIBLE, so the image takes no space in the row.
                iv.setVisibility ( View.GONE );
            }
        } else {
            view = layoutInflater.inflate ( R.layout.advancedsearchproductcell, parent,
                    false );
            TextView tv = ( TextView ) view.findViewById ( R.id.productTextView );
            tv.setText ( ard.text );
        }
        // Both layouts must contain matchedFieldsTextView, because this runs for every row type.
        TextView tv = ( TextView ) view.findViewById ( R.id.matchedFieldsTextView );
        tv.setText ( ard.matchingFieldsString );

        return view;
    }
}
