/*
 * A menu node of type 90 that carries a newsletter search term and an array of option flags, both
 * taken from the caller. Equality still compares captions only, so two nodes with different terms
 * but the same caption match.
 */
package trc.common.xmlmenusystem;

public class NewsletterSearchResults extends Composite
{
	public static final int NEWSLETTER_SEARCH_RESULTS_COMPONENT_TYPE = 90;

	public String searchTerm;
	public boolean options[];
	
	public NewsletterSearchResults(String captionString, String aSearchTerm, boolean[] searchOptions)
	{
		super();

		caption = captionString;
		componentType = NEWSLETTER_SEARCH_RESULTS_COMPONENT_TYPE;
		searchTerm = aSearchTerm;
		// The caller's array is stored by reference, so later changes the caller makes to it show
		// here.
		options = searchOptions;
	}

	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				if (caption != null)
					isEqual = component.caption.equals(this.caption);
			}
		}

		return isEqual;
	}

	@Override
	public String toString()
	{
		return "NewsletterSearchResults";
	}

	public String generateDescriptorElement()
	{
		return "NewsletterSearchResults";
	}

	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
	}
}
