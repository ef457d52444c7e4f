/*
 * A search result that points either to one named section of a detail document or to the whole
 * document. It fills a shared result cell with a title and an optional snippet, and when chosen it
 * builds a DetailDocument, adds it to the results parent and selects it. The section constructor
 * looks the title up through ContentBundle by id, while the other constructor takes the title as
 * given.
 */
package trc.common.database;

import android.app.Activity;
import android.view.View;

import trc.common.R;
import trc.common.utility.HTMLTextView;
import trc.common.xmlmenusystem.DetailDocument;
import trc.common.xmlmenusystem.NewsletterSearchResults;

public class DetailDocumentSearchResult extends NewsletterSearchResult
    {
    /**
     * True only from the four-argument constructor; it decides whether sectionName is handed to
     * the opened document.
     */
    private boolean isSection;
    public int detailID;
    public String title;
    public String sectionName;
    public String content;
    public String snippet;
    public boolean isDetailDocumentSegment;
    
    
    public DetailDocumentSearchResult(int detailID, String sectionName, String content, String snippet)
    	{
    	super(NewsletterSearchResult.Type.DETAIL_DOCUMENT);
    	this.isSection = true;
    	this.sectionName = sectionName;
    	this.content = content;
    	this.snippet = snippet;
    	this.detailID = detailID;
    	// The title is fetched from ContentBundle by id rather than passed in.
    	title = ContentBundle.get_detail_document_title(detailID);
    	isDetailDocumentSegment = false;
    	}
    
    public DetailDocumentSearchResult(int detailID, String title, String snippet)
    	{
    	super(NewsletterSearchResult.Type.DETAIL_DOCUMENT);
    	this.isSection = false;
    	this.sectionName = null;
    	this.content = null;
    	this.detailID = detailID;
    	this.title = title;
    	this.snippet = snippet;
    	isDetailDocumentSegment = false;
    	}
    
    @Override
    public void configureCellViewForResult(View resultView)
    	{
    	HTMLTextView header = (HTMLTextView) resultView.findViewById(R.id.searchCellHeader);
    	// The header row is hidden for every result of this type.
    	header.setVisibility(View.GONE);
    	
    	HTMLTextView title = (HTMLTextView) resultView.findViewById(R.id.searchCellTitle);
    	title.setHTMLText(this.title);
    	
    	HTMLTextView detail = (HTMLTextView) resultView.findViewById(R.id.searchCellDetail);
    	// The detail row shows only when the snippet is non-null and non-empty; otherwise it is
    	// hidden, so a reused cell does not show old text.
    	if (snippet != null && snippet.length() > 0)
    		{
    		detail.setVisibility(View.VISIBLE);
    		detail.setHTMLText(this.snippet);
    		}
    	else
    		detail.setVisibility(View.GONE);
    	}
    
    @Override
    public void didSelectResultInActivity(Activity mainActivity, NewsletterSearchResults parent)
    	{
    	// sectionToDisplay is set before the document is added and selected, so it is already in
    	// place when the document opens.
    	DetailDocument detailDocument = new DetailDocument("", Integer.toString(detailID));
    	if (isSection)
    		detailDocument.sectionToDisplay = sectionName;
    	
    	parent.add(detailDocument);
    	detailDocument.didSelectComponent(mainActivity);
    	}
    
    }
