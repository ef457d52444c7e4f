/*
 * Lets the user type search terms and choose which of the advanced search settings a search
 * covers, then starts that search. onCreate turns every setting on, binds the list to the inner
 * adapter, and takes the Search component from the shared Menu, clearing its children. The adapter
 * draws two fixed command rows, then one row per setting, and reads the shared searchSettings
 * array to decide whether each checkmark shows. onItemClick changes that same array and redraws
 * the list. Both the keyboard's search action and the search button lead to performSearch, which
 * adds a new SearchResults child to the Search component and selects it.
 */
package trc.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import trc.common.debug.Debug;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

public class AdvancedSearchActivity extends ContentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One flag per advanced search setting, indexed by the setting's number; true means the
	 * setting is checked and is passed along with the search.
	 */
	private boolean [] searchSettings;
	private ListView productFieldsListView;
	/**
	 * The Search component from the shared Menu; performSearch hangs each new SearchResults under
	 * it as a child.
	 */
	private Search searchComponent;
	
	/**
	 * Fixed row layout: position 0 selects all and position 1 deselects all. Any position p from 2
	 * on shows setting p - 2, so position 2 is setting 0.
	 */
	private class AdvancedSearchListAdapter extends BaseAdapter {
		  
		public boolean areAllItemsEnabled() {
			return true;
		}

		public boolean isEmpty() {
			return false;
		}
		
		public int getCount() {
			return 20; //18 search settings plus the select all and deselect all cells.
		}
		
		public Object getItem(int index) {
			return null;
		}

		public long getItemId(int index) {
			return index - 2; //Setting cells map to their setting index; select all / deselect all become negative.
		}
			
		public boolean isEnabled(int index) {
			return true;
		}
			
		public int getItemViewType(int index) {
			return 0;
		}
		
		public int getViewTypeCount() {
			return 1;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			DynamicLengthTextCellWrapper cellWrapper;
			
			// Only a newly inflated cell gets a wrapper stored as its tag and a checkmark
			// background. A recycled cell gets both back from its tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.dynamiclengthtextcell, parent, false);
				cellWrapper = new DynamicLengthTextCellWrapper(convertView, true);
				convertView.setTag(cellWrapper);
				
				//Hide image view, not needed by any of these cells
				cellWrapper.getImageView().setVisibility(View.GONE);
				cellWrapper.getAccessoryView().setBackgroundResource(R.drawable.checkmark);
			} else {
				cellWrapper = (DynamicLengthTextCellWrapper)convertView.getTag();
			}

			String cellText = null;
			if (index == 0) { //Cell clicked here will select all search settings.
				cellText = StringTable.stringForKey("AdvancedSearchSelectAll");
				// Every branch sets the checkmark's visibility because a recycled cell keeps
				// whatever visibility it had at its previous position.
				cellWrapper.getAccessoryView().setVisibility(View.GONE);
			} else if (index == 1){ //Cell clicked here will deselect all search settings.
				cellText = StringTable.stringForKey("AdvancedSearchDeselectAll");
				cellWrapper.getAccessoryView().setVisibility(View.GONE);
			} else { //This cell represents a single setting that can be selected / deselected.
				// For position 4 this gives 2, and that one number picks both the enum value
				// through fromInt and the flag in searchSettings.
				final int adjustedIndex = index - 2;
				SearchResults.AdvancedSearchSettings setting = SearchResults.AdvancedSearchSettings.fromInt(adjustedIndex);
				switch (setting){
				case ALSO_KNOWN_AS:cellText = StringTable.stringForKey("AdvancedSearchSettingAlternateName");break;
				case SCIENTIFIC_NAMES:cellText = StringTable.stringForKey("AdvancedSearchSettingBotanicalName");break;
				case PEOPLE_USE_THIS_FOR:cellText = StringTable.stringForKey("AdvancedSearchSettingProductUse");break;
				case SAFETY:cellText = StringTable.stringForKey("AdvancedSearchSettingSafety");break;
				case EFFECTIVENESS:cellText = StringTable.stringForKey("AdvancedSearchSettingEffectiveness");break;
				case MECHANISM_OF_ACTION:cellText = StringTable.stringForKey("AdvancedSearchSettingPtEdEnCAction");break;
				case ADVERSE_REACTIONS:cellText = StringTable.stringForKey("AdvancedSearchSettingAdverseReaction");break;
				case INTERACTIONS_NATURAL_PRODUCTS:cellText = StringTable.stringForKey("AdvancedSearchSettingHerbInteraction");break;
				case INTERACTIONS_DRUGS:cellText = StringTable.stringForKey("AdvancedSearchSettingDrugInteraction");break;
				case NUTRIENT_DEPLETION:cellText = StringTable.stringForKey("AdvancedSearchSettingNutrientDepletion");break;
				case INTERACTIONS_FOOD:cellText = StringTable.stringForKey("AdvancedSearchSettingFoodInteraction");break;
				case INTERACTIONS_LAB_TESTS:cellText = StringTable.stringForKey("AdvancedSearchSettingLabInteraction");break;
				case INTERACTIONS_DISEASES:cellText = StringTable.stringForKey("AdvancedSearchSettingDiseaseInteraction");break;
				case DOSAGE_AND_ADMINISTRATION:cellText = StringTable.stringForKey("AdvancedSearchSettingDosage");break;
				case COMMENTS:cellText = StringTable.stringForKey("AdvancedSearchSettingComments");break;
				case BRAND_NAME_PRODUCTS:cellText = StringTable.stringForKey("AdvancedSearchSettingBrandNameProducts");break;
				case INGREDIENTS:cellText = StringTable.stringForKey("AdvancedSearchSettingIngredients");break;
				case MANUFACTURERS:cellText = StringTable.stringForKey("AdvancedSearchSettingManufacturers");break;
				}
				if (searchSettings[adjustedIndex] == true) {
					cellWrapper.getAccessoryView().setVisibility(View.VISIBLE);
				} else {
					cellWrapper.getAccessoryView().setVisibility(View.GONE);
				}
			}
			
			cellWrapper.getTextView().setHTMLText(cellText);
			
			return convertView;
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log("SEARCH", "AdvancedSearchActivity.onCreate()");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedsearch);

		//Activate all advanced search settings by default
		searchSettings = new boolean [SearchResults.NUM_ADVANCED_SEARCH_SETTINGS];
		for (int i = 0; i < SearchResults.NUM_ADVANCED_SEARCH_SETTINGS; i++) {
			searchSettings[i] = true;
		}
			
		EditText searchField = (EditText)findViewById(R.id.searchText);
		// Pressing the keyboard's search action runs the same search as the search button.
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					performSearch(v.getText().toString());
				}
			return false;	
			}
		});
		
		
		productFieldsListView = null;
		productFieldsListView = (ListView)findViewById(R.id.productFieldsListView);
		productFieldsListView.setOnItemClickListener(this);
		productFieldsListView.setAdapter(new AdvancedSearchListAdapter());
		
		searchComponent = null;
		// The cast throws when the current Menu component is not a Search, and the catch then
		// takes that component's parent instead.
		try {
			searchComponent = (Search)(Menu.sharedInstance().currentComponent);
		} catch (Exception e) {
			searchComponent = (Search)(Menu.sharedInstance().currentComponent.parent); //If we are launching from search results.
			componentAtActivityStart = searchComponent; //Fix the state so that when we come back to this activity later we don't encounter the same exception.
		}
		
		// Drops children left from earlier visits, such as SearchResults added by performSearch,
		// so the next search's results are the only child.
		searchComponent.removeAllChildren();
		
		TextView searchStringLabel = (TextView)findViewById(R.id.searchLabel);
		searchStringLabel.setText(StringTable.stringForKey("AdvancedSearchPrompt"));
		
		ImageButton btn = (ImageButton)findViewById(R.id.searchButton);
		btn.setOnClickListener(this);
	}
    
    protected void onStart() {
    	Debug.log("SEARCH", "AdvancedSearchActivity.onStart()");
		
    	super.onStart();
    }

    protected void onResume() {
    	Debug.log("SEARCH", "AdvancedSearchActivity.onResume()");
		
    	super.onResume();
		
    	// Titles are set on every resume, and the previous-screen title only when the component
    	// has a parent.
    	setCurrentScreenTitle(searchComponent.caption);
		if (searchComponent.parent != null) {
			setPreviousScreenTitle(searchComponent.parent.caption);
		}
		
    	productFieldsListView.invalidateViews(); //Ensure all cells are updated
    }
    

    /**
     * position picks the command, while index is the adapter's item id, which is position minus 2;
     * tapping position 5 flips searchSettings[3].
     */
    public void onItemClick(AdapterView<?> list, View view, int position, long index){
    	if (position == 0) { //Toggle all settings on
    		for (int i = 0; i < SearchResults.NUM_ADVANCED_SEARCH_SETTINGS; i++){
    			searchSettings[i] = true;
    		}
    	} else if (position == 1) { //Toggle all settings off (set all to false)
    		for (int i = 0; i < SearchResults.NUM_ADVANCED_SEARCH_SETTINGS; i++){
    			searchSettings[i] = false;
    		}
    	} else { //Toggle whatever the current setting is
    		searchSettings[(int)index] = !searchSettings[(int)index]; //switch it
    	}
    	productFieldsListView.invalidateViews(); //Ensure all cells are updated
    }
    
	public void onClick(View v) {
		if (v.getId() == R.id.searchButton) { //"Search" button pressed in UI
			EditText searchStringField = (EditText)findViewById(R.id.searchText);
			Debug.log("SEARCH", "User pressed search button, executing search for: " + searchStringField.getText());
			performSearch(searchStringField.getText().toString());
		}
	}
	
	/**
	 * Null or zero-length terms only show an alert, which has setCancelable(false) and so closes
	 * only through its Ok button. Any other text hides the keyboard, builds a SearchResults from
	 * the terms and the current settings, adds it under searchComponent and selects it. For that
	 * reason onCreate must already have set searchComponent.
	 */
	private void performSearch(String terms) {
		if (terms == null || terms.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(StringTable.stringForKey("AdvancedSearchStringEmpty"))
			.setTitle(StringTable.stringForKey("EmptySearchStringTitle"))
			.setCancelable(false)
			.setPositiveButton("Ok", new EmptyListener());
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			EditText searchStringField = (EditText)findViewById(R.id.searchText);
			//Hide keyboard
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(searchStringField.getWindowToken(), 0);
			SearchResults results = new SearchResults(terms, searchSettings);
			results.isSuggestedTerm = false;
			results.caption = StringTable.stringForKey("SearchResultsTitle");
			searchComponent.add(results);
			// Called after add, so the new results are already among searchComponent's children
			// when they are selected.
			results.didSelectComponent(this);
		}
	}
}
