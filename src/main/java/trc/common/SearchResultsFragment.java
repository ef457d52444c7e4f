/*
 * Shows the results of the search or browse held by the current SearchResults menu component as a
 * list. onCreateView finds that component and sets up the browse bar and the NMBER sort button.
 * onResume starts a SearchAsyncTask behind a progress dialog unless results are already held. The
 * task reports back through onSearchTheDatabaseComplete, which builds the adapter that fits the
 * search type and reveals the list. Taps on rows are passed to that adapter, or add a child
 * Monograph or SearchResults component and select it, after a login check. Picking a letter range
 * on the browse bar or pressing the sort button reruns the task with this fragment as its delegate
 * again.
 */
package trc.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.AdvancedResultDetails;
import trc.common.database.AdvancedSearchResultsListViewAdapter;
import trc.common.database.BrandCursorAdapter;
import trc.common.database.CommercialProductCursorAdapter;
import trc.common.database.EffectiveSearchListViewAdapter;
import trc.common.database.InteractionContainer;
import trc.common.database.InteractionResultsListAdapter;
import trc.common.database.InteractionTermCursorAdapter;
import trc.common.database.NutrientDepletionListAdapter;
import trc.common.database.ProductCursorAdapter;
import trc.common.database.SearchAsyncTask;
import trc.common.database.SearchDelegate;
import trc.common.database.SearchResultDetails;
import trc.common.database.SearchResultsListViewAdapter;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Monograph;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

public class SearchResultsFragment extends ContentFragment implements SearchDelegate, android.view.View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private View rootView;
    private ListView listView;
    private TextView statusLabel;
    /**
     * Lower and upper letters of the range passed to SearchAsyncTask for browse types; they start
     * as "a" to "c" and are changed only by onItemSelected.
     */
    private String browseStartLetter;
    private String browseEndLetter;
    private Spinner browseBar;
    /**
     * Found and shown only for brand-containing-ingredient searches when the user is authenticated
     * and nmberEnabled; in every other case it stays null.
     */
    private Button nmberSortButton;
    private ProductCursorAdapter productAdapter;
    private BrandCursorAdapter brandAdapter;

    /**
     * Shown in onResume just before the task starts and dismissed in onSearchTheDatabaseComplete.
     */
    private ProgressDialog dialog;
    private CommercialProductCursorAdapter commercialProductAdapter;
    /**
     * The menu component whose searchType chooses the branch taken in every method below.
     */
    private SearchResults resultsComponent;
    private InteractionResultsListAdapter interactionAdapter;
    private NutrientDepletionListAdapter nutrientDepletionAdapter;
    private EffectiveSearchListViewAdapter effectivenessAdapter;
    private InteractionTermCursorAdapter interactionTermAdapter;
    /**
     * Last object returned by the task; non-null tells onResume to redraw instead of searching,
     * and each no-results branch sets it back to null so the next resume searches again.
     */
    private Object results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.searchresults_fragment, container, false);

        listView = (ListView) rootView.findViewById(R.id.searchResultsListView);
        statusLabel = (TextView) rootView.findViewById(R.id.searchStatusLabel);
        browseBar = (Spinner) rootView.findViewById(R.id.BrowseBar);

        // The list stays hidden and the status label stays empty until the search completes and an
        // adapter has been built.
        listView.setVisibility(View.GONE);
        statusLabel.setVisibility(View.VISIBLE);
        statusLabel.setText("");
        browseStartLetter = "a";
        browseEndLetter = "c";
        // All adapters start out null; each later branch uses only the adapter that matches the
        // search type.
        commercialProductAdapter = null;
        productAdapter = null;
        brandAdapter = null;
        interactionAdapter = null;
        nutrientDepletionAdapter = null;
        effectivenessAdapter = null;
        interactionTermAdapter = null;
        nmberSortButton = null;

        // Save this component, so it's easier to refer to:
        try {
            // If the current component is not a SearchResults the cast throws, and the component's
            // parent is used instead.
            resultsComponent = (SearchResults) Menu.sharedInstance().currentComponent;
        } catch (Exception e) {
            Debug.log("SEARCH", "In SearchResultsActivity.onCreate() current component is not a SearchResults component, grabbing from current component's parent.");
            resultsComponent = (SearchResults) Menu.sharedInstance().currentComponent.parent;
        }

        // Initialize the UI for this component type:
        // If it's a browse component, show the browse bar:
        if (resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_MEDICINES_AND_INGREDIENTS
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_COMMERCIAL_PRODUCTS
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_USP_VERIFIED_PRODUCTS
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES
                || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_DISEASES_AND_CONDITIONS) {
            // All seven browse types share the browse bar, and this fragment receives the
            // letter-range picks.
            browseBar.setVisibility(View.VISIBLE);
            browseBar.setOnItemSelectedListener(this);
        } else {
            browseBar.setVisibility(View.GONE);
        }
        UserData data = UserDB.get_user_data();
        // The label shows the order the button will switch to: while ordering by NMBER it offers
        // alphabetic order, and otherwise it offers NMBER order.
        if (resultsComponent.searchType == Search.SearchType.SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT && data.authenticated && data.nmberEnabled) {
            nmberSortButton = (Button) rootView.findViewById(R.id.nmberSortButton);
            nmberSortButton.setVisibility(View.VISIBLE);
            nmberSortButton.setOnClickListener(this);
            if (resultsComponent.orderByNMBER) {
                nmberSortButton.setText(StringTable.stringForKey("SortByAlphabetLabel"));
            } else {
                nmberSortButton.setText(StringTable.stringForKey("SortByNMBERLabel"));
            }
        }

        // Setup:
        results = null;
        // Row taps go to onItemClick, which dispatches on searchType.
        listView.setOnItemClickListener(this);

        // VERY important to remove child components again!
        resultsComponent.removeAllChildren();

        return rootView;
    }

    /**
     * Sets the screen titles, clears child components, and then searches or redraws, depending on
     * whether results are held from an earlier run.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Top title:
        ContentFragmentActivity contentActivity = (ContentFragmentActivity) getActivity();
        // The parent caption becomes the back title; when there is no parent it is left unset.
        contentActivity.setCurrentScreenTitle(resultsComponent.caption);
        if (resultsComponent.parent != null) // Just in case
            contentActivity.setPreviousScreenTitle(resultsComponent.parent.caption);

        // VERY important to remove child components again!
        resultsComponent.removeAllChildren();

        // results is null on the first resume and also after a search that returned nothing.
        if (results == null) {
            // Search the database; can be time consuming so we do it on a separate thread.
            String dialogMessage;
            // Picks the progress text by type; for example an effectiveness search for x shows the
            // effectiveness title followed by a space and "x" in quotes, and browse types add the
            // browse title instead.
            switch (resultsComponent.searchType) {
                case SEARCH_TYPE_INTERACTION_EXECUTE:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingInteractionTitle");
                    break;
                case SEARCH_TYPE_EFFECTIVENESS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingEffectivenessTitle") + " \"" + resultsComponent.searchTerm + "\"";
                    break;
                case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingNutrientDepletionTitle") + " \"" + resultsComponent.searchTerm + "\"";
                    break;
                case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleMedicinesAndIngredients");
                    break;
                case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleCommercialProducts");
                    break;
                case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleUSPVerifiedProducts");
                    break;
                case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleCanadianLicensedProducts");
                    break;
                case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleFixedHerbal");
                    break;
                case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleAlternativeTreatment");
                    break;
                case BROWSE_TYPE_DISEASES_AND_CONDITIONS:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " " + StringTable.stringForKey("BrowseTitleDiseases");
                    break;
                default:
                    // Default search:
                    dialogMessage = StringTable.stringForKey("SearchResultsSearchingTitle") + " \"" + resultsComponent.searchTerm + "\"";
                    break;
            }
            // The dialog has an empty title; onSearchTheDatabaseComplete dismisses it when the
            // task reports back.
            dialog = ProgressDialog.show(getActivity(), "", dialogMessage);

            SearchAsyncTask task;
            // Browse types search only the selected letter range:
            if (resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_MEDICINES_AND_INGREDIENTS
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_COMMERCIAL_PRODUCTS
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_USP_VERIFIED_PRODUCTS
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES
                    || resultsComponent.searchType == Search.SearchType.BROWSE_TYPE_DISEASES_AND_CONDITIONS) {
                // Browse types pass the current letter range, so the first browse search covers
                // "a" to "c".
                task = new SearchAsyncTask(resultsComponent, browseStartLetter, browseEndLetter);
            } else {
                // Non-browse searches use only the component's own search fields.
                task = new SearchAsyncTask(resultsComponent);
            }

            // Run the aSyncTask:
            AsyncTaskHelper.executeTask(task, this);
        } else {
            // Results are already held: the cursors are moved back to their first row and the list
            // is redrawn without a new search.
            if (commercialProductAdapter != null && commercialProductAdapter.getCursor() != null)
                commercialProductAdapter.getCursor().moveToFirst();
            if (productAdapter != null && productAdapter.getCursor() != null)
                productAdapter.getCursor().moveToFirst();
            listView.invalidateViews();
        }
    }

    //----------
    // AdapterView.OnItemClickListener:----------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts from the stored authentication flag; the ginkgo check below can allow the tap
        // without a login.
        boolean goodLogin = false;
        UserData data = UserDB.get_user_data();
        goodLogin = data.authenticated;
        // Ginkgo results are available without login:
        if ((resultsComponent.searchType == Search.SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE && resultsComponent.searchTerm.toLowerCase().contains("ginkgo"))
                || (resultsComponent.searchType == Search.SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE && resultsComponent.searchTerm.toLowerCase().contains("ginko"))
                || (resultsComponent.searchType == Search.SearchType.SEARCH_TYPE_INTERACTION_EXECUTE && resultsComponent.caption.toLowerCase().contains("ginkgo"))
                || (resultsComponent.searchType == Search.SearchType.SEARCH_TYPE_INTERACTION_EXECUTE && resultsComponent.caption.toLowerCase().contains("ginko"))) {
            // Ginkgo is matched case-insensitively in the searchTerm for product-or-medicine
            // searches and in the caption for interaction results, with both the "ginkgo" and
            // "ginko" spellings.
            goodLogin = true;
        }

        // Turns false when the tap needs a login that is missing; the alert at the end depends on
        // it.
        boolean cond = true;
        if (goodLogin) {

            // Each case uses the adapter that onSearchTheDatabaseComplete built for the same
            // searchType.
            switch (resultsComponent.searchType) {
                case SEARCH_TYPE_INTERACTION_EXECUTE:
                    interactionAdapter.onItemClick(position);
                    break;
                case SEARCH_TYPE_EFFECTIVENESS:
                    effectivenessAdapter.onItemClick(position, resultsComponent, getActivity());
                    break;
                case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
                    nutrientDepletionAdapter.onItemClick(position);
                    break;
                case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
                case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
                    productAdapter.onItemClick(position, resultsComponent, getActivity());
                    break;
                case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
                case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
                case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
                case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
                    commercialProductAdapter.onItemClick(position, resultsComponent, getActivity());
                    break;
                case BROWSE_TYPE_DISEASES_AND_CONDITIONS: {
                    // A disease row opens a new effectiveness search for the tapped name, which is
                    // also used as its caption; it is added as a child and selected, and it is
                    // cleared again by removeAllChildren when this screen is shown again.
                    SearchResults diseaseProductsSearch = new SearchResults(Search.SearchType.SEARCH_TYPE_EFFECTIVENESS, productAdapter.nameForTappedProduct(position));
                    diseaseProductsSearch.caption = diseaseProductsSearch.searchTerm;
                    resultsComponent.add(diseaseProductsSearch);
                    diseaseProductsSearch.didSelectComponent(getActivity());
                }
                break;
                case SEARCH_TYPE_INTERACTION:
                case SEARCH_TYPE_NUTRIENT_DEPLETION:
                    interactionTermAdapter.onItemClick(position, getActivity());
                    break;
                // Taps on advanced-search rows do nothing here.
                case SEARCH_TYPE_ADVANCED:
                    break;
                case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
                    brandAdapter.onItemClick(position, resultsComponent, getActivity());
                    break;
                default: {
                    // Default searches list SearchResultDetails items, and each item's resultTable
                    // decides which monograph is opened.
                    SearchResultDetails result = (SearchResultDetails) listView.getItemAtPosition(position);
                    switch (result.resultTable) {
                        // Effectiveness rows need a real login even when the ginkgo rule has set
                        // goodLogin.
                        case TABLE_NDEFFECTIVESEARCH: {
                            if (data.authenticated) {
                                Monograph productOrMedicineComponent = new Monograph(result.text, result.resultID, false);
                                productOrMedicineComponent.caption = StringTable.stringForKey("Monograph");

                                resultsComponent.add(productOrMedicineComponent);
                                productOrMedicineComponent.didSelectComponent(getActivity());
                            } else {
                                cond = false;
                            }
                        }
                        break;
                        case TABLE_PRODUCT: {
                            // Product rows open a monograph with the false flag and the
                            // "Monograph" caption; brand rows below pass true and use the
                            // commercial-product caption.
                            Monograph productOrMedicineComponent = new Monograph(result.text, result.resultID, false);
                            productOrMedicineComponent.caption = StringTable.stringForKey("Monograph");

                            resultsComponent.add(productOrMedicineComponent);
                            productOrMedicineComponent.didSelectComponent(getActivity());
                        }
                        break;
                        case TABLE_BRAND: {
                            Monograph commercialProductComponent = new Monograph(result.text, result.resultID, true);
                            commercialProductComponent.caption = StringTable.stringForKey("CommercialProductInformation");
                            resultsComponent.add(commercialProductComponent);
                            commercialProductComponent.didSelectComponent(getActivity());
                        }
                        break;

                        default:
                            break;
                    }
                }
            }

        } else
            cond = false;

        // Reached when goodLogin is false or an effectiveness row is tapped without a login; the
        // alert can't be cancelled and closes only through its Ok button.
        if (!cond) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(StringTable.stringForKey("RequiresLoginMsg"))
                    .setTitle(StringTable.stringForKey("RequiresLoginMsgTitle"))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new EmptyListener());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //----------
    // SearchDelegate:
    //----------
    @Override
    public void onSearchTheDatabaseComplete(Object resultsObject) {
        // aSynctask is complete!
        dialog.dismiss();
        // Stored so that onResume won't search again; each empty branch below resets it to null
        // and returns early, so the list stays hidden and the status label shows the no-results
        // text.
        results = resultsObject; // Save, so onResume doesn't search again.

        // The cast of resultsObject in each case must match the type SearchAsyncTask returns for
        // that searchType, otherwise a ClassCastException is thrown.
        switch (resultsComponent.searchType) {
            case SEARCH_TYPE_INTERACTION_EXECUTE:
                InteractionContainer resultSet = (InteractionContainer) resultsObject;
                // An interaction result with zero rows is treated as no results, and its adapter
                // is cleared.
                if (resultSet.numInteractionRows() > 0) {
                    interactionAdapter = new InteractionResultsListAdapter(resultSet, getActivity(), listView);
                    listView.setAdapter(interactionAdapter);
                } else {
                    results = null;
                    interactionAdapter = null;
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return; // No results, show the error message.
                }
                break;
            case SEARCH_TYPE_EFFECTIVENESS:
                ArrayList<SearchResultDetails> effectiveness = (ArrayList<SearchResultDetails>) resultsObject;
                Debug.log("DB", "Effectiveness search complete! Result count = " + effectiveness.size());
                if (effectiveness.size() == 0) {
                    results = null;
                    // No results, show the error message:
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return;
                } else {
                    // Create adapter, with results:
                    effectivenessAdapter = new EffectiveSearchListViewAdapter(getActivity(), effectiveness);
                    listView.setAdapter(effectivenessAdapter);
                }
                break;
            case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
                ArrayList nutrientDepletionData = (ArrayList) resultsObject;
                if (nutrientDepletionData.size() > 0) {
                    nutrientDepletionAdapter = new NutrientDepletionListAdapter(nutrientDepletionData, getActivity(), listView);
                    listView.setAdapter(nutrientDepletionAdapter);
                } else {
                    results = null;
                    nutrientDepletionAdapter = null;
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return; // No results, show the error message.
                }
                break;
            case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
            case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
            case BROWSE_TYPE_DISEASES_AND_CONDITIONS: {
                // Browse cursors are used without a count check, so an empty range shows an empty
                // list; disease browsing uses this product adapter too, which is where onItemClick
                // gets its name from.
                productAdapter = new ProductCursorAdapter(getActivity(), (Cursor) resultsObject);
                listView.setAdapter(productAdapter);
            }
            break;
            case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
            case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
            case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
            case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
                UserData data = UserDB.get_user_data();
                // The last argument is true only for authenticated users with nmberEnabled, the
                // same rule that controls the sort button.
                commercialProductAdapter = new CommercialProductCursorAdapter(
                        getActivity(), (Cursor) resultsObject,
                        new String[]{"_id", "Name", "isCLTested", "USPVerified", "Rating"},
                        true,
                        (data.authenticated && data.nmberEnabled));
                listView.setAdapter(commercialProductAdapter);
                break;
            case SEARCH_TYPE_INTERACTION:
            case SEARCH_TYPE_NUTRIENT_DEPLETION:
                Cursor cursor = (Cursor) resultsObject;
                // An empty cursor is closed here because no adapter will take it.
                if (cursor.getCount() > 0) {
                    interactionTermAdapter = new InteractionTermCursorAdapter(getActivity(), cursor);
                    listView.setAdapter(interactionTermAdapter);
                } else {
                    cursor.close();
                    results = null;
                    // No results, show the error message:
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return;
                }
                break;
            case SEARCH_TYPE_ADVANCED: {
                ArrayList<AdvancedResultDetails> advResults = (ArrayList<AdvancedResultDetails>) resultsObject;
                Debug.log("DB", "Search complete! Result count = " + advResults.size());
                if (advResults.size() == 0) {
                    results = null;
                    // No results, show the error message:
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return;
                } else {
                    // Create adapter, with results:
                    AdvancedSearchResultsListViewAdapter resultsAdapter = new AdvancedSearchResultsListViewAdapter(advResults, getActivity());
                    listView.setAdapter(resultsAdapter);
                }
            }
            break;
            case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
                // The brand cursor has no count check; the sort button's rerun replaces this
                // adapter with a new one.
                brandAdapter = new BrandCursorAdapter(getActivity(), (Cursor) resultsObject);
                listView.setAdapter(brandAdapter);
                break;
            default: {
                ArrayList<SearchResultDetails> searchResults = (ArrayList<SearchResultDetails>) resultsObject;
                Debug.log("DB", "Search complete! Result count = " + searchResults.size());
                if (searchResults.size() == 0) {
                    results = null;
                    // No results, show the error message:
                    statusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
                    return;
                } else {
                    // Create adapter, with results:
                    SearchResultsListViewAdapter resultsAdapter = new SearchResultsListViewAdapter(resultsComponent.searchType, searchResults, getActivity());
                    listView.setAdapter(resultsAdapter);
                }
            }
            break;
        }
        // Reached only with results in an adapter: the status label is hidden, the list is shown,
        // and the rows are redrawn.
        statusLabel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.invalidateViews();
    }

    //----------
    // AdapterView.OnItemSelectedListener (Browse Bar)
    //----------
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Maps the spinner position to a three-letter range; position 0 and any position without a
        // case keep "a" to "c".
        String s = "a";
        String e = "c";
        switch (pos) {
            case 1:
                s = "d";
                e = "f";
                break;
            case 2:
                s = "g";
                e = "i";
                break;
            case 3:
                s = "j";
                e = "l";
                break;
            case 4:
                s = "m";
                e = "o";
                break;
            case 5:
                s = "p";
                e = "r";
                break;
            case 6:
                s = "s";
                e = "u";
                break;
            case 7:
                s = "v";
                e = "x";
                break;
            case 8:
                s = "y";
                // "~" sorts after "z" in ASCII order, so the last range covers the end of the
                // alphabet.
                e = "~";
                break;
            default:
                break;
        }

        // The strings are compared by reference, which works here because every value is a string
        // literal and Java interns literals; when position 0 is selected first, both values match
        // the initial ones and no second search is started.
        if (s != browseStartLetter && e != browseEndLetter) {
            browseStartLetter = s;
            browseEndLetter = e;

            // RE Execute the search:
            // Run the aSyncTask:
            SearchAsyncTask task = new SearchAsyncTask(resultsComponent, browseStartLetter, browseEndLetter);
            // This rerun shows no progress dialog, and onSearchTheDatabaseComplete replaces the
            // browse adapter.
            AsyncTaskHelper.executeTask(task, this);

        }
    }

    /**
     * An empty selection keeps the current range and results.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    //----------
    // android.view.View.OnClickListener:
    //----------
    @Override
    public void onClick(View v) {
        // Flips the sort order stored on the component, so it is kept with the component, then
        // relabels the button and reruns the search with no letter range.
        if (v.getId() == R.id.nmberSortButton) {
            resultsComponent.orderByNMBER = !resultsComponent.orderByNMBER;
            if (resultsComponent.orderByNMBER) {
                nmberSortButton.setText(StringTable.stringForKey("SortByAlphabetLabel"));
            } else {
                nmberSortButton.setText(StringTable.stringForKey("SortByNMBERLabel"));
            }
            SearchAsyncTask task = new SearchAsyncTask(resultsComponent);
            // Run the aSyncTask:
            AsyncTaskHelper.executeTask(task, this);
        }
    }

    //----------
    // Key handling:
    //----------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets the host activity handle every key.
        return false; // Don't consume.
    }

}
