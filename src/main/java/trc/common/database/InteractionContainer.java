/*
 * Holds an ordered list of interaction items and forwards row count, view creation, selection and
 * lookup by position to them. Three sort methods reorder the list in place with InteractionItem's
 * comparator, so any position used after a sort refers to the new order.
 */
package trc.common.database;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

public class InteractionContainer
	{
	/**
	 * Package-visible and set to an empty list; the null checks below guard against it being
	 * reassigned to null.
	 */
	ArrayList<InteractionItem> interactionItems = new ArrayList<InteractionItem>();
	
	public int numInteractionRows()
		{
		int numInteractions = 0;
		if (interactionItems != null)
			{
			numInteractions = interactionItems.size();
			}
		return numInteractions;
		}
	
	public View cellForPosition(int position, Context ctx)
		{
		// A position outside the list throws IndexOutOfBoundsException.
		return interactionItems.get(position).generateViewForContext(ctx);
		}
	
	public void didSelectCellAtPosition(int position)
		{
		interactionItems.get(position).didSelect();
		}
	
	public void addInteractionItem(InteractionItem item)
		{
		interactionItems.add(item);
		}
	
	public InteractionItem getInteractionItem(int index)
		{
		InteractionItem item;
		if (interactionItems != null)
			item = interactionItems.get(index);
		else
			throw new NullPointerException();
		return item;
		}
	
	public void sortItemsBySeverity()
		{
		// Collections.sort is stable, so items that tie keep their previous order: sorting by drug
		// and then by severity leaves equal-severity items in drug order.
		Collections.sort(interactionItems, new InteractionItem.InteractionItemComparator(InteractionItem.InteractionItemComparator.SortType.SORT_BY_SEVERITY));
		}
	
	public void sortItemsByDrug()
		{
		Collections.sort(interactionItems, new InteractionItem.InteractionItemComparator(InteractionItem.InteractionItemComparator.SortType.SORT_BY_DRUG));
		}
	
	public void sortItemsByProduct()
		{
		Collections.sort(interactionItems, new InteractionItem.InteractionItemComparator(InteractionItem.InteractionItemComparator.SortType.SORT_BY_PRODUCT));
		}
	
	}
