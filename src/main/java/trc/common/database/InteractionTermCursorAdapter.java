/*
 * Lists interaction search terms from a cursor whose columns 0, 1 and 2 hold the id, the name and
 * a source table code. Each row shows the name with a background color picked by the table code.
 * Choosing a row appends a SuggestedInteractionTerm to InteractionListFragment's shared list, then
 * finishes and deregisters the activity.
 */
package trc.common.database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import trc.common.ActivityList;
import trc.common.InteractionListFragment;
import trc.common.R;
import trc.common.xmlmenusystem.ActivityFactory;

public class InteractionTermCursorAdapter extends SimpleCursorAdapter 
{
	public InteractionTermCursorAdapter( Context context, Cursor cursor )
	{
		super( context, R.layout.interactionlistitem, cursor, new String[] { "_id", "Name", "DBTable" }, null );
	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup parent )
	{
	    final LayoutInflater inflater = LayoutInflater.from( context );
	    View view = inflater.inflate( R.layout.interactionlistitem, parent, false );
	    
	    View removeButton = view.findViewById( R.id.removeButton );
		// The shared row layout includes a remove button, which is hidden in this search list.
		removeButton.setVisibility( View.GONE );
		
	    return view;
	}
	
	@Override
	public void bindView( View view, Context context, Cursor cursor )
	{
		String name = cursor.getString( 1 );
		int	   table = cursor.getInt( 2 );
		
		TextView textView = (TextView) view.findViewById( R.id.textLabel );
		textView.setText( name );
		
	    // Table code 8 gets the drug color, 6 the brand color and 0 the product color. Other codes
	    // leave the background as it was.
	    switch( table )
	    {
	   	    case 8:
	   	    	view.setBackgroundColor( context.getResources().getColor( R.color.drugColor ) );
	   	    	break;
	   	    	
		    case 6:
		    	view.setBackgroundColor( context.getResources().getColor( R.color.brandColor ) );
		    	break;
		    
		    case 0:
		    	view.setBackgroundColor( context.getResources().getColor( R.color.productColor ) );
		    	break;
	    }
	}
	
	public void onItemClick( int position, Activity activity )
	{
		Cursor cursor = (Cursor) getItem( position );
		
		int id = cursor.getInt( 0 );
		String name = cursor.getString( 1 );
		
		int table = cursor.getInt( 2 );
		
		SuggestedInteractionTerm suggestedTerm = null;
		
	    // The same table codes choose the term type: 0 a natural ingredient, 6 a natural brand and
	    // 8 a drug.
	    switch( table )
	    {
	        case 0:
	        	suggestedTerm = new SuggestedInteractionTerm( name, id, SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT );
	        	break;

	        case 6:
	        	suggestedTerm = new SuggestedInteractionTerm( name, id, SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND );
	        	break;
	        	
	        case 8:
	        	suggestedTerm = new SuggestedInteractionTerm( name, id, SuggestedInteractionTerm.TERM_TYPE_DRUG );
	        	break;
	    }

	     // The term is added before the activity finishes, so it is already in the shared list
	     // when the screen behind regains focus.
	     InteractionListFragment.currentInteractionItems.add( suggestedTerm );
	     
		 ActivityFactory.handleActivityFinished( ActivityFactory.POP_BACKWARDS_ON_RESUME, activity );
		 activity.finish();
		
		 ActivityList.sharedInstance().remove( activity );
	}
}
