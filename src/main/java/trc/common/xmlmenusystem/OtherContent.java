/*
 * A menu node of type 6 that wraps a numeric content identifier, and both equality and the saved
 * descriptor rest on that number alone. On restore, the number is parsed back and the caption is
 * copied from the parent's matching child, so captions need not be saved.
 */
package trc.common.xmlmenusystem;

import trc.common.database.ContentBundle;

// Composite containing selection of other_content items
public class OtherContent extends Composite
{

	public static final int OTHER_CONTENT_COMPONENT_TYPE = 6;

	public int identifier;	// -1 means undefined/uninitialized

	public OtherContent()
	{
		super();

		identifier = -1;
		this.componentType = OTHER_CONTENT_COMPONENT_TYPE;
	}

	public OtherContent(String captionString, String idAsString)
	{
		super();

		caption = captionString;
		// parseInt throws NumberFormatException on text that is not a whole number, such as "12a",
		// and on null.
		identifier = Integer.parseInt(idAsString);
		componentType = OTHER_CONTENT_COMPONENT_TYPE;
		
		// With no caption given, a title is looked up from the offline content bundle by
		// identifier.
		if(caption == null)
		{
			caption = ContentBundle.title_for_offline_other_content( identifier );
		}
	}

	public String toString()
	{
		return "OtherContent (" + identifier + ") - " + caption;
	}

	// override
	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				OtherContent otherCompositeNode = (OtherContent) component;

				if (identifier == otherCompositeNode.identifier)
				{
					isEqual = true;
				}
			}
		}

		return isEqual;
	}

	// Return descriptor element text for this component
	public String generateDescriptorElement()
	{
		return Integer.toString(identifier);
	}

	// Initialize a component with descriptor text
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
		// The identifier must be set before the lookup below, because the lookup is passed this
		// node.
		identifier = Integer.parseInt(descriptorElementText);

		// Populate caption from parent component
		OtherContent matchingChild = (OtherContent) parentComponent.childMatchingComponent(this);
		if (matchingChild != null)
		{
			this.caption = matchingChild.caption;
		}
	}

}
