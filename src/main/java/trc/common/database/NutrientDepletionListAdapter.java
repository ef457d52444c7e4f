/*
 * Feeds a ListView with nutrient depletion rows and keeps a per-row expanded flag in an array
 * parallel to the results list. getView builds each row from
 * NutrientDepletionDetail.generateListViewCell using that row's flag. onItemClick flips the flag
 * and redraws the list, so a tapped row switches between collapsed and expanded.
 */
package trc.common.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class NutrientDepletionListAdapter extends BaseAdapter {

	private ArrayList<NutrientDepletionDetail> results;
	private Activity listOwner;	
	private boolean[] expanded;
	private ListView listView;
	
	public NutrientDepletionListAdapter(ArrayList<NutrientDepletionDetail> results, Activity listOwner, ListView listView) {
		this.results = results;
		this.listOwner = listOwner;
		this.listView = listView;
		
		if (this.results != null) {
			// The array is sized once from the list here, so expanded[position] lines up with
			// results.get(position) in getView and onItemClick.
			this.expanded = new boolean[this.results.size()];
			
			// Write a bunch of false values to expanded.
			for (int i=0; i<this.results.size(); i++) {
				this.expanded[i] = false;
			}
		} else {
			this.expanded = null;
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}


	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public boolean isEmpty() {
		return (this.results == null || this.results.size() == 0);
	}

	@Override
	public int getCount() {
		return this.results.size();
	}


	@Override
	public Object getItem(int position) {
		return this.results.get(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public int getItemViewType(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a new cell is built on every call, so the shown arrow and
		// detail text always match expanded[position].
		return this.results.get(position).generateListViewCell(this.expanded[position], this.listOwner);
	}
	
	public void onItemClick(int i) {
		this.expanded[i] = !this.expanded[i];
		// invalidateViews makes the list call getView again for visible rows, which rebuilds the
		// tapped row in its new state.
		this.listView.invalidateViews();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
