package trc.common;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.SuggestedInteractionTerm;
import trc.common.debug.Debug;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.InteractionSearch;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

/**
 * Screen where the user builds the list of terms for an interaction or nutrient depletion search.
 * The list lives in a static field, so only one such list exists at a time and every result screen
 * reads the same one.
 */
public class InteractionListFragment extends ContentFragment implements View.OnClickListener
{
    /**
     * Replaced with a new, empty list on every onCreateView(), so any items left over from an
     * earlier visit are dropped.
     */
    public static ArrayList<SuggestedInteractionTerm> currentInteractionItems;

    private View rootView;
    private ListView interactionItemListView;
    private InteractionSearch searchComponent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.interactionlist_fragment, container, false);

        // This class uses a static member variable to maintain the current item list instead of passing the list of
        // items to each interaction or nutrient depletion search result screen.
        currentInteractionItems = new ArrayList<>();

        InteractionListAdapter adapter;

        interactionItemListView = (ListView)rootView.findViewById(R.id.interactionListView);
        // Rows are never selectable (isEnabled() always returns false); only the per-row remove
        // button reacts to touches.
        interactionItemListView.setOnItemClickListener(null);
        adapter = new InteractionListAdapter(this);
        interactionItemListView.setAdapter(adapter);

        // Retrieve the interaction search menu component from the menu, falling back to the current component's
        // parent if the current component is not an interaction search.
        searchComponent = null;
        try
        {
            // When the current component is not an InteractionSearch, the cast throws
            // ClassCastException and the parent is used instead. If the parent is not one either,
            // the second cast throws out of onCreateView().
            searchComponent = ((InteractionSearch) Menu.sharedInstance().currentComponent);
        }
        catch (Exception e)
        {
            // A null parent here causes a NullPointerException, which is not caught.
            searchComponent = ((InteractionSearch) Menu.sharedInstance().currentComponent.parent);
        }

        // Reset the search component, too.
        searchComponent.removeAllChildren();

        // If we're performing nutrient depletion search, we'll need to modify some of the text that appears in the
        // interaction list screen.  The text changes whether we're doing an interaction search or a nutrient depletion
        // one.
        TextView titleLabel = (TextView)rootView.findViewById(R.id.titleLabel);
        // The same flag also chooses the instructions text below and the type of search started by
        // the add and done buttons.
        if (searchComponent.isNutrientDepletion)
        {
            titleLabel.setText(StringTable.stringForKey("NutrientDepletionSearchTitle"));
        }
        else
        {
            titleLabel.setText(StringTable.stringForKey("InteractionSearchTitle"));
        }

        TextView instructionsLabel = (TextView)rootView.findViewById(R.id.instructionsLabel);
        if (searchComponent.isNutrientDepletion)
        {
            instructionsLabel.setText(StringTable.stringForKey("NutrientDepletionInstructions"));
        }
        else
        {
            instructionsLabel.setText(StringTable.stringForKey("InteractionSearchInstructions"));
        }

        // Done stays hidden until the list has at least one item. onResume() shows it and the
        // remove handler hides it again.
        ImageButton button = (ImageButton)rootView.findViewById(R.id.doneButton);
        button.setOnClickListener(this);
        button.setEnabled(false);
        button.setVisibility(View.GONE);

        button = (ImageButton)rootView.findViewById(R.id.addButton);
        button.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ContentFragmentActivity parentActivity = (ContentFragmentActivity)getActivity();
        // Runs on every resume, so the titles are reset after returning from a pushed search or
        // results screen.
        parentActivity.setCurrentScreenTitle(searchComponent.caption);
        if (searchComponent.parent != null)
        {
            parentActivity.setPreviousScreenTitle(searchComponent.parent.caption);
        }

        // Enable the DONE button if we're popping back from a result screen and we already have items.
        if (currentInteractionItems != null && currentInteractionItems.size() > 0)
        {
            // Nothing here hides the button when the list is empty. Hiding happens only on remove,
            // and onCreateView() starts it hidden.
            ImageButton button = (ImageButton)rootView.findViewById(R.id.doneButton);
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
        }

        // Reload the list of items.
        interactionItemListView.invalidateViews();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.addButton)
        {
            // Push a search component back onto the main menu with the interaction or nutrient depletion search title.
            Search newSearch;

            if (searchComponent.isNutrientDepletion)
            {
                newSearch = new Search(StringTable.stringForKey("NutrientDepletionSearchTitle"),
                        Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION);
            }
            else
            {
                newSearch = new Search(StringTable.stringForKey("InteractionSearchTitle"),
                        Search.SearchType.SEARCH_TYPE_INTERACTION);
            }

            // The new search becomes a child of this component, so it can find this one again when
            // it runs.
            searchComponent.add(newSearch);

            // Launch the activity for the new child by calling its didSelectComponent() method.
            newSearch.didSelectComponent(getActivity());
        }
        else if (v.getId() == R.id.doneButton)
        {
            // Before handling the done button click, make sure we have something in our list, otherwise display a modal
            // that waits for the user to click the 'Ok' button.
            if (currentInteractionItems == null || currentInteractionItems.isEmpty())
            {
                String whichCaption;
                if (searchComponent.isNutrientDepletion)
                {
                    whichCaption = StringTable.stringForKey("NutrientDepletionEmptyItemList");
                }
                else
                {
                    whichCaption = StringTable.stringForKey("InteractionSearchEmptyItemList");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setMessage(whichCaption)
                        .setTitle(StringTable.stringForKey("EmptyItemListTitle"))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new EmptyListener());
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            // If we're performing an interaction search instead of nutrient depletion make sure we have at least 1
            // drug in our list, otherwise display an error message and do not execute any search.
            if (!searchComponent.isNutrientDepletion)
            {
                boolean hasDrug = false;

                // Looks at every item. One drug anywhere is enough; supplements and natural
                // products alone are rejected.
                for (SuggestedInteractionTerm item : currentInteractionItems)
                {
                    // Term type 0 is a drug.
                    if (item.termType == SuggestedInteractionTerm.TERM_TYPE_DRUG)
                    {
                        hasDrug = true;
                    }
                }

                if (!hasDrug)
                {
                    Debug.log("SEARCH",
                            "No drug in the list of current items, can't execute the interaction check.");

                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                    builder.setMessage(StringTable.stringForKey("InteractionSearchNoDrugMsg"))
                            .setTitle(StringTable.stringForKey("InteractionSearchNoDrugTitle"))
                            .setCancelable(false)
                            .setPositiveButton("Ok", new EmptyListener());
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }
            }

            // Push the list results screen with the title given by
            // StringTable.stringForKey("SearchResultsTitle");
            SearchResults newResults;

            if (searchComponent.isNutrientDepletion)
            {
                newResults = new SearchResults(Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE);
            }
            else
            {
                newResults = new SearchResults(Search.SearchType.SEARCH_TYPE_INTERACTION_EXECUTE);
            }

            newResults.caption = StringTable.stringForKey("SearchResultsTitle");
            // Each tap on done adds another results child, and only onCreateView() clears them
            // with removeAllChildren().
            searchComponent.add(newResults);

            // Launch the activity for the new child by calling its didSelectComponent() method.
            newResults.didSelectComponent(getActivity());
        }
        else if (v.getId() == R.id.removeButton)
        {
            // Remove the corresponding item from the list and reload the table view.
            Integer pos = (Integer)v.getTag();
            // The tag is the row position set in getView(). intValue() makes sure remove(int)
            // removes by index. Passing the Integer itself would call remove(Object), which
            // removes nothing.
            currentInteractionItems.remove(pos.intValue());

            // The null test can never succeed here, because remove() above would already have
            // thrown on a null list.
            if (currentInteractionItems == null || currentInteractionItems.size() == 0)
            {
                ImageButton button = (ImageButton)rootView.findViewById(R.id.doneButton);
                button.setEnabled(false);
                button.setVisibility(View.GONE);
            }

            // invalidateViews() redraws the rows, so every remove button gets its new position
            // tag.
            interactionItemListView.invalidateViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }


    /**
     * Adapter that reads the static currentInteractionItems directly. A null list is treated as
     * empty.
     */
    private class InteractionListAdapter extends BaseAdapter
    {
        /**
         * The fragment receives the remove button clicks for every row.
         */
        private InteractionListFragment removeButtonDelegate;

        public InteractionListAdapter(InteractionListFragment removeButtonDelegate)
        {
            super();

            this.removeButtonDelegate = removeButtonDelegate;
        }

        public boolean areAllItemsEnabled()
        {
            return false;
        }

        public boolean isEnabled(int position)
        {
            return false;
        }

        public boolean isEmpty()
        {
            return (currentInteractionItems == null || currentInteractionItems.size() == 0);
        }

        public int getCount()
        {
            return currentInteractionItems == null ? 0 : currentInteractionItems.size();
        }

        public Object getItem(int position)
        {
            return currentInteractionItems == null ? null : currentInteractionItems.get(position);
        }

        public long getItemId(int position)
        {
            // Every row reports id 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        public int getItemViewType(int position)
        {
            return 0;
        }

        /**
         * convertView is not reused; every row is inflated fresh, so each remove button's position
         * tag is always current.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cellView;

            // Retrieve this cell's data.
            SuggestedInteractionTerm itemData = (SuggestedInteractionTerm)getItem(position);
            String itemName = itemData.term;
            boolean isDrug = itemData.termType == SuggestedInteractionTerm.TERM_TYPE_DRUG;
            // Term types used here: 0 drug, 1 natural ingredient, 2 natural brand. Any other value keeps the
            // layout's default background.
            boolean isNaturalBrand = itemData.termType == SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND;
            boolean isNaturalIngredient = itemData.termType == SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT;

            cellView = getActivity().getLayoutInflater().inflate(R.layout.interactionlistitem, parent, false);

            TextView label = (TextView)cellView.findViewById(R.id.textLabel);
            label.setText(itemName);

            Button removeButton = (Button)cellView.findViewById(R.id.removeButton);
            removeButton.setText(StringTable.stringForKey("RemoveButton"));
            removeButton.setTag(position);
            removeButton.setOnClickListener(removeButtonDelegate);

            // Set the background of this cell based on the item's term type.
            if (isDrug)
            {
                cellView.setBackgroundColor(0xFFC0FBED);
            }
            else if (isNaturalIngredient)
            {
                cellView.setBackgroundColor(0xFFD4EEFD);
            }
            else if (isNaturalBrand)
            {
                cellView.setBackgroundColor(0xFFF9E5E2);
            }

            return cellView;
        }
    }
}
