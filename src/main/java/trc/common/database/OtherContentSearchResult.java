/*
 * Represents a newsletter search hit of type OTHER that holds an id, title, HTML content and
 * snippet. configureCellViewForResult fills a search cell: it hides the header, sets the title and
 * shows the snippet only when there is one. On selection the hit becomes an OtherContent node
 * keyed by its id as a string, which is added under the results component and then selected.
 */
package trc.common.database;

import android.app.Activity;
import android.view.View;

import trc.common.R;
import trc.common.utility.HTMLTextView;
import trc.common.xmlmenusystem.NewsletterSearchResults;
import trc.common.xmlmenusystem.OtherContent;

public class OtherContentSearchResult extends NewsletterSearchResult {

	public int otherContentID;
	public String title;
	public String content;
	public String snippet;

	
	public OtherContentSearchResult(int otherContentID, String title, String content, String snippet) {
		super(Type.OTHER);
		
		this.otherContentID = otherContentID;
		this.title = title;
		this.content = content;
		this.snippet = snippet;
		
	}
	
	@Override
	public void configureCellViewForResult(View view) {
		
		view.findViewById(R.id.searchCellHeader).setVisibility(View.GONE);
		
		HTMLTextView titleTextView = (HTMLTextView)view.findViewById(R.id.searchCellTitle);
		titleTextView.setHTMLText(this.title);
		
		HTMLTextView cellDetail = (HTMLTextView)view.findViewById(R.id.searchCellDetail);
		
		// A null or empty snippet hides the detail line rather than leaving a blank row.
		if (snippet != null && snippet.length() > 0) {
			cellDetail.setVisibility(View.VISIBLE);
			cellDetail.setHTMLText(this.snippet);
		} else {
			cellDetail.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void didSelectResultInActivity(Activity activity, NewsletterSearchResults parent) {
		OtherContent otherContent = new OtherContent(this.title, Integer.toString(this.otherContentID));
		// The node is attached under the results component before didSelectComponent runs.
		parent.add(otherContent);
		otherContent.didSelectComponent(activity);
	}

}
