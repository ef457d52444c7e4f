/*
 * Holds where a newsletter article sits, by section, topic and view order, and sorts such
 * references by view order.
 */
package trc.common.publication;

import java.util.Comparator;

public class ArticleReference
{
	public int newsLetterID;
	public String section;
	public String topic;
	public int viewOrder;
	
	public ArticleReference() { }
	
	public ArticleReference(int nID, String s, String t, int vo)
	{
		newsLetterID = nID;
		section = s;
		topic = t;
		viewOrder = vo;
	}
	
	public static class ArticleReferenceComparator implements Comparator<ArticleReference>
	{
		public int compare(ArticleReference o1, ArticleReference o2)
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
