/*
 * Lets the user enter a newsletter search term and choose which of three kinds of content to
 * search, then hands the search to a new results menu component. The activity binds to the current
 * menu component, or its parent, when created, and each resume clears that component's children so
 * components added by earlier searches are dropped. The inner adapter owns the boolean options
 * array: list taps change it through select, and performSearch reads it after checking the term.
 * The search button and the keyboard's search action both lead to performSearch.
 */
package trc.common;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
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
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.NewsletterSearch;
import trc.common.xmlmenusystem.NewsletterSearchResults;

public class NewsletterSearchActivity extends ContentActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Menu node this screen belongs to; each search adds its results component to it as a child.
	 */
	private NewsletterSearch menuComponent;
	private ListView list;
	private NewsletterSearchAdapter listAdapter;
	private EditText termEdit;
	
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.log("SEARCH", "NewsletterSearchActivity.onCreate()");
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.newslettersearch);
        
        this.list = (ListView) this.findViewById(R.id.selectedOptionsListView);        
        this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.list.setOnItemClickListener(this);
        this.listAdapter = new NewsletterSearchAdapter();
        this.list.setAdapter(this.listAdapter);
        
        // If the current component is not a NewsletterSearch the cast throws and the catch takes
        // its parent instead, which must then be one, or the second cast throws out of onCreate.
        try
        {
        	this.menuComponent = (NewsletterSearch)(Menu.sharedInstance().currentComponent);
        }
        catch (Exception e)
        {
        	Debug.log("SEARCH", "In NewsletterSearchActivity.onCreate() current component is not a newsletter search item, grabbing issue from current component's parent.");
        	this.menuComponent = (NewsletterSearch)(Menu.sharedInstance().currentComponent.parent);
        }
        
		ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		this.termEdit = (EditText) this.findViewById(R.id.searchText);
		
		// Lets the soft keyboard's search key run the same search as the button; returning true
		// consumes only that action, and every other action falls through to default handling.
		this.termEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					performSearch(v.getText().toString());
					return true;										
				}
				else
				{
					return false;
				}
			}
		});
	}
	
	protected void onStart()
	{
		Debug.log("SEARCH", "NewsletterSearchActivity.onStart()");
		super.onStart();

        TRCGoogleAnalytics.trackPageView("/Search/Search");
    }
	
	protected void onResume()
	{
		Debug.log("SEARCH", "NewsletterSearchActivity.onResume()");
        super.onResume();
        // Drops any results component added by an earlier search, so each search starts from a
        // parent with no children.
        this.menuComponent.removeAllChildren();
        this.setCurrentScreenTitle(menuComponent.caption);
        if (this.menuComponent.parent != null)
        	this.setPreviousScreenTitle(this.menuComponent.parent.caption);
        // Redraws the rows so the check marks match the adapter's current options.
        this.list.invalidateViews();
	}
	
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id)
	{
        // The adapter decides what the tap means, whether a bulk set or a single toggle, and the
        // redraw makes the check marks follow.
        this.listAdapter.select(position);
        this.list.invalidateViews();
	}

	public void onClick(View v) 
	{
		if (v.getId() == R.id.searchButton)
		{
			performSearch(this.termEdit.getText().toString());
		}
	}
	
	/**
	 * Runs three checks in order, and each failure shows a one-button alert and returns: an empty
	 * or null term, a term StringTable flags as a noise word, and all three options off. Only when
	 * all pass does it hide the keyboard and open the results.
	 */
	private void performSearch(String term)
	{
		Debug.log("SEARCH", "Performing newsletter search for term: " + term);
		if ((term == null) || (term.length() == 0))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Empty Search Term")
	               .setMessage("Please enter a term to search for.")
	               .setPositiveButton("Ok", new EmptyListener());
	        AlertDialog alert = builder.create();
	        alert.show();
	        return;
		}
		
		if (StringTable.isNoiseWord(term) == true)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Invalid Search Term")
	               .setMessage("This search term would produce too many results for this device, please further narrow your search by adding additional terms.")
	               .setPositiveButton("Ok", new EmptyListener());
	        AlertDialog alert = builder.create();
	        alert.show();
	        return;			
		}
		
		// options[0], [1] and [2] are set by rows 2, 3 and 4, labelled articles, detail documents
		// and other content.
		if ((this.listAdapter.options[0] == false) && (this.listAdapter.options[1] == false) && (this.listAdapter.options[2] == false))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("No Options Checked")
	               .setMessage("Please select at least one form of content to search for your term.")
	               .setPositiveButton("Ok", new EmptyListener());
	        AlertDialog alert = builder.create();
	        alert.show();
	        return;			
		}
		
		//Collapse the keyboard
		EditText searchText = (EditText) this.findViewById(R.id.searchText);
		// The search field's window token tells the input manager which window's soft keyboard to
		// hide; flag 0 adds no conditions.
		InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		
		// The term and the adapter's options array go to the results component, which is attached
		// as a child of this screen's component and then selected with this activity as context.
		NewsletterSearchResults searchResults = new NewsletterSearchResults("Search Results", term, this.listAdapter.options);
		this.menuComponent.add(searchResults);
		searchResults.didSelectComponent(this);
	}
	
	/**
	 * Backs a fixed five-row option list: rows 0 and 1 are bulk commands, and rows 2 to 4 toggle
	 * options[0] to options[2]. All options start on, so a first search covers all three kinds.
	 */
	private class NewsletterSearchAdapter extends BaseAdapter
	{
		public boolean[] options = new boolean[3];
		
		public NewsletterSearchAdapter()
		{
			super();
			
			this.options[0] = true;
			this.options[1] = true;
			this.options[2] = true;
		}
		
		public void selectAll()
		{
			this.options[0] = true;
			this.options[1] = true;
			this.options[2] = true;
		}
		
		public void deselectAll()
		{
			this.options[0] = false;
			this.options[1] = false;
			this.options[2] = false;
		}
		
        /**
         * Example: tapping row 3 flips options[1]; tapping row 1 clears all three, after which
         * performSearch refuses to run until one is turned back on. Positions outside 0 to 4
         * change nothing.
         */
        public void select(int selectedIndex)		
        {
        	switch (selectedIndex)
        	{
        		case 0:
        		{
        			this.selectAll();
        			break;
        		}
        		case 1:
        		{
        			this.deselectAll();
        			break;
        		}
        		case 2:
        		{
        			this.options[0] = !(this.options[0]);
        			break;
        		}
        		case 3:
        		{
        			this.options[1] = !(this.options[1]);
        			break;
        		}
        		case 4:
        		{
        			this.options[2] = !(this.options[2]);
        			break;
        		}
        		default:
        		{  			  
        		}
        	}
        }
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return true;
		}

		@Override
		public int getCount()
		{
			// Five rows, matching the five labels in getItem and the five cases in select.
			return 5;
		}

		@Override
		public Object getItem(int position)
		{
			switch (position)
			{
				case 0:
				{
					return "Select All";
				}
				case 1:
				{
					return "Deselect All";
				}
				case 2:
				{
					return "Search Articles";
				}
				case 3:
				{
					return "Search Detail Documents";
				}
				case 4:
				{
					return "Search Other Content";
				}
				default:
				{
					return null;					
				}
			}
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Every row uses one layout, so any recycled row can be reused at any position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View theView = null;
	 		DynamicLengthTextCellWrapper wrapper;
	   
    		// A recycled row already carries its wrapper in the tag, set when it was first
    		// inflated, so child views are looked up only once per row view.
    		if (convertView != null)
    		{
    			theView = convertView;
    			wrapper = (DynamicLengthTextCellWrapper)(theView.getTag());
    			
    		}
    		else
    		{
    			theView = NewsletterSearchActivity.this.getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
    			wrapper = new DynamicLengthTextCellWrapper(theView, true);
    			// The image slot is hidden once at inflation; the label, check mark and typeface
    			// are set on every bind below because a reused row may have shown another
    			// position.
    			wrapper.getImageView().setVisibility(View.GONE);
    			theView.setTag(wrapper);
    		}
    		
            wrapper.getTextView().setHTMLText((String) this.getItem(position));
           	// Rows 2 to 4 map to options[position - 2], so row 4 reads options[2]. The typeface is
           	// reset to plain because the view may come from a bold command row.
           	if (position > 1)
           	{
           		if (this.options[position - 2] == true)
           		{
                	wrapper.getAccessoryView().setBackgroundResource(R.drawable.checkmark);
                    wrapper.getAccessoryView().setVisibility(View.VISIBLE);
           		}
           		else
           		{
                	wrapper.getAccessoryView().setVisibility(View.GONE);
           		}
               	wrapper.getTextView().setTypeface(Typeface.DEFAULT);
           	}
           	else
           	{
        		// Command rows are bold and never show a check mark.
        		wrapper.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
               	wrapper.getAccessoryView().setVisibility(View.GONE);
           	}

       		return theView;			
		}

		@Override
		public int getViewTypeCount()
		{
			return 1;
		}

		@Override
		public boolean isEmpty()
		{
			// Never empty, as the five rows are always present.
			return false;
		}
	}
}
