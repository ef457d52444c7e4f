/*
 * Turns a flat list of search results into a sectioned Android list, with one header row in front
 * of each run of results that share a table. The constructor scans the results once and fills
 * three parallel arrays: each section's table, its result count, and its view type. headerIndex
 * and getItem turn a list position into either a header title or a result index using those
 * counts. getItemViewType and getView then use the view-type array to pick a header cell, a brand
 * cell, an effectiveness cell or a plain text cell.
 */
package trc.common.database;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import trc.common.R;
import trc.common.debug.Debug;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Search;

public class SearchResultsListViewAdapter extends BaseAdapter {
	
	/** List of search results */
	private ArrayList<SearchResultDetails> results;
	
	/** Listview owner */
	private Activity listViewOwner;
	
	/**
	 * Table of each section, in the order its run first appears in the results.
	 */
	private NatDatDB.Tables[] sectionTables;
	
	/** Number of results in each section */
	private int[] sectionCounts;
	
	/** The view type of each section; index zero is the section header
	 * type. */
	private int[] sectionViewTypes;
	
	/**
	 * Read once in the constructor, so a later sign-in or NMBER setting change only shows after a
	 * new adapter is built.
	 */
	private boolean userAuthenticated;
	
	private boolean nmberEnabled;

	/**
	 * Sections are runs of equal tables, not distinct tables, so a table that comes back after
	 * another one opens a second section. For example, tables BRAND, BRAND, PRODUCT give
	 * sectionTables [BRAND, PRODUCT], sectionCounts [2, 1] and sectionViewTypes [-1,
	 * BRAND.toInt(), PRODUCT.toInt()].
	 */
	public SearchResultsListViewAdapter(Search.SearchType searchType, ArrayList<SearchResultDetails> searchResults, Activity owner) {
		super();
		this.results = searchResults;
		listViewOwner = owner;
		sectionTables = null;
		sectionCounts = null;
		int tableCount = 0;
		for (SearchResultDetails r : searchResults) {
			// The first result creates arrays of length one. With no results they stay null, which
			// getCount and getViewTypeCount check for.
			if (sectionTables == null) {
				tableCount = 1;
				sectionTables = new NatDatDB.Tables[tableCount];
				sectionTables[tableCount - 1] = r.resultTable;
				sectionCounts = new int[tableCount];
				sectionCounts[tableCount - 1] = 1;
				
				sectionViewTypes = new int[tableCount + 1];
				sectionViewTypes[0] = -1; // Section header
				sectionViewTypes[1] = r.resultTable.toInt();

			}
			else if(r.resultTable != sectionTables[tableCount - 1]) {
				// A new table grows each array by one slot, copies the old entries and writes the
				// new section at the end. The view-type array stays one longer because slot zero
				// is the header.
				tableCount++;
				NatDatDB.Tables[] oldTables = sectionTables;
				sectionTables = new NatDatDB.Tables[tableCount];
				System.arraycopy(oldTables, 0, sectionTables, 0, oldTables.length);
				
				int[] oldSectionCounts = sectionCounts;
				sectionCounts = new int[tableCount];
				System.arraycopy(oldSectionCounts, 0, sectionCounts, 0, oldSectionCounts.length);
				sectionTables[tableCount - 1] = r.resultTable;
				sectionCounts[tableCount - 1] = 1;
				
				int[] oldViewTypes = sectionViewTypes;
				sectionViewTypes = new int[tableCount + 1];
				System.arraycopy(oldViewTypes, 0, sectionViewTypes, 0, oldViewTypes.length);
				sectionViewTypes[tableCount] = r.resultTable.toInt();
			}
			else {
				// Same table as the previous result, so it joins the current section.
				sectionCounts[tableCount - 1] += 1;
			}
		}
		
		UserData userData = UserDB.get_user_data();
		userAuthenticated = userData.authenticated;
		nmberEnabled = userData.nmberEnabled;
	}
	
	
	
	@Override
	public boolean isEmpty() {
		if (results == null) {
			return true;
		}
		return results.isEmpty();
	}


	/**
	 * Returns the section whose header sits at this position, or -1 for a result row. Section j's
	 * header comes after all rows of sections 0 to j-1 plus their j headers.
	 */
	private int headerIndex(int position) {
		if (position == 0) {
			return 0;
		}
		int current = sectionCounts[0];
		for (int j = 1; j < sectionCounts.length; ++j) {
			// With counts [3, 2], j = 1 checks 3 + 1 = 4, so position 4 is the second header and
			// positions 5 and 6 are its results.
			if (position == current + j) {
				return j;
			}
			current += sectionCounts[j];
		}
		return -1;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Header rows cannot be selected, so the list must ask isEnabled for each row.
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return headerIndex(position) < 0;
	}

	@Override
	public int getCount() {
		// Each section adds one header row. The arrays are null when the result list is empty.
		if (results == null || sectionTables == null) {
			return 0;
		}
		// Counts [3, 2] hold 5 results in 2 sections, giving 7 rows.
		return results.size() + sectionTables.length;
	}

	@Override
	public Object getItem(int position) {
		if (results == null) {
			return null;
		}
		int index = headerIndex(position);
		// A header row returns its localized section title as a String, which getItemViewType uses
		// to tell headers from results.
		if (index >= 0) {
			NatDatDB.Tables sectionTable = sectionTables[index];
			switch (sectionTable) {
				case TABLE_PRODUCT: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_PRODUCT");
				}
				case TABLE_BRAND: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_BRAND");
				}
				case TABLE_NDEFFECTIVESEARCH: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_NDEFFECTIVESEARCH");
				}
				case TABLE_NDINTERACTDRUGS: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_NDINTERACTDRUGS");
				}
				case TABLE_NDDISEASES: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_NDDISEASES");
				}
				case TABLE_NDINTERACTSEARCH: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_NDINTERACTSEARCH");
				}
				case TABLE_NDNUTRIENTDEPLETIONSEARCH: {
					return StringTable.stringForKey("TABLE_SECTION_TITLE_NDNUTRIENTDEPLETIONSEARCH");
				}
				default: {
					break;
				}
			}
		}
		
		// Each pass adds one section's rows plus its header, and the result index subtracts the i
		// + 1 headers seen so far. With counts [3, 2], position 5 fails at current 4, passes at
		// current 7 with i = 1, and maps to result 5 - 1 - 1 = 3.
		int current = 0;
		for (int i = 0; i < sectionTables.length; ++i) {
			current += sectionCounts[i];
			current++; // Section header
			if (position <= current) {
				return results.get(position - i - 1);
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// Header rows are the only String items and always use type 0.
		if (item.getClass() == String.class) {
			return 0; // Section header cell type.
		}
		SearchResultDetails searchResult = (SearchResultDetails) item;
		// Returns the first index whose table value matches. If a table appears in two sections,
		// both use the earlier index.
		for (int i = 1; i < sectionViewTypes.length; ++i) {
			if (sectionViewTypes[i] == searchResult.resultTable.toInt()) {
				return i;
			}
		}
		Debug.log("SEARCH", "Returning invalid view type, couldn't find the type for this position.");
		// A sentinel for a table the constructor never recorded.
		return -9999; // Invalid view type
	}



	@Override
	public int getViewTypeCount() {
		// An empty result list has no sections, only the header type.
		return sectionViewTypes == null ? 1 : sectionViewTypes.length;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The view type is an index into sectionViewTypes, so it has to be mapped back to a table
		// value before choosing the layout.
		Object item = getItem(position);
		int itemViewType = getItemViewType(position);
		
		// The switch keys on the raw table value that getItemViewType mapped to an index. Tables
		// other than 6 and 11 show their text in the same cell as products (0).
		switch(sectionViewTypes[itemViewType]) {
			case -1: {
				
				// A recycled header view already has its layout and background, so only its image
				// and text are updated.
				if (view == null) {
					view = listViewOwner.getLayoutInflater().inflate(R.layout.groupedtablesectionheadercell, parent, false);
					view.setBackgroundResource(R.color.lightGrayColor);
				}
				
				
				ImageView imageView = (ImageView)view.findViewById(R.id.GroupedTableSectionHeaderImage);
				/*
				 * Don't make the section header image visible
				 * if this is the first one.
				 */
				if (position == 0) {
					// The first header has no divider image. Later headers set it visible again,
					// because recycled views keep their old visibility.
					imageView.setVisibility(View.GONE);
				}
				else {
					imageView.setVisibility(View.VISIBLE);
				}
				
				HTMLTextView headerLabel = (HTMLTextView) view.findViewById(R.id.HTMLTextView);
				headerLabel.setTextColor(Color.BLACK);
				headerLabel.setHTMLText((String)item);				
				
				break;
			}
			case 0:
			default: {
				SearchResultDetails searchResult = (SearchResultDetails) item;
				
				DynamicLengthTextCellWrapper wrapper;
				if (view == null) {
					view = listViewOwner.getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
					// The wrapper is kept in the view's tag so recycled cells skip findViewById.
					// The image is hidden only when the cell is created.
					wrapper = new DynamicLengthTextCellWrapper(view, true);
					view.setTag(wrapper);
					
					wrapper.getImageView().setVisibility(View.GONE);
				}
				else {
					wrapper = (DynamicLengthTextCellWrapper) view.getTag();
				}
				
				HTMLTextView textView = wrapper.getTextView();
				
				// Plain results share one text size and show their full text.
				textView.setTextSize(24.0f);
				textView.setHTMLText(searchResult.text);
					
								
				break;
			}
			// Brand cells show a USP badge, an NMBER badge for valid ratings when NMBER is on, and
			// the brand name with its manufacturer.
			case 6: {
				if (view == null) {
					view = listViewOwner.getLayoutInflater().inflate(R.layout.brandcell, parent, false);
				}
				SearchResultDetails result = (SearchResultDetails) item;
				
				// USP Verification
				ImageView imageView = (ImageView) view.findViewById(R.id.CertifiedImage);
				// Both branches set visibility, because a recycled cell may still show the
				// previous brand's badge.
				if (result.isUSPVerified) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageResource(R.drawable.usp_small);
				}
				else {
					imageView.setVisibility(View.GONE);
				}
				
				// NMBER Ranking
				imageView = (ImageView) view.findViewById(R.id.NMBERImage);
				// Only ratings 1 to 10 have a badge drawable, matching the valid range in
				// SearchResultDetails.
				if (nmberEnabled && result.brandRating > 0 && result.brandRating < 11) {
					imageView.setVisibility(View.VISIBLE);
					
					switch (result.brandRating) {
						case 1: {
							imageView.setImageResource(R.drawable.nmber1);
							break;
						}
						case 2: {
							imageView.setImageResource(R.drawable.nmber2);
							break;
						}
						case 3: {
							imageView.setImageResource(R.drawable.nmber3);
							break;
						}
						case 4: {
							imageView.setImageResource(R.drawable.nmber4);
							break;
						}
						case 5: {
							imageView.setImageResource(R.drawable.nmber5);
							break;
						}
						case 6: {
							imageView.setImageResource(R.drawable.nmber6);
							break;
						}
						case 7: {
							imageView.setImageResource(R.drawable.nmber7);
							break;
						}
						case 8: {
							imageView.setImageResource(R.drawable.nmber8);
							break;
						}
						case 9: {
							imageView.setImageResource(R.drawable.nmber9);
							break;
						}
						case 10: {
							imageView.setImageResource(R.drawable.nmber10);
							break;
						}
						default: {
							break;
						}
					}
				}
				else {
					imageView.setVisibility(View.GONE);
				}
				
				// Text
				HTMLTextView brandView = (HTMLTextView) view.findViewById(R.id.BrandName);
				
				String []strings;
				
				// Text in the form "name by maker" is split so the brand goes on the first line
				// and the maker on the second. Without " by " the maker line is hidden.
				if (result.text.contains(" by ")) {
					strings = result.text.split(" by ");
					brandView.setHTMLText(strings[0]);
					HTMLTextView manuForBrandView = (HTMLTextView) view.findViewById(R.id.ManufacturerName);
					manuForBrandView.setHTMLText(strings[1]);
					manuForBrandView.setVisibility(View.VISIBLE);
				}
				else {
					brandView.setHTMLText(result.text);
					
					HTMLTextView manuForBrandView = (HTMLTextView) view.findViewById(R.id.ManufacturerName);
					manuForBrandView.setVisibility(View.GONE);
				}
				
				break;
			}
			// Effectiveness cells reuse the brand layout with both badges hidden. The manufacturer
			// line shows the condition.
			case 11: {
				if (view == null) {
					view = listViewOwner.getLayoutInflater().inflate(R.layout.brandcell, parent, false);
				}
				SearchResultDetails result = (SearchResultDetails) item;
				
				// USP Verification
				ImageView imageView = (ImageView) view.findViewById(R.id.CertifiedImage);
				imageView.setVisibility(View.GONE);
				
				imageView = (ImageView)view.findViewById(R.id.NMBERImage);
				imageView.setVisibility(View.GONE);
				
				HTMLTextView brandView = (HTMLTextView) view.findViewById(R.id.BrandName);
						
				// Users who are signed in see the result's name. Others see fixed subscribe text,
				// but both see the effectiveness description in parentheses.
				if (userAuthenticated) {
					brandView.setText(result.text + " (" + ContentBundle.effectiveness_description(result.effectivenessRating) + ")");
				}
				else {
					
					brandView.setText("Product (subscribe for effectiveness results)" + " (" + ContentBundle.effectiveness_description(result.effectivenessRating) + ")");
					
				}
				
				HTMLTextView manuForBrandView = (HTMLTextView) view.findViewById(R.id.ManufacturerName);
				manuForBrandView.setText(result.condition);
				
				break;
			}			
		}
		
		return view;
	}

}
