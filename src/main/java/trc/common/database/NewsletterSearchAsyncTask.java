package trc.common.database;

import android.os.AsyncTask;

import java.util.ArrayList;

import trc.common.debug.Debug;

public class NewsletterSearchAsyncTask extends AsyncTask<NewsletterSearchDelegate, Void, ArrayList<NewsletterSearchResult>> {

	private NewsletterSearchDelegate delegate;
	private String searchTerm;
	private boolean[] options; 
	
	/**
	 * Constructor.
	 * @param searchTerm Search term.
	 * @param options Search options.
	 */
	public NewsletterSearchAsyncTask(String searchTerm, boolean[] options) {
		// Set reference properties.
		this.searchTerm = searchTerm;
		this.options = options;
	}

	// The system calls this to perform work in a worker thread and
	// delivers it the parameters given to AsyncTask.execute()
	@Override
    protected ArrayList<NewsletterSearchResult> doInBackground(NewsletterSearchDelegate... params) {
		Debug.log("SEARCH", "Triggering search in async task.");
		// The delegate arrives through execute() rather than the constructor, so it is only set
		// once the task runs; the callbacks below depend on that.
		this.delegate = params[0];
    	// The task itself is passed along, presumably so the search can check for cancellation and
    	// stop early.
    	return ContentBundle.newsletter_search_for_term(searchTerm, options, this);
    }

    @Override
    protected void onCancelled(ArrayList<NewsletterSearchResult> result) {
    	Debug.log("SEARCH", "NewsletterSearchAsyncTask was cancelled, returning whatever results we got so far to the results screen.");
    	// A cancelled search that had started still reports back with whatever partial list was
    	// produced; one cancelled before it ran never got its delegate and reports nothing.
    	if (this.delegate != null)
    		this.delegate.onNewsletterSearchComplete(result);
    }

    // The system calls this to perform work in the UI thread and delivers
    // the result from doInBackground()
    @Override
    protected void onPostExecute(ArrayList<NewsletterSearchResult> result) {
    	Debug.log("SEARCH", "NewsletterSearchAsyncTask.onPostExecute()");
    	this.delegate.onNewsletterSearchComplete(result);
    }
}
