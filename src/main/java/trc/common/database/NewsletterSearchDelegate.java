package trc.common.database;

import java.util.ArrayList;

public interface NewsletterSearchDelegate
{
	/**
	 * Called when the asynchronous newsletter search gets completed.
	 * @param data List of newsletter search results.
	 */
    void onNewsletterSearchComplete(ArrayList<NewsletterSearchResult> data);
}
