/*
 * Drives the search entry screen: it works out whether the current menu component is a Search or
 * an InteractionSearch, derives the search type from it, and sets up the prompt, button and
 * keyboard action to match. An edit with three or more trimmed characters starts a background
 * suggested-term lookup, whose list replaces suggestedSearchTerms and is drawn by the inner
 * SearchAdapter. A picked suggestion, the button or the keyboard search key either runs
 * performSearch, which adds a SearchResults child to the active component and selects it, or hands
 * the term back to the previous screen and finishes the activity.
 */
package trc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.SuggestedInteractionTerm;
import trc.common.database.SuggestedTermSearchAsyncTask;
import trc.common.database.SuggestedTermSearchDelegate;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Composite;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.InteractionSearch;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.NatMedWatch;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

/**
 * Acts as its own click, item-click, text-watcher and suggestion-delegate listener, so every
 * callback works on the fields below.
 */
public class SearchFragment extends ContentFragment
	implements View.OnClickListener, SuggestedTermSearchDelegate,
	AdapterView.OnItemClickListener, TextWatcher {
    
    /**
     * Set when the current menu component, or its parent, is a Search, and null otherwise; several
     * branches test it for null before reading its simple-search flags.
     */
    private Search searchComponent;
    protected Search.SearchType searchType;
    /**
     * Set only when no Search was found and the current component or its parent is an
     * InteractionSearch.
     */
    private InteractionSearch interactionComponent;
    private View rootView;
    /**
     * The suggested-term lookup started last, if any; it is kept so that a newer edit or a search
     * can cancel it.
     */
    private SuggestedTermSearchAsyncTask task;
    /**
     * Null until the first lookup completes. It holds SuggestedInteractionTerm items for
     * interaction and nutrient-depletion searches and Strings for every other type, and the
     * adapter and click handler cast according to that rule.
     */
    private ArrayList<Object> suggestedSearchTerms;
    /**
     * Whichever of searchComponent or interactionComponent was found; its caption titles the
     * screen and search results are added under it.
     */
    private Composite activeComponent;
    private ListView suggestedTermsListView;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_fragment, container, false);
        
        // Start with no suggested terms.
        suggestedSearchTerms = null;
        suggestedTermsListView = (ListView) rootView.findViewById(R.id.suggestedTermsListView);
        suggestedTermsListView.setOnItemClickListener(this);
        suggestedTermsListView.setAdapter(new SearchAdapter());
        
        // Remember if we are a search activity or interaction activity.
        searchComponent = null;
        interactionComponent = null;
        
        // Tries four places in turn: the current component as a Search, its parent as a Search,
        // the current component as an InteractionSearch, then its parent as an InteractionSearch.
        // A failed cast throws and moves on to the next; if the last cast fails, its exception
        // leaves this method.
        try {
            searchComponent = (Search)Menu.sharedInstance().currentComponent;
        } catch (Exception e) {
            try {
                searchComponent = (Search)Menu.sharedInstance().currentComponent.parent;
            } catch (Exception ee) {
                Debug.log("SEARCH", "In SearchActivity.onCreate() " + 
                    "current component is not a Search component, trying " +
                    "interaction component now..");
                try {
                    interactionComponent = (InteractionSearch)Menu.sharedInstance().currentComponent;
                } catch (Exception eee) {
                    interactionComponent = (InteractionSearch)Menu.sharedInstance().currentComponent.parent;
                }
            }
        }
        
        if (searchComponent != null) {
            this.searchType = searchComponent.searchType;
            this.activeComponent = searchComponent;
        }
        // interactionComponent is only assigned after both Search casts failed, which leaves
        // searchComponent null, so at most one of these two branches runs.
        if (interactionComponent != null) {
            if (interactionComponent.isNutrientDepletion) {
                this.searchType = Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION;
            } else {
                this.searchType = Search.SearchType.SEARCH_TYPE_INTERACTION;
            }
            this.activeComponent = interactionComponent;
        }
        
        // Remove all children from the active component so that only the
        // search results added later become its child.
        activeComponent.removeAllChildren();
        TextView searchPromptLabel = (TextView) rootView.findViewById(R.id.searchLabel);
        
        // Only a Search component can be a simple product search; an interaction component never is.
        if (searchComponent != null && searchComponent.isSimpleProductSearch && searchComponent.ignoreDrugs) {
        	searchPromptLabel.setText(StringTable.stringForKey("NatMedWatchEnterNaturalProduct"));
        } else {
	        // Set label to provide prompt to user depending on type of search.
	        switch (searchType) {
	            case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
	                searchPromptLabel.setText(StringTable.stringForKey("ProductSearchPrompt"));
	                break;
	            case SEARCH_TYPE_EFFECTIVENESS:
	                searchPromptLabel.setText(StringTable.stringForKey("EffectivenessSearchPrompt"));
	                break;
	            case SEARCH_TYPE_NUTRIENT_DEPLETION:
	                searchPromptLabel.setText(StringTable.stringForKey("NutrientDepletionSearchPrompt"));
	                break;
	            case SEARCH_TYPE_INTERACTION:
	                searchPromptLabel.setText(StringTable.stringForKey("InteractionSearchPrompt"));
	                break;
	            default:
	                break;
	        }
        }
        
        // Only interaction and nutrient-depletion searches show the interaction bar; every other
        // type hides it without reserving space.
        if (searchType != Search.SearchType.SEARCH_TYPE_INTERACTION
            && searchType != Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION) {
            LinearLayout llayout = (LinearLayout)rootView.findViewById(R.id.InteractionBarLayout);
            llayout.setVisibility(View.GONE);
        }
        
        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        // If we are a simple product search, there's no need for the button.
        if (searchComponent != null && searchComponent.isSimpleProductSearch) {
        	searchButton.setVisibility(View.GONE);
        }
        
        EditText searchText = (EditText) rootView.findViewById(R.id.searchText);
        // Handles the search action unless this is a simple product search, and the Done action
        // only in a simple product search. Any other action returns false, so the editor handles
        // it normally.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			if (actionId == EditorInfo.IME_ACTION_SEARCH && (searchComponent == null || !searchComponent.isSimpleProductSearch)) {
    				performSearch(v.getText().toString(), false);
                    return true;
    			}
    			
    			if (actionId == EditorInfo.IME_ACTION_DONE && searchComponent != null && searchComponent.isSimpleProductSearch) {
    				setSimpleSearchText(v.getText().toString());
                    return true;
    			}

    			return false;
    		}
        });
        
        // If we are a simple product search, use a "Done" action as there
        // are no search results.
        if (searchComponent != null && searchComponent.isSimpleProductSearch) {
        	searchText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Typing now drives afterTextChanged, which starts the suggestion lookups.
        searchText.addTextChangedListener(this);
        task = null;
        
        return rootView;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as not handled by this fragment.
        return false;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Set the top bar title data.
    	ContentFragmentActivity activity = (ContentFragmentActivity) getActivity();
    	// Titles are set again on each resume because the top bar belongs to the activity; the
    	// previous-screen title is set only when the active component has a parent.
    	activity.setCurrentScreenTitle(activeComponent.caption);
    	if (activeComponent.parent != null) {
    		activity.setPreviousScreenTitle(activeComponent.parent.caption);
    	}
    	
    	// Redraws the visible rows against the current suggestedSearchTerms.
    	suggestedTermsListView.invalidateViews();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    /**
     * Required by TextWatcher but left empty; all the work happens in afterTextChanged.
     */
    public void beforeTextChanged(CharSequence str, int start, 
        int count, int after)
    {
    }

    /**
     * Required by TextWatcher but left empty as well.
     */
    public void onTextChanged(CharSequence str, int start, 
        int before, int count)
    {
    }
        
    public void afterTextChanged(Editable newTerm)
    {
        // Because of the trim, leading and trailing spaces do not count toward the threshold. For
        // example, "  zi " trims to "zi", length 2, so no lookup starts, while "zin" has length 3
        // and does start one.
        String str = newTerm.toString().trim();
       
        // Check if our new term is at least three characters long. If so
        // perform a suggested term search, otherwise they can only search 
        // manually only using the search button.
        if (str.length() >= 3) {
            Debug.log("SEARCH", "Term text field changed, start suggested " + 
                "term search for: " + str);
            
            // Cancel any previous tasks that may still be running.
            if (task != null) {
                // Cancels the lookup for the earlier text, asking for interruption, before the
                // field is replaced by the new task.
                task.cancel(true);
            }
            
            // If we are/were a Search component then ignoreDrugs will be
            // appropriate in the task.
            boolean ignoreDrugs = false;
            if (searchComponent != null) {
                ignoreDrugs = searchComponent.ignoreDrugs;
            }
            
            // The task is built from the trimmed text, the search type and ignoreDrugs. This
            // fragment is handed over as the delegate, and its onSuggestedTermSearchComplete
            // receives the resulting list.
            task = new SuggestedTermSearchAsyncTask(str, searchType, ignoreDrugs);
            AsyncTaskHelper.executeTask(task, this);
        } else {
            Debug.log("SEARCH", "Term text field changed, but it's too small " + 
                "to start a suggested term search: " + str);
        }
    }
    
    /**
     * Requires searchComponent to be set and its parent to be a NatMedWatch; otherwise the cast
     * throws. The term is written into that screen's fragment, and then this activity is reported
     * finished, finished and dropped from ActivityList, which returns the user to that screen.
     */
    public void setSimpleSearchText(String term) {
    	NatMedWatch parent = (NatMedWatch)searchComponent.parent;
        parent.fragment.searchString = term;
        Activity activity = getActivity();
        ActivityFactory.handleActivityFinished(false, activity);
        activity.finish();
        ActivityList.sharedInstance().remove(activity);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
    	// In this branch the list items are SuggestedInteractionTerm objects; in the other branch
    	// they are Strings.
    	if (searchType == Search.SearchType.SEARCH_TYPE_INTERACTION 
    			|| searchType == Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION) {
    		
    		// A simple product search hands the clicked term back to the
    		// NatMedWatch screen instead of adding it to the interaction list.
    		if (searchComponent != null && searchComponent.isSimpleProductSearch) {
    			// Copies the term text, its pid as a decimal string and its type string into the
    			// NatMedWatch fragment, which serves as this screen's return value.
    			NatMedWatch natMedWatch = (NatMedWatch)searchComponent.parent;
                SuggestedInteractionTerm term = (SuggestedInteractionTerm) parent.getItemAtPosition(pos);
                natMedWatch.fragment.searchString = term.term;
                natMedWatch.fragment.searchPID = Integer.toString(term.pid);
                natMedWatch.fragment.searchProductType = term.termTypeString();
    		} else {
	            Debug.log("DB", "User clicked suggested interaction term, " +
	                "adding to list.");
	            SuggestedInteractionTerm term = (SuggestedInteractionTerm) parent.getItemAtPosition(pos);
	            // Appends to the static list shared with InteractionListFragment; this method does
	            // not check whether the term is already there.
	            InteractionListFragment.currentInteractionItems.add(term);
    		}
            
            // Finish this activity so the user goes back to the previous screen.
            Activity activity = getActivity();
            // Uses the same finish sequence as setSimpleSearchText: notify ActivityFactory,
            // finish, then remove the activity from ActivityList.
            ActivityFactory.handleActivityFinished(false, activity);
            activity.finish();
			ActivityList.sharedInstance().remove(activity);
    	} else {
    	    // A simple effectiveness search hands the term back to the
    	    // NatMedWatch screen, otherwise the clicked term is searched.
    		if (searchComponent.searchType == Search.SearchType.SEARCH_TYPE_EFFECTIVENESS 
    				&& searchComponent.isSimpleProductSearch) {
    			// The String item becomes the NatMedWatch search text, and the activity then
    			// closes the same way as in the interaction branch.
    			NatMedWatch natMedWatch = (NatMedWatch)searchComponent.parent;
                natMedWatch.fragment.searchString = (String) parent.getItemAtPosition(pos);
                Activity activity = getActivity();
                ActivityFactory.handleActivityFinished(false, activity);
                activity.finish();
                ActivityList.sharedInstance().remove(activity);
    		} else {
	            String str;
	            str = (String) parent.getItemAtPosition(pos);
	        
	            Debug.log("DB", "User clicked suggested term: " + str);
	        
	            // Passing true marks the SearchResults as coming from the suggestion list.
	            performSearch(str, true);
    		}
        }
    } 
    
    @Override
    public void onClick(View view) {
        // Only the search button is given this listener in onCreateView, but the id is still
        // checked.
        if (view.getId() == R.id.searchButton) {
    	    // Get the search term out.
    		EditText searchText = (EditText) rootView.findViewById(R.id.searchText);
        
    		Debug.log("SEARCH", "User pressed search button, executing search for: " + 
    			searchText.getText());
    		
    		// The raw text is passed untrimmed; performSearch trims it both for the empty check
    		// and for the SearchResults term.
    		performSearch(searchText.getText().toString(), false);
    	}
    }
        
    public void onSuggestedTermSearchComplete(ArrayList<Object> 
        suggestedSearchTerms)
    {
        Debug.log("SEARCH", "Suggested term search returned with result " + 
            "count: " + ((suggestedSearchTerms == null) ? 0 : suggestedSearchTerms.size()));
        
        // A null result is stored as it is; the adapter treats null as an empty list, so no rows
        // are shown.
        this.suggestedSearchTerms = suggestedSearchTerms;
        suggestedTermsListView.invalidateViews();
    }
    
    private void performSearch(String term, boolean isSuggestedTerm) {
    	// If we are a simple search there's no point in search results.
    	if (searchComponent != null && searchComponent.isSimpleProductSearch) {
    		// Simple product searches never build results; their terms leave through
    		// setSimpleSearchText or onItemClick instead.
    		return;
    	}
	
    	// Cancel any previous tasks that may still be running.
        if (task != null) {
            // Any pending suggestion lookup is cancelled before the search, even when the term
            // then turns out to be empty.
            task.cancel(true);
        }
        
        // An empty term shows an alert instead of searching.
    	if (term == null || term.trim().length() == 0) {
            // For search types other than the four listed, the message stays null and the alert
            // shows only its title.
            String message = null;
            if (searchType == Search.SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE) {
                message = StringTable.stringForKey("ProductSearchStringEmpty");
            } else if (searchType == Search.SearchType.SEARCH_TYPE_EFFECTIVENESS) {
                message = StringTable.stringForKey("EffectivenessSearchStringEmpty");
            } else if (searchType == Search.SearchType.SEARCH_TYPE_INTERACTION) {
                message = StringTable.stringForKey("InteractionSearchStringEmpty");
            } else if (searchType == Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION) {
                message = StringTable.stringForKey("NutrientDepletionStringEmpty");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
    		       .setTitle(StringTable.stringForKey("EmptySearchStringTitle"))
                   .setCancelable(false)
                   .setPositiveButton("Ok", new EmptyListener());
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
    	
    	// Close the virtual keyboard
    	EditText searchText = (EditText) rootView.findViewById(R.id.searchText);
    	InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard through the search field's window token before the results are
    	// shown.
    	inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    	
    	// The trimmed term is stored, so "  zinc " is searched as "zinc".
    	SearchResults searchResults = new SearchResults(searchType, term.trim());
    	
    	// Remember whether the term came from the suggestion list.
    	searchResults.isSuggestedTerm = isSuggestedTerm;
    	
    	// Set component title based on search type.
    	switch (searchType) {
            // All search types share the SearchResultsTitle caption; only browse types get their
            // own title keys, and any unlisted type gets a fixed English caption.
            case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_EFFECTIVENESS:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_NUTRIENT_DEPLETION:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_INTERACTION:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_INTERACTION_EXECUTE:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
            	
            case SEARCH_TYPE_ADVANCED:
            	searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
            	break;
                
            case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
                searchResults.caption = StringTable.stringForKey("SearchResultsTitle");
                break;
            	
            case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleMedicinesAndIngredients");
            	break;
            	
            case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleCommercialProducts");
            	break;
            	
            case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleUSPVerifiedProducts");
            	break;
            	
            case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleCanadianLicensedProducts");
            	break;
            	
            case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleFixedHerbal");
            	break;
            	
            case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
            	searchResults.caption = StringTable.stringForKey("BrowseTitleAlternativeTreatment");
            	break;
                
            case BROWSE_TYPE_DISEASES_AND_CONDITIONS:
                searchResults.caption = StringTable.stringForKey("BrowseTitleDiseases");
                break;
            	
            default:
            	searchResults.caption = "Invalid Search Type";
            	break;
    	}
    	
    	// The new results become a child of the active component, which onCreateView emptied, and
    	// are then selected with the current activity.
    	activeComponent.add(searchResults);
    	searchResults.didSelectComponent(getActivity());
    }
    
    /**
     * Reads suggestedSearchTerms directly on every call, so replacing that list and invalidating
     * the ListView is enough to refresh the rows.
     */
    private class SearchAdapter extends BaseAdapter {

    	public SearchAdapter() {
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
			// A null list and an empty list both count as empty.
			if (suggestedSearchTerms == null) {
				return true;
			} else {
				return suggestedSearchTerms.isEmpty(); 
			}
		}

		@Override
		public int getCount() {
			if (suggestedSearchTerms == null) {
				return 0;
			} else {
				return suggestedSearchTerms.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (suggestedSearchTerms == null) {
				return null;
			} else {
				return suggestedSearchTerms.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position through getItemAtPosition
			// instead.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// One row layout serves both String items and interaction-term items.
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String term;
			boolean isDrug = false;
			boolean isProduct = false;
			boolean isBrand = false;
			DynamicLengthTextCellWrapper wrapper;
			
			// If we are a Interaction or NutrientDepletion search, the items
			// are interaction terms rather than plain strings.
			if (searchType == Search.SearchType.SEARCH_TYPE_INTERACTION
				|| searchType == Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION) {
				// The cast must match how suggestedSearchTerms was filled for this search type;
				// otherwise it throws a ClassCastException.
				SuggestedInteractionTerm interactionTerm = (SuggestedInteractionTerm) getItem(position);
				term = interactionTerm.term;
				isDrug = interactionTerm.termType == SuggestedInteractionTerm.TERM_TYPE_DRUG;
				isProduct = interactionTerm.termType == SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT;
				isBrand = interactionTerm.termType == SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND;
			} else {
				term = (String)getItem(position);
			}
			
			// Attempt to reuse the view for better performance.
			if (convertView == null) {
				// A new row inflates the cell and stores its wrapper as the view tag; recycled
				// rows read the wrapper back from that tag.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
				wrapper = new DynamicLengthTextCellWrapper(convertView, true);
				convertView.setTag(wrapper);
			} else {
				wrapper = (DynamicLengthTextCellWrapper) convertView.getTag();
			}
			
			// The term is set as HTML text, and the image view is hidden on every row.
			wrapper.getTextView().setHTMLText(term);
			ImageView imageView = wrapper.getImageView(); 
			imageView.setVisibility(View.GONE);
			
			// The base colour follows the term type: drug, natural ingredient or natural brand.
			// String rows and other term types do not change the colour.
			if (isDrug) {
				wrapper.setBaseColourResource(getActivity(), R.color.drugColor);
			} else if (isProduct) {
				wrapper.setBaseColourResource(getActivity(), R.color.productColor);
			} else if (isBrand) {
				wrapper.setBaseColourResource(getActivity(), R.color.brandColor);
			}
			
			return convertView;
		}

    }

}
