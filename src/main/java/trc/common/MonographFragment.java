package trc.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import trc.common.database.MonographDetailsAsyncTask;
import trc.common.database.MonographDetailsAsyncTaskDelegate;
import trc.common.database.MonographResultDetails;
import trc.common.database.MonographResultDetails.ProductFieldsND;
import trc.common.database.MonographResultDetails.ProductFieldsNDC;
import trc.common.database.NatDatDB;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ConsumerEffectivenessMonograph;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Monograph;
import trc.common.xmlmenusystem.MonographDetails;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

/**
 * Shows one monograph as a list of field rows. Each row's code in the adapter decides what a tap
 * opens: zero or more is an index into the result's monographFields, -1 opens brand names, -3
 * opens NDC effectiveness, and -2 is the non-clickable caption row.
 */
public class MonographFragment extends ContentFragment implements AdapterView.OnItemClickListener, MonographDetailsAsyncTaskDelegate {
	/* The monograph component being displayed. */
	private Monograph monographComponent;
	/**
	 * Null until the async search delivers a result. onResume uses null to decide whether to run
	 * the search again.
	 */
	private MonographResultDetails resultDetails;
	/**
	 * Holds either the ND or the NDC adapter. Both can be cast to ProductMonographAdapterND
	 * because the NDC adapter extends it.
	 */
	private BaseAdapter productAdapter;
	private ListView listView;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is inflated without attaching it to the container, because the fragment
		// framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.monograph_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.monographListView);
		try {
			// The current menu component may be a child of the monograph rather than the monograph
			// itself. A failed cast falls back to its parent, and that cast can still throw.
			monographComponent = (Monograph) Menu.sharedInstance().currentComponent;
		} catch (Exception e) {
			Debug.log("SEARCH", "In MonographActivity.onCreate() current component is not a Monograph component, grabbing from current component's parent.");
			monographComponent = (Monograph) Menu.sharedInstance().currentComponent.parent;
		}
		listView.setOnItemClickListener(this);
		return rootView;
	}
	
	@Override
	public void onResume() {
		// Child components are cleared on every resume, so rows that were added on a tap, like
		// search results or effectiveness, do not pile up when the user returns.
		super.onResume();
        // Set the title of the action bar.
        ContentFragmentActivity contentFragmentActivity = (ContentFragmentActivity) getActivity();
		// Titles are set again on each resume because the activity's title is shared by every
		// content fragment.
		contentFragmentActivity.setCurrentScreenTitle(monographComponent.caption);
		if (monographComponent.parent != null)
		{
			contentFragmentActivity.setPreviousScreenTitle(monographComponent.parent.caption);
		}
		/* Clear all children components. */ 
		monographComponent.removeAllChildren();
		/* Initiate the search by dispatching an async task. */
		if (resultDetails == null)
		{
			// The search runs only when no result is held yet. The second argument is true only
			// when the monograph comes from the brand table. After the search, this fragment is
			// called back through onMonographDetailSearchComplete.
			AsyncTaskHelper.executeTask(new MonographDetailsAsyncTask(monographComponent.primaryKey, monographComponent.table == NatDatDB.Tables.TABLE_BRAND), new MonographDetailsAsyncTaskDelegate[]{this});
		}
		else
			listView.invalidateViews();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row's field code is read from the adapter's parallel list, so cellText and
		// cellProductFields must stay the same length and in the same order.
		int productField = ((ProductMonographAdapterND)productAdapter).cellProductFields.get(position);
		if (productField >= 0)
		{
			// The drug interaction index differs between the ND and NDC field sets, so the index
			// is chosen by publication type. The interaction branch is taken only when rows exist.
			// With no rows, the tap falls through and shows that field's monograph text instead.
			if ((productField == (Publications.currentPublicationType() == Publications.PublicationType.ND ? ProductFieldsND.ProductFieldDrugInteraction.toInt() : ProductFieldsNDC.ProductFieldDrugInteraction.toInt())) && (resultDetails.ingredientInteractions.numInteractionRows() > 0))
			{
				/* Drug interactions are a special case: if we have any interaction rows, show them as search results
				 * attached to the monograph component. */
				SearchResults searchResultsComponent = new SearchResults(Search.SearchType.SEARCH_TYPE_INTERACTION_EXECUTE);
				// The results component is added under the monograph before it is selected, so it
				// has a parent. The next onResume removes it again.
				monographComponent.add(searchResultsComponent);
				searchResultsComponent.caption = resultDetails.name;
				searchResultsComponent.productInteractions = resultDetails.ingredientInteractions;
				/* Call didSelectComponent() for the search results component to simulate a user selecting the component. */
				searchResultsComponent.didSelectComponent(getActivity());
			}
			else
			{
				// User selected a product field, show the monograph details for the product field.
				MonographDetails monographDetails = new MonographDetails((String)resultDetails.monographFields[productField], 
						((ProductMonographAdapterND)productAdapter).cellText.get(position));
				// The product name, not the field label, becomes the title of the details screen.
				monographDetails.caption = monographComponent.productName;
				/* Call didSelectComponent() for the monograph details component to simulate a user selecting the component. */
				monographDetails.didSelectComponent(getActivity());
			}
		} else if (productField == -1)
		{
			// Set up results that allows user to view brand names associated with a given active ingredient.
			MonographDetails brandNamesDetails = new MonographDetails(MonographDetails.MonographDetailsType.MONOGRAPH_DETAILS_PRODUCT_COUNTS, resultDetails, 
					StringTable.stringForKey("ViewBrandsContainingProduct"));
			// The same string key serves as both the row text and the caption of the brand-names
			// screen.
			brandNamesDetails.caption = StringTable.stringForKey("ViewBrandsContainingProduct");
			/* Call didSelectComponent() for the monograph details component to simulate a user selecting the component. */
			brandNamesDetails.didSelectComponent(getActivity());
		} else if (productField == -3)
		{
			// Code -3 is produced only by the NDC adapter, which adds it when any effectiveness
			// note is non-empty.
			ConsumerEffectivenessMonograph cem = new ConsumerEffectivenessMonograph(resultDetails, 
					StringTable.stringForKey("ProductFieldEffectiveness"));
			/* Call didSelectComponent() for the effectiveness component to simulate a user selecting the component. */
			monographComponent.add(cem);
			cem.didSelectComponent(getActivity());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to the default handling.
		return false;
	}

	@Override
	public void onMonographDetailSearchComplete(MonographResultDetails r) {
		Debug.log("SEARCH", "Monograph result details search complete!  Reloading list view with results.");
		// A null result is stored too. The list keeps its previous adapter, and the next onResume
		// starts the search again.
		resultDetails = r;
		if (r != null)
		{
			// The adapter type must match the current publication, because the field indices
			// differ between ND and NDC.
			if (Publications.currentPublicationType() == Publications.PublicationType.ND)
				productAdapter = new ProductMonographAdapterND(monographComponent.productName, resultDetails);
			else
				productAdapter = new ProductMonographAdapterNDC(monographComponent.productName, resultDetails);
			listView.setAdapter(productAdapter);
			listView.invalidateViews();
		}
	}
	
	/**
     * This is the model adapter that is used with the result details list view.  This is the product details view
     * for the ND publication.
     * @see     BaseAdapter
     */
	private class ProductMonographAdapterND extends BaseAdapter {
		/* List of the cell text to display. */
    	public ArrayList<String> cellText;
    	/**
    	 * This list runs in parallel with cellText. It holds a monographFields index, or a
    	 * negative code: -2 for the caption, -1 for brand names, -3 for NDC effectiveness.
    	 */
    	public ArrayList<Integer> cellProductFields;
    	
    	/**
         * Constructor for derived classes.
         */
    	protected ProductMonographAdapterND()
    	{
    		//Do not do anything, we will construct in the derived instance.
    	}
    	
    	/**
         * Completes the initialization of this class with a valid list of cell text parameters and a search result details class
         * instance from which we create our cell strings.
         * @param		ingredientName The name of the ingredient
         * @param		details The result details class instance.
         */
    	public ProductMonographAdapterND(String ingredientName, MonographResultDetails details)
    	{
    		// Row 0 is always the ingredient name, tagged -2. isEnabled and getView both depend on
    		// it being at position 0.
    		cellText = new ArrayList<String>();
    		cellProductFields = new ArrayList<Integer>();
    		cellText.add(ingredientName);
    		cellProductFields.add(-2);
    		/* If we have product counts to show, add a cell stating so. */
    		boolean hasOtherProductNames = false;
    		// The count fields must hold Integer values, because they are cast and unboxed here. A
    		// brand-names row appears if any of the three counts is above zero.
    		if ((Integer)details.monographFields[ProductFieldsND.ProductFieldProductCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if ((Integer)details.monographFields[ProductFieldsND.ProductFieldCanadaNPNCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if ((Integer)details.monographFields[ProductFieldsND.ProductFieldUSPVerifiedCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if (hasOtherProductNames)
    		{
    			cellText.add(StringTable.stringForKey("ViewBrandsContainingProduct"));
    			cellProductFields.add(-1);
    		}
    		/* Add alternate name cell if we have an alternate name. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldAlternateName.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldAlternateName"));
    			cellProductFields.add(ProductFieldsND.ProductFieldAlternateName.toInt());
    		}
    		/* Add additional terms cell if we have additional terms. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldAdditionalTerms.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldAdditionalTerms"));
    			cellProductFields.add(ProductFieldsND.ProductFieldAdditionalTerms.toInt());
    		}
    		/* Add botanical name cell if we have a botanical name. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldBotanicalName.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldBotanicalName"));
    			cellProductFields.add(ProductFieldsND.ProductFieldBotanicalName.toInt());
    		}
    		/* Add product use cell if we have a product use. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldProductUse.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldProductUse"));
    			cellProductFields.add(ProductFieldsND.ProductFieldProductUse.toInt());
    		}
    		/* Add safety cell if we have a safety message. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldSafety.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldSafety"));
    			cellProductFields.add(ProductFieldsND.ProductFieldSafety.toInt());
    		}
    		/* Add effectiveness cell if we have an effectiveness message. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldEffectiveness.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldEffectiveness"));
    			cellProductFields.add(ProductFieldsND.ProductFieldEffectiveness.toInt());
    		}
    		/* Add active ingredient cell if we have an active ingredient. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldActiveIngredient.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldActiveIngredient"));
    			cellProductFields.add(ProductFieldsND.ProductFieldActiveIngredient.toInt());
    		}
    		/* Add adverse reaction cell if we have an adverse reaction. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldAdverseReaction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldAdverseReaction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldAdverseReaction.toInt());
    		}
    		/* Add herb interaction cell if we have an herb interaction note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldHerbInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldHerbInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldHerbInteraction.toInt());
    		}
    		/* Add interactions cell if we have interactions. */
    		if (details.ingredientInteractions.numInteractionRows() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldDrugInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldDrugInteraction.toInt());
    		}
    		else
    		{
    			// The drug interactions cell is shown even when there are no interaction rows.
    			cellText.add(StringTable.stringForKey("ProductFieldDrugInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldDrugInteraction.toInt());
    		}
    		/* Add nutrient depletion cell if we have a nutrient depletion note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldNutrientDepletion.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldNutrientDepletion"));
    			cellProductFields.add(ProductFieldsND.ProductFieldNutrientDepletion.toInt());
    		}
    		/* Add food interaction cell if we have a food interaction note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldFoodInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldFoodInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldFoodInteraction.toInt());
    		}
    		/* Add lab interaction cell if we have a lab interaction note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldLabInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldLabInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldLabInteraction.toInt());
    		}
    		/* Add disease interaction cell if we have a disease interaction note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldDiseaseInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldDiseaseInteraction"));
    			cellProductFields.add(ProductFieldsND.ProductFieldDiseaseInteraction.toInt());
    		}
    		/* Add dosage cell if we have a dosage note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldDosage.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldDosage"));
    			cellProductFields.add(ProductFieldsND.ProductFieldDosage.toInt());
    		}
    		/* Add comments cell if we have a comments note. */
    		if (((String) details.monographFields[ProductFieldsND.ProductFieldComments.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldComments"));
    			cellProductFields.add(ProductFieldsND.ProductFieldComments.toInt());
    		}
    	}
    	
        /**
         * The adapter counts as empty only before cellText is built. After construction it always
         * holds at least the caption row.
         */
        public boolean isEmpty()
        {
        	if (this.cellText == null)
        		return true;
        	else
        		return false;
        }
        
        /**
         * Returning false tells the ListView to ask isEnabled for each row, which makes the
         * caption row inert.
         */
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int position)
        {
            // Only row 0, the caption, is disabled. Every other row is clickable.
            return (position > 0);
        }
        
        public int getCount()
        {
            return cellText.size();
        }
        
        public Object getItem(int position)
        {
            return cellText.get(position);
        }
        
        public long getItemId(int position)
        {
            // The row's field code doubles as the item id, so getView can spot the -2 caption row
            // by its id.
            return cellProductFields.get(position);
        }
        
        public int getViewTypeCount()
        {
            /* All cells use the same layout. */
            return 1;
        }

        public int getItemViewType(int row)
        {
            /* Return the cell type to reuse. */
            return 0;
        }
        
        /**
         * Cells are recycled, so every style property is set in both branches. Otherwise a
         * recycled caption cell would keep its blue, centred look on an ordinary row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	String cellTextStr = (String)getItem(position);
        	DynamicLengthTextCellWrapper wrapper;
        	
        	if (convertView == null) {
        		/* Initialize our cell and our cell wrapper.*/
        		convertView = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
    			// The wrapper is stored as the view's tag so later recycled calls can reach it
    			// without another lookup.
    			wrapper = new DynamicLengthTextCellWrapper(convertView, true);
                convertView.setTag(wrapper);
        	} else {
        		/* We already have a cell and cell wrapper for this cell, use it instead of allocating new memory. */
        		wrapper = (DynamicLengthTextCellWrapper) convertView.getTag();
        	}
        	
        	/* Fill the text label binding. */
        	wrapper.getTextView().setHTMLText(cellTextStr);
        	/* We never have an image. */
			wrapper.getImageView().setVisibility(View.GONE);
			
        	// A -2 id marks the caption row, no matter where it sits in the list.
        	if (this.getItemId(position) == -2)
        	{
        		/* Center caption cells. */
	        	HTMLTextView cellTextView = wrapper.getTextView();
	        	cellTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				/* Set text color to blue. */
				cellTextView.setTextColor(Color.BLUE);
				/* Never show disclosure indicator for caption cells. */
				wrapper.getAccessoryView().setVisibility(View.GONE);
        	}
        	else
        	{
        		/* Left justify cell content. */
        		HTMLTextView cellTextView = wrapper.getTextView();
        		cellTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        		/* All other cells except caption cells have black text. */
        		cellTextView.setTextColor(Color.BLACK);
        		/* All other non-caption cells have disclosure indicators. */
				wrapper.getAccessoryView().setVisibility(View.VISIBLE);
        	}
        	
			/* Return our cell's view. */
    		return convertView;
        }
	}
	
	/**
     * This is the model adapter that is used with the result details list view.  This is the product details view
     * for the NDC publication.
     * @see     BaseAdapter
     */
	private class ProductMonographAdapterNDC extends ProductMonographAdapterND {
		/**
         * Completes the initialization of this class with a valid list of cell text parameters and a search result details class
         * instance from which we create our cell strings.
         * @param		ingredientName The name of the ingredient
         * @param		details The result details class instance.
         */
		public ProductMonographAdapterNDC(String ingredientName, MonographResultDetails details)
    	{
    		// This builds the same parallel lists as the ND constructor, but uses the NDC field
    		// indices and row order. The protected no-argument super constructor leaves the lists
    		// for this constructor to fill.
    		cellText = new ArrayList<String>();
    		cellProductFields = new ArrayList<Integer>();
    		cellText.add(ingredientName);
    		cellProductFields.add(-2);
    		/* If we have product counts to show, add a cell stating so. */
    		boolean hasOtherProductNames = false;
    		// The counts are cast to Integer just as in ND, so these NDC fields must hold Integer
    		// values.
    		if ((Integer)details.monographFields[ProductFieldsNDC.ProductFieldProductCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if ((Integer)details.monographFields[ProductFieldsNDC.ProductFieldCanadaNPNCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if ((Integer)details.monographFields[ProductFieldsNDC.ProductFieldUSPVerifiedCount.toInt()] > 0)
    			hasOtherProductNames = true;
    		if (hasOtherProductNames)
    		{
    			cellText.add(StringTable.stringForKey("ViewBrandsContainingProduct"));
    			cellProductFields.add(-1);
    		}
    		/* Add description cell if we have an description. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldDescription.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldDescription"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldDescription.toInt());
    		}
    		/* Add effectiveness cell if we have an effectiveness message. */
			boolean hasEffectiveness = false;
			// Every field from ProductFieldEffective up to NUM_PRODUCT_FIELDS counts as an
			// effectiveness note. If any one of them is non-empty, a single row tagged -3 is added
			// instead of one row per field. Null entries are skipped here, unlike the single-field
			// checks.
			for (int i = ProductFieldsNDC.ProductFieldEffective.toInt(); i < MonographResultDetails.NUM_PRODUCT_FIELDS; i++)
			{
				String noteForThisField = (String)details.monographFields[i];
				if (noteForThisField != null)
				{
					if (noteForThisField.length() > 0)
					{
						hasEffectiveness = true;
						// One non-empty note is enough to decide, so the scan stops at the first
						// one.
						break;
					}
				}
			}
			if (hasEffectiveness)
			{
    			cellText.add(StringTable.stringForKey("ProductFieldEffectiveness"));
    			cellProductFields.add(-3);
			}
			/* Add action cell if we have an action. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldAction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldAction"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldAction.toInt());
    		}
    		/* Add safety cell if we have a safety message. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldSafety.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldSafety"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldSafety.toInt());
    		}
    		/* Always show a drug interactions cell. */
			cellText.add(StringTable.stringForKey("ProductFieldDrugInteraction"));
			// This row is added unconditionally, with no check on the interaction count. A tap
			// shows interactions only when rows exist.
			cellProductFields.add(ProductFieldsNDC.ProductFieldDrugInteraction.toInt());
    		/* Add nutrient depletion cell if we have a nutrient depletion note. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldNutrientDepletion.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldNutrientDepletion"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldNutrientDepletion.toInt());
    		}
    		/* Add herb interaction cell if we have an herb interaction note. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldHerbInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldHerbInteraction"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldHerbInteraction.toInt());
    		}
    		/* Add food interaction cell if we have a food interaction note. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldFoodInteraction.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldFoodInteraction"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldFoodInteraction.toInt());
    		}
    		/* Add dosage cell if we have a dosage note. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldDosage.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldDosage"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldDosage.toInt());
    		}
    		/* Add other product cell if we have a other product names note. */
    		if (((String) details.monographFields[ProductFieldsNDC.ProductFieldOtherNames.toInt()]).length() > 0)
    		{
    			cellText.add(StringTable.stringForKey("ProductFieldOtherNames"));
    			cellProductFields.add(ProductFieldsNDC.ProductFieldOtherNames.toInt());
    		}
    	}
	}

}
