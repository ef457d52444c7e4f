package trc.common.database;

import android.app.Activity;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import trc.common.R;
import trc.common.debug.Debug;
import trc.common.utility.HTMLTextView;
import trc.common.xmlmenusystem.Article;
import trc.common.xmlmenusystem.Issue;
import trc.common.xmlmenusystem.NewsletterSearchResults;

/**
 * A search hit on one newsletter article. newsletterDate must be in yyyy-MM-dd form once the time
 * is removed.
 */
public class ArticleSearchResult extends NewsletterSearchResult {
	public int newsletterID;
	public String section;
	public String topic;
	public String newsletterDate;
	public String snippet;
	
	public ArticleSearchResult(int nID, String topicName, String sectionName, String date, String result_snippet) {
		super(Type.ARTICLE);
		
		newsletterID = nID;
		
		topic = topicName;
		section = sectionName;
		// Strips a midnight time suffix, so "2010-03-01 00:00:00" becomes "2010-03-01", which the
		// parse in didSelectResultInActivity expects. A null date throws here.
		newsletterDate = date.replace(" 00:00:00", "");
		snippet = result_snippet;
	}
	
	// Configures the individual result cell for this result.
	//
	public void configureCellViewForResult(View cellView) {
		HTMLTextView textView;
	 	// Show the date header
		textView = (HTMLTextView)cellView.findViewById(R.id.searchCellHeader);
		textView.setVisibility(View.VISIBLE);
		textView.setHTMLText("ISSUE DATE: " + newsletterDate);
		
		// Add the NewsletterTitle and Section as the title line of the cell.
		textView = (HTMLTextView)cellView.findViewById(R.id.searchCellTitle);
		if ((section != null) && (section.length() > 0))
			textView.setHTMLText(topic + " <b>(" + section + ")</b>");
		else
			textView.setHTMLText(topic);
			
		// If we have a snippet to display, show it
		textView = (HTMLTextView)cellView.findViewById(R.id.searchCellDetail);
		if ((snippet != null) && (snippet.length() > 0)) {
			textView.setVisibility(View.VISIBLE);
			textView.setHTMLText(snippet);
		} else
			textView.setVisibility(View.GONE);
	}

	/**
	 * Opens the whole Issue only when the article is dated on the first of a month and the user's
	 * account was active on that date. Otherwise it opens the single article. If the date cannot
	 * be parsed, nothing opens.
	 */
	public void didSelectResultInActivity(Activity mainActivity, NewsletterSearchResults searchResults) {
		// Load up the article from the newsletter with the specified ID.
		
		// If the articles date is the first day of the month, and this user has
		// access to that date, tap it to lead to the Issue view.  If not tap it
		// to load up the single article only.
		//
		Date date;
		GregorianCalendar cal;
		UserData user;
		SimpleDateFormat format;
		boolean loadArticle = false;
		
		format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(newsletterDate);
		} catch (Exception e) {
			Debug.log("SEARCH", "Unable to format date: " + newsletterDate + ", into a Date object.");
			return;
		}
		
		cal = new GregorianCalendar();
		cal.setTime(date);
			
		// Only articles dated on the first of a month can open as an Issue.
		if (cal.get(Calendar.DAY_OF_MONTH) != 1)
			loadArticle = true;
				
		user = UserDB.get_user_data();
		if (!loadArticle)
			if (!user.account_active_on_date(date))
				loadArticle = true;
				
		// Load the article.
		if (loadArticle) {
			    		
			Article article = new Article(topic, Integer.toString(newsletterID));
		 	searchResults.add(article);
		 	article.fromSearch = true;
		 	article.didSelectComponent(mainActivity);
		    	    
		} else { // Tap it to lead to the Issue view.
			
			format = new SimpleDateFormat("MMMM yyyy");
			String strDate = format.format(date);
			// The month and year string, for example "March 2010", is used for both of the first
			// two arguments. The third argument is the same date as MM/dd/yyyy.
			Issue issue = new Issue(strDate, strDate, 
					new SimpleDateFormat("MM/dd/yyyy").format(date));
						
			issue.newsletterIDToDisplay = newsletterID;
						
		    searchResults.add(issue);
		    issue.didSelectComponent(mainActivity);
		  }
	}
}
