package trc.common.database;

import android.app.Activity;
import android.view.View;

import trc.common.xmlmenusystem.NewsletterSearchResults;

/**
 * This class represents a newsletter search result.
 */
public class NewsletterSearchResult {	

	/**
	 * Type of result.
	 */
	public static enum Type {
		ARTICLE,
		DETAIL_DOCUMENT,
		OTHER
	}
	
	/**
	 * Generic search result.
	 */
	public Type resultType;
	
	/**
	 * Subclasses fix the type in their constructors, for example OtherContentSearchResult always
	 * passes OTHER.
	 */
	public NewsletterSearchResult(Type type) {
		this.resultType = type;
	}
	
	/**
	 * Configure the cell view for this result.
	 * @param view ListView cell.
	 */
	public void configureCellViewForResult(View view) {
		// Override me.  Don't do anything by default.
	}
	
	/**
	 * Actions to perform when the cell is selected.
	 */
	public void didSelectResultInActivity(Activity activity, NewsletterSearchResults parent) {
		// Override me.  Don't do anything by default.
	}
}
