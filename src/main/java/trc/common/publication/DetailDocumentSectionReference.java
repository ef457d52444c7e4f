/*
 * Holds one detail document section with its view order, name and content, and sorts sections by
 * view order.
 */
package trc.common.publication;

import java.util.Comparator;

public class DetailDocumentSectionReference
{
	public int viewOrder;
	public String sectionName;
	public String content;
	public String intro;
	public String url;
	public boolean isFullVersion;
	
	/**
	 * Short form: intro and url stay null and isFullVersion is false.
	 */
	public DetailDocumentSectionReference(int vo, String sn, String c)
	{
		viewOrder = vo;
		sectionName = sn;
		content = c;
		intro = null;
		url = null;
		isFullVersion = false;
	}
	
	/**
	 * Only this constructor marks the section as a full version.
	 */
	public DetailDocumentSectionReference(int vo, String sn, String c, String i, String u)
	{
		viewOrder = vo;
		sectionName = sn;
		content = c;
		intro = i;
		url = u;
		isFullVersion = true;
	}

	public static class DetailDocumentSectionReferenceComparator implements Comparator<DetailDocumentSectionReference>
	{
		public int compare(DetailDocumentSectionReference o1, DetailDocumentSectionReference o2)
		{
			// Sorts ascending by viewOrder, and equal orders compare as 0.
			if(o1.viewOrder < o2.viewOrder)
				return -1;
			else if(o1.viewOrder == o2.viewOrder)
				return 0;
			else
				return 1;
		}
	}
}
