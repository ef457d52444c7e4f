/*
 * Presents an InteractionContainer in a ListView. Counts and items come from the container, and
 * each row view is built by the container while the recycled view is ignored. A click toggles the
 * container's state at that position and then invalidates the list's views so every row is rebuilt
 * to show the change.
 */
package trc.common.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class InteractionResultsListAdapter extends 	BaseAdapter 
{
	private Activity		    listOwner;
	private InteractionContainer    interactionContainer;
	private ListView 			listView;
	
	public InteractionResultsListAdapter( InteractionContainer aContainer, Activity owner, ListView view )
	{
		super();
		interactionContainer = aContainer;
		listOwner = owner;
		listView = view;
	}

	@Override
	public boolean isEmpty()
	{
		// A missing container counts as empty, as does one with zero rows.
		if( interactionContainer == null || interactionContainer.numInteractionRows() == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled( int position )
	{
		return true;
	}

	@Override
	public int getCount()
	{
		return interactionContainer.numInteractionRows();
	}

	@Override
	public Object getItem( int position )
	{
		return interactionContainer.getInteractionItem( position );
	}

	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	@Override
	public int getItemViewType( int position )
	{
		return 0;
	}

	@Override
	public View getView( int position, View reuseView, ViewGroup group )
	{
		// The reuse view is not passed on, so the container creates a new view for each call.
		return interactionContainer.cellForPosition( position, listOwner );
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	/**
	 * Must be called by the list's owner on a click; without invalidateViews the expanded or
	 * collapsed rows would not redraw.
	 */
	public void onItemClick( int position )
	{
		interactionContainer.didSelectCellAtPosition( position );
		listView.invalidateViews();
	}
}
