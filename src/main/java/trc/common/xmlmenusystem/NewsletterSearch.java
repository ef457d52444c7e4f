/*
 * A menu node of type 80 that carries only its caption. Equality adds a caption match on top of
 * the parent check, and its descriptor is a fixed word.
 */
package trc.common.xmlmenusystem;

public class NewsletterSearch extends Composite
{
	public static final int NEWSLETTER_SEARCH_COMPONENT_TYPE = 80;

	public NewsletterSearch(String captionString)
	{
		super();

		caption = captionString;
		componentType = NEWSLETTER_SEARCH_COMPONENT_TYPE;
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
		return "NewsletterSearch";
	}

	public String generateDescriptorElement()
	{
		return "NewsletterSearch";
	}

	/**
	 * The fixed descriptor holds no state, so nothing is restored here.
	 */
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
	}
}
