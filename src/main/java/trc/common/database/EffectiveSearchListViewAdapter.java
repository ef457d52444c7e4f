/*
 * Lists effectiveness search results grouped under header rows, starting a new header each time
 * the rating changes between consecutive results. The constructor builds viewTypes, a map from
 * list position to either a non-negative index into results or a negated rating for a header.
 * getCount, getItem, isEnabled, getItemViewType, getView and onItemClick all read through this
 * map. Results should arrive ordered by rating, otherwise a rating that recurs later gets a second
 * header.
 */
package trc.common.database;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import trc.common.R;
import trc.common.utility.HTMLTextView;
import trc.common.xmlmenusystem.Composite;
import trc.common.xmlmenusystem.Monograph;

public class EffectiveSearchListViewAdapter extends BaseAdapter
	{
	/**
	 * Keeps the caller's list reference; viewTypes is built once here, so changes to the list
	 * afterwards are not reflected in it.
	 */
	private ArrayList<SearchResultDetails> results;

	private Context context;

	/**
	 * Null when there are no results, which makes the list empty.
	 */
	private int[] viewTypes;

	public EffectiveSearchListViewAdapter(Context ctx, ArrayList<SearchResultDetails> _results)
		{
		results = _results;
		context = ctx;

		if ((results == null) || (results.size() == 0))
			{
			viewTypes = null;
			}
		else
			{
			int i = 0;
			// 9999 is a starting value that makes the first result open a section unless its own
			// rating is 9999.
			int currentRating = 9999;
			int numSections = 0;

			// Counts rating changes: ratings 3, 3, 1 give two sections.
			for (SearchResultDetails cur : results)
				{
				if (cur.effectivenessRating != currentRating)
					{
					currentRating = cur.effectivenessRating;
					numSections++;
					}
				}

			currentRating = 9999;
			// One slot per result plus one per header: ratings 3, 3, 1 give length 5, filled as
			// [-3, 0, 1, -1, 2].
			viewTypes = new int[results.size() + numSections];

			// Negative entries are section headers (negated rating), others index into results
			i = 0;
			for (int j = 0; j < results.size(); j++)
				{
				SearchResultDetails cur = results.get(j);

				if (cur.effectivenessRating != currentRating)
					{
					currentRating = cur.effectivenessRating;
					viewTypes[i] = -(currentRating);
					i++;
					}

				viewTypes[i] = j;
				i++;
				}
			}
		}

	@Override
	public boolean areAllItemsEnabled()
		{
		return false;
		}

	@Override
	public boolean isEmpty()
		{
		return ((results == null) || (viewTypes == null));
		}

	@Override
	public boolean isEnabled(int position)
		{
		// Header entries are disabled, so they cannot be clicked.
		return ((viewTypes == null) || (viewTypes[position] > -1));
		}

	@Override
	public int getCount()
		{
		if (viewTypes == null)
			return 0;
		return viewTypes.length;
		}

	@Override
	public Object getItem(int position)
		{
		Object ret;

		// A header position returns the rating's description string, not a SearchResultDetails, so
		// callers must check the type.
		if ((results == null) || (viewTypes == null))
			ret = null;
		else if (viewTypes[position] > -1)
			ret = results.get(viewTypes[position]);
		else
			ret = ContentBundle.effectiveness_description((-(viewTypes[position])));

		return ret;
		}

	@Override
	public long getItemId(int position)
		{
		return position;
		}

	@Override
	public int getViewTypeCount()
		{
		// Type 0 is a header and type 1 a result, matching getItemViewType, so a recycled
		// convertView always has the layout for its type.
		return 2;
		}

	@Override
	public int getItemViewType(int position)
		{
		int result;
		if (viewTypes[position] > -1)
			result = 1;
		else
			result = 0;
		return result;
		}

	private class EffectivenessCellWrapper
		{
		public HTMLTextView productName;
		public HTMLTextView condition;
		public HTMLTextView effectivenessText;

		public EffectivenessCellWrapper(View base)
			{
			productName = (HTMLTextView) base.findViewById(R.id.ProductName);
			condition = (HTMLTextView) base.findViewById(R.id.Condition);
			effectivenessText = (HTMLTextView) base.findViewById(R.id.EffectivenessText);
			}
		}

	private class EffectivenessHeaderWrapper
		{
		private ImageView headerImage;
		public HTMLTextView text;

		public EffectivenessHeaderWrapper(View convertView)
			{
			// The background and text colour are set only when the header is created; reused
			// header rows keep them.
			convertView.setBackgroundResource(R.color.lightGrayColor);

			headerImage = (ImageView) convertView.findViewById(R.id.GroupedTableSectionHeaderImage);
			text = (HTMLTextView) convertView.findViewById(R.id.HTMLTextView);
			text.setTextColor(Color.BLACK);
			}

		public void setHeaderImageVisibilityByPosition(int position)
			{
			// The header at position 0 hides its image; every later header shows it.
			if (position == 0)
				headerImage.setVisibility(View.GONE);
			else
				headerImage.setVisibility(View.VISIBLE);
			}
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
		{
		View row = convertView;

		if (viewTypes[position] > -1)
			{
			EffectivenessCellWrapper wrapper;
			if (row == null)
				{
				LayoutInflater inflater = LayoutInflater.from(context);

				row = inflater.inflate(R.layout.effectivenesscell, parent, false);
				wrapper = new EffectivenessCellWrapper(row);
				row.setTag(wrapper);
				}
			else
				{
				// Safe to cast because the list only recycles a view into a position of the same
				// view type.
				wrapper = (EffectivenessCellWrapper) row.getTag();
				}

			SearchResultDetails details = results.get(viewTypes[position]);
			wrapper.productName.setText(details.text);
			wrapper.condition.setText(details.condition);
			wrapper.effectivenessText.setText(details.diseaseText);
			}
		else
			{
			EffectivenessHeaderWrapper wrapper;
			if (row == null)
				{
				LayoutInflater inflater = LayoutInflater.from(context);

				row = inflater.inflate(R.layout.groupedtablesectionheadercell, parent, false);
				wrapper = new EffectivenessHeaderWrapper(row);
				row.setTag(wrapper);
				}
			else
				{
				wrapper = (EffectivenessHeaderWrapper) row.getTag();
				}

			wrapper.setHeaderImageVisibilityByPosition(position);
			wrapper.text.setText(ContentBundle.effectiveness_description((-(viewTypes[position]))));
			}

		return row;
		}

	public void onItemClick(int position, Composite parent, Activity activity)
		{
		// The position must map to a result; headers are disabled through isEnabled.
		SearchResultDetails chosen = results.get(viewTypes[position]);
		Monograph m = new Monograph(chosen.text, chosen.resultID, false);
		parent.add(m);
		m.didSelectComponent(activity);
		}
	}
