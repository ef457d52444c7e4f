/*
 * Runs a newsletter search in the background for the current results menu component and shows what
 * comes back as a list grouped under section headers. onResume starts the task and a cancellable
 * progress dialog while no adapter exists yet; the task reports back through
 * onNewsletterSearchComplete, which either builds the adapter or shows a no-results or cancelled
 * message. The task field is non-null only while a search is in flight, and onPause, the dialog's
 * cancel handler and the completion callback all test it to decide whether results are still
 * wanted. The inner adapter turns the flat result list into rows with headers.
 */
package trc.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.NewsletterSearchAsyncTask;
import trc.common.database.NewsletterSearchDelegate;
import trc.common.database.NewsletterSearchResult;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ContentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.NewsletterSearchResults;

public class NewsletterSearchResultsActivity extends ContentActivity implements AdapterView.OnItemClickListener, NewsletterSearchDelegate, DialogInterface.OnCancelListener
{
	/**
	 * Menu node holding the search term and options; tapped results are opened against it.
	 */
	private NewsletterSearchResults resultsComponent;
	/**
	 * Stays null until a non-empty result set arrives, which is how onResume tells a search still
	 * to run from a return to results already shown.
	 */
	private NewsletterSearchResultsAdapter listAdapter;
	private NewsletterSearchAsyncTask task;
	private ListView list;
	private ProgressDialog dialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
		Debug.log("SEARCH", "NewsletterSearchResultsActivity.onCreate()");
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.newslettersearchresults);

        this.list = (ListView) this.findViewById(R.id.searchResultsListView);        
        this.list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);       
        this.list.setOnItemClickListener(this);
 
        this.listAdapter = null;
        // The issue spinner is never used here; the status label stays hidden until a search ends
        // with no results or is cancelled.
        Spinner issueSpinner = (Spinner) this.findViewById(R.id.BrowseBar);
        issueSpinner.setVisibility(View.GONE);
        TextView searchStatusLabel = (TextView) this.findViewById(R.id.searchStatusLabel);
        searchStatusLabel.setVisibility(View.GONE);
         
        // Falls back to the parent when the current component is not a results component; if the
        // parent is not one either, the second cast throws out of onCreate.
        try
        {
        	this.resultsComponent = (NewsletterSearchResults)(Menu.sharedInstance().currentComponent);        	
        }
        catch (Exception e)
        {
        	Debug.log("SEARCH", "In NewsletterSearchResultsActivity.onCreate() current component is not a newsletter results item, grabbing item from current component's parent.");
        	this.resultsComponent = (NewsletterSearchResults)(Menu.sharedInstance().currentComponent.parent);
        }
        
        this.task = null;
	}
	
	protected void onStart()
	{
		Debug.log("SEARCH", "NewsletterSearchResultsActivity.onStart()");
		super.onStart();
	}
	
	protected void onResume()
	{
		Debug.log("SEARCH", "NewsletterSearchResultsActivity.onResume()");
        super.onResume();
        this.resultsComponent.removeAllChildren();
        this.setCurrentScreenTitle(resultsComponent.caption);
        if (this.resultsComponent.parent != null)
        	this.setPreviousScreenTitle(this.resultsComponent.parent.caption);
        
        // No adapter means no results have been shown yet, including after a cancelled or empty
        // search, so the search runs again; otherwise the rows are only redrawn.
        if (this.listAdapter == null)
        {
    		TextView searchStatusLabel = (TextView) this.findViewById(R.id.searchStatusLabel);
    		searchStatusLabel.setVisibility(View.GONE);
            // Indeterminate and cancellable, with this activity as the cancel listener, so backing
            // out of the dialog calls onCancel and stops the task.
            this.dialog = ProgressDialog.show(this, "", "Searching...\nYou may cancel the search at any time to view results retrieved thus far.", true, true, this);
	
    		Debug.log("SEARCH", "Triggering the search task to perform the newsletter search.");
    		this.task = new NewsletterSearchAsyncTask(this.resultsComponent.searchTerm, this.resultsComponent.options);
    		// This activity is passed as the delegate that receives onNewsletterSearchComplete.
    		AsyncTaskHelper.executeTask(this.task, new NewsletterSearchDelegate[] { this });
        }
        else
        {
        	this.list.invalidateViews();
        }
	}
	
	public void onPause()
	{
		Debug.log("Newsletter", "NewsletterSearchResultsActivity.onPause(), this activity losing focus.  Cancelling any pending searches.");
		// task is non-null only while a search is running, so leaving mid-search shows the
		// cancelled message, stops it and closes its dialog; onResume starts it again.
		if (this.task != null)
		{
			this.setCanceledMessage();
			this.cancelSearch();
			this.task = null;
			this.dialog.dismiss();
		}
		super.onPause();
	}
	
	/**
	 * Swaps the list for a cancelled message; used when leaving mid-search and when a cancel
	 * request fails.
	 */
	private void setCanceledMessage()
	{
		TextView searchStatusLabel = (TextView) this.findViewById(R.id.searchStatusLabel);
		searchStatusLabel.setVisibility(View.VISIBLE);
		searchStatusLabel.setText("Search cancelled before results could be processed.");
		this.list.setVisibility(View.GONE);		
	}
	
	/**
	 * Asks the task to stop, allowing an interrupt if it is running.
	 */
	private void cancelSearch()
	{
		if (this.task != null)
		{
			// When cancel returns false the field is cleared and the cancelled message shown, so a
			// completion callback arriving afterwards takes the early-return path in
			// onNewsletterSearchComplete.
			if (this.task.cancel(true) == false)
			{	
				Debug.log("Newsletter", "Unable to cancel async newsletter search task, going with search canceled message.");
				this.task = null;
				this.setCanceledMessage();
			}
		}		
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		Debug.log("Newsletter", "User clicked cancel button on Searching... dialog and wants to interrupt the search. Cancelling task.");
		this.cancelSearch();		
	}
	
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
	{
		// Header rows return null from getItem, so the null check ignores them; isEnabled already
		// keeps them from being clicked.
		NewsletterSearchResult result = (NewsletterSearchResult) this.list.getItemAtPosition(position);
        if (result != null)
        {
        	Debug.log("SEARCH", "Clicked on item at position " + position);
            result.didSelectResultInActivity(this, this.resultsComponent);
        }
	}

	@Override
	public void onNewsletterSearchComplete(ArrayList<NewsletterSearchResult> results)
	{
		Debug.log("SEARCH", "onNewsletterSearchComplete(), loading list view with results.");
		// A null task means the search was abandoned by onPause or a failed cancel, so the results
		// are discarded. The views may already be torn down, hence the catch around these updates.
		if (this.task == null)
		{
			try
			{
				Debug.log("SEARCH", "Task canceled but failed to cancel, trying to display a failure message but this might not work if the view has been removed already.");
				this.setCanceledMessage();
				this.dialog.dismiss();
			}
			catch (Exception e)
			{				
				Debug.log("Newsletter", "onNewsletterSearchComplete() but in shutdown state so not going to change any GUI elements, discarding any results and going dead.");
			}
			return;
		}

		// A non-empty list gets a fresh adapter and a visible list; null or empty shows the
		// no-results string and leaves the adapter null, so the next onResume searches again.
		if ((results != null) && (results.size() != 0))
		{
			Debug.log("SEARCH", "Legitimate call to onNewsletterSearchComplete() with results.");
			TextView searchStatusLabel = (TextView) this.findViewById(R.id.searchStatusLabel);
		    searchStatusLabel.setVisibility(View.GONE);
			this.listAdapter = new NewsletterSearchResultsAdapter(results);
			this.list.setAdapter(this.listAdapter);
			this.list.setVisibility(View.VISIBLE);
			this.list.invalidateViews();
		}
		else
		{
			Debug.log("SEARCH", "Legitimate call to onNewsletterSearchComplete() but either null results or 0 result count.");
			TextView searchStatusLabel = (TextView) this.findViewById(R.id.searchStatusLabel);
		    searchStatusLabel.setVisibility(View.VISIBLE);
			searchStatusLabel.setText(StringTable.stringForKey("SearchResultsNoResults"));
			
			this.list.setVisibility(View.GONE);
			this.listAdapter = null;
		}
		
		// Closing the dialog and clearing task marks the search finished, so a later onPause does
		// not show the cancelled message.
		this.dialog.dismiss();
		this.task = null;
	}
		
	/**
	 * Maps each list position to a section header or a result. viewTypes holds each row's type and
	 * resultIndexes the matching index into results, or -1 for a header, one entry per row in both
	 * arrays.
	 */
	private class NewsletterSearchResultsAdapter extends BaseAdapter
	{
		/**
		 * Values 0 to 3 double as the adapter's view types, so header rows and result rows are
		 * recycled separately.
		 */
		private static final int ARTICLE_HEADER = 0;
		private static final int DETAIL_HEADER = 2;
		private static final int OTHER_HEADER = 3;
		private static final int RESULT = 1;
		
		private ArrayList<NewsletterSearchResult> results;
		private int[] viewTypes;
		private int[] resultIndexes;
		
		public NewsletterSearchResultsAdapter(ArrayList<NewsletterSearchResult> results)
		{
			super();
			
			this.results = results;
			if (this.results != null)
			{
				boolean hasArticles = false;
				boolean hasDetailDocuments = false;
				boolean hasOther = false;
				// The first pass only finds which of the three types occur, so the row arrays can
				// be sized before they are filled.
				for (NewsletterSearchResult nSr: this.results)
				{
					switch (nSr.resultType)
					{
						case ARTICLE:
						{
							hasArticles = true;
							break;
						}
						case DETAIL_DOCUMENT:
						{
							hasDetailDocuments = true;
							break;
						}
						case OTHER:
						{
							hasOther = true;
							break;
						}
						default:
						{							
						}
					}
				}
				
				// one extra row for each section header
				int rowCount = this.results.size();
				if (hasArticles == true)
					rowCount++;
				if (hasDetailDocuments == true)
					rowCount++;
				if (hasOther == true)
					rowCount++;
				
				this.viewTypes = new int[rowCount];
				this.resultIndexes = new int[rowCount];
				hasArticles = false;
				hasDetailDocuments = false;
				hasOther = false;
				int viewTypeIndex = 0;
				int resultIndex = 0;
				// The second pass writes a header just before the first result of each type, then
				// the result itself. Example: types ARTICLE, ARTICLE, DETAIL_DOCUMENT give 5 rows,
				// viewTypes [0,1,1,2,1] and resultIndexes [-1,0,1,-1,2]. Each type gets one
				// header, so results of a type that recur after another type's rows get no second
				// header, and any other type gets none.
				for (NewsletterSearchResult nSr: this.results)
				{
					switch (nSr.resultType)
					{
						case ARTICLE:
						{
							if (hasArticles == false)
							{
								this.viewTypes[viewTypeIndex] = ARTICLE_HEADER;
								this.resultIndexes[viewTypeIndex] = -1;
								viewTypeIndex++;
								hasArticles = true;
							}
							break;
						}
						case DETAIL_DOCUMENT:
						{
							if (hasDetailDocuments == false)
							{
								this.viewTypes[viewTypeIndex] = DETAIL_HEADER;
								this.resultIndexes[viewTypeIndex] = -1;
								viewTypeIndex++;
								hasDetailDocuments = true;
							}
							break;
						}
						case OTHER:
						{
							if (hasOther == false)
							{
								this.viewTypes[viewTypeIndex] = OTHER_HEADER;
								this.resultIndexes[viewTypeIndex] = -1;
								viewTypeIndex++;
								hasOther = true;
							}
							break;
						}
						default:
						{							
						}						
					}
					this.viewTypes[viewTypeIndex] = RESULT;
					this.resultIndexes[viewTypeIndex] = resultIndex;
					resultIndex++;
					viewTypeIndex++;
				}	
			}			
			Debug.log("SEARCH", "Built new adapter.");
		}
		
		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Only result rows can be tapped or selected; headers are disabled, which is why
			// areAllItemsEnabled returns false.
			if (this.viewTypes[position] == RESULT)
				return true;
			else
				return false;
		}

		@Override
		public int getCount()
		{
			// results is null only when the constructor received null, and then the row arrays
			// were never built.
			if (this.results == null)
			{
				Debug.log("SEARCH", "Results are null so returning 0 for getCount()");
				return 0;
			}
			
			// The row count includes headers, so it exceeds results.size() whenever any header
			// exists.
			int retVal = this.resultIndexes.length;
			Debug.log("SEARCH", "Returning results count: " + retVal);
			return retVal;
		}

		@Override
		public Object getItem(int position)	
		{			
			// Header rows map to -1 and return null, which onItemClick relies on.
			if ((this.results == null) || (this.resultIndexes[position] < 0))
			{
				return null;
			}
			
			return this.results.get(this.resultIndexes[position]);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			return this.viewTypes[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			View theView = null;
	  		
    		// The ListView hands back a recycled view of this row's view type, so it already has
    		// the matching layout.
    		if (convertView != null)
    		{
    			theView = convertView; 			
    		}
    		else
    		{
    			LayoutInflater inflater = NewsletterSearchResultsActivity.this.getLayoutInflater();
        		switch (this.viewTypes[position])
        		{
        			case ARTICLE_HEADER:
        			case DETAIL_HEADER:
        			case OTHER_HEADER:
        			{
    					theView = inflater.inflate(R.layout.groupedtablesectionheadercell, parent, false);
        				break;
        			}
        			default:
        			{
            			theView = inflater.inflate(R.layout.searchresulttextcell, parent, false);
        			}
        		}	
    		}
    		
    		NewsletterSearchResult result;
    		HTMLTextView hTextView;
    		// Header rows get a localized title; result rows leave filling the cell to the result
    		// itself.
    		switch (this.viewTypes[position])
    		{
    			case ARTICLE_HEADER:
    			{
    				hTextView = (HTMLTextView)(theView.findViewById(R.id.HTMLTextView));
    				hTextView.setHTMLText(StringTable.stringForKey("SearchResultsArticleSectionTitle"));
    				break;
    			}
    			case DETAIL_HEADER:
    			{
    				hTextView = (HTMLTextView)(theView.findViewById(R.id.HTMLTextView));
    				hTextView.setHTMLText(StringTable.stringForKey("SearchResultsDetailDocumentSectionTitle"));
    				break;
    			}
    			case OTHER_HEADER:
    			{
    				hTextView = (HTMLTextView)(theView.findViewById(R.id.HTMLTextView));
    				hTextView.setHTMLText(StringTable.stringForKey("SearchResultsOtherContentSectionTitle"));
    				break;
    			}
    			default:
    			{
    				result = this.results.get(this.resultIndexes[position]);
    				result.configureCellViewForResult(theView);    				
    			}
    		}
			
    		return theView;
		}

		@Override
		public int getViewTypeCount()
		{
			// getItemViewType returns 0 to 3.
			return 4;
		}

		@Override
		public boolean isEmpty()
		{
			// Checks the raw results rather than the row count.
			if ((this.results == null) || (this.results.isEmpty() == true))
				return true;
			else
				return false;
		}		
	}
}
