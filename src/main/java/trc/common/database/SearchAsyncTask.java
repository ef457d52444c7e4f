package trc.common.database;

import android.os.AsyncTask;

import java.util.ArrayList;

import trc.common.InteractionListFragment;
import trc.common.xmlmenusystem.SearchResults;

public class SearchAsyncTask extends AsyncTask<SearchDelegate, Void, Object> {

	private SearchResults resultsComponent;
	private SearchDelegate delegate;
	private String startLetter;
	private String endLetter;
	
	/**
	 * Constructor.
	 * @param searchResultsComponent Search results component.
	 */
	public SearchAsyncTask(SearchResults searchResultsComponent) {
		// Set reference properties.
		this.resultsComponent = searchResultsComponent;
	}

	/**
	 * Constructor for browse.
	 * @param searchResultsComponent Search results component.
	 * @param startLetter Start letter.
	 * @param endLetter End letter.
	 */
	public SearchAsyncTask(SearchResults searchResultsComponent, String startLetter, String endLetter) {
		this.resultsComponent = searchResultsComponent;
		this.startLetter = startLetter;
		this.endLetter = endLetter;
	}
	
	@Override
	protected Object doInBackground(SearchDelegate... params)
	{
		// Get a reference to the delegate.
		this.delegate = params[0];

		// Stays null for unhandled search types.
		Object data = null;

		// This is how we determine data.
		switch (this.resultsComponent.searchType) {
		case SEARCH_TYPE_EFFECTIVENESS:
		// Effectiveness and product searches share this path; the search type picks the query.
		case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
		{				
			// For product or medicine searches, we need to pass a data object.
			ArrayList<SearchResultDetails> results = new ArrayList<SearchResultDetails>();
			ContentBundle.search_for_term(this.resultsComponent.searchTerm, this.resultsComponent.isSuggestedTerm, this.resultsComponent.searchType, results);
			data = results;
			break;
		}
		case SEARCH_TYPE_INTERACTION:
		{
			// For interaction searches, we pass the current execution item, and get
			// search results.
			data = ContentBundle.search_for_interaction_items(this.resultsComponent.searchTerm, false);
			break;
		}
		case SEARCH_TYPE_NUTRIENT_DEPLETION:
		{
			// The same item search as interactions, with the flag set to true for nutrient
			// depletion.
			data = ContentBundle.search_for_interaction_items(this.resultsComponent.searchTerm, true);
			break;
		}
		case SEARCH_TYPE_INTERACTION_EXECUTE:
		{
			// We must pass the interaction container to the interaction search.
			InteractionContainer ic = this.resultsComponent.productInteractions;
			// A cached interaction container is returned as is; the query only runs when none
			// exists yet.
			if (ic == null) {
				ic = new InteractionContainer();
				data = ic;
				// The container is filled in place from the shared static item list, which must be
				// populated before this task runs.
				ContentBundle.search_for_interaction_between_items(InteractionListFragment.currentInteractionItems, ic);				
			} else {
				data = ic;
			}
			break;
		}
		case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
		{
			ArrayList<NutrientDepletionDetail> depletionSearch = new ArrayList<NutrientDepletionDetail>();
			data = depletionSearch;
			ContentBundle.search_for_nutrient_depletion(InteractionListFragment.currentInteractionItems, depletionSearch);
			break;
		}
		case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
		{
			data = ContentBundle.get_brands_containing_ingredient(this.resultsComponent);
			break;
		}
		case SEARCH_TYPE_ADVANCED:
		{
			// Create our array of search results.
			ArrayList<AdvancedResultDetails> searchResults = new ArrayList<AdvancedResultDetails>();

			// Pass the search term and the settings.
			ContentBundle.advanced_search(this.resultsComponent.searchTerm, this.resultsComponent.settings, searchResults);
			data = searchResults;
			break;
		}
		// Browse cases need the start and end letters from the browse constructor; with the search
		// constructor they stay null.
		case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
		{
			data = ContentBundle.browse_medicines_and_ingredients(this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
		{
			// The three flags select USP verified, Canadian licensed or fixed herbal combination
			// products; all false browses every commercial product.
			data = ContentBundle.browse_commercial_products(false, false, false, this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
		{
			data = ContentBundle.browse_commercial_products(true, false, false, this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
		{
			data = ContentBundle.browse_commercial_products(false, true, false, this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
		{
			data = ContentBundle.browse_commercial_products(false, false, true, this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
		{
			data = ContentBundle.browse_alternative_treatment_modalities(this.startLetter, this.endLetter);
			break;
		}
		case BROWSE_TYPE_DISEASES_AND_CONDITIONS:
		{				
			data = ContentBundle.browse_diseases_conditions(this.startLetter, this.endLetter);
			break;
		}

		}

		return data;
	}
 
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}
 
	@Override
	protected void onProgressUpdate(Void... progress)
	{
		super.onProgressUpdate(progress);
	}
 
	@Override
	protected void onPostExecute(Object data) {
		// Called on the UI thread, and never if the task is cancelled, since onCancelled sends no
		// result.
		this.delegate.onSearchTheDatabaseComplete(data);
	}
}
