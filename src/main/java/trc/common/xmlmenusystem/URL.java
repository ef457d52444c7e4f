package trc.common.xmlmenusystem;

import android.app.Activity;

import trc.common.network.Network;

public class URL extends Composite
{

	public static final int URL_COMPONENT_TYPE = 4;

	public String identifier;

	public URL()
	{
		super();
		
		// An empty string rather than null, so isEqualTo can call equals on it safely.
		this.identifier = "";
		componentType = URL_COMPONENT_TYPE;
	}

	public URL(String captionString, String id)
	{
		super();

		caption = captionString;
		identifier = id;
		componentType = URL_COMPONENT_TYPE;
	}

	public String toString()
	{
		return "URL (" + identifier + ") - " + caption;
	}

	// override
	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				URL u = (URL) component;

				// A null identifier from the two-argument constructor throws NullPointerException
				// here.
				isEqual = identifier.equals(u.identifier);
			}
		}

		return isEqual;
	}

	public void didSelectComponent(Activity activity)
	{
		// Only proceed when the network is available
		if (Network.perform_network_test_warn_if_unavailable(activity))
			super.didSelectComponent(activity);
	}

	public boolean canBeRecreatedFromDescriptor()
	{

		// Recreation fails when any ancestor cannot be recreated, because the check recurses up
		// the parent chain.
		if (parent != null)
		{ // The parent must also be recreatable
			return super.canBeRecreatedFromDescriptor() && parent.canBeRecreatedFromDescriptor();
		}

		return super.canBeRecreatedFromDescriptor();

	}

	// Return descriptor element text for this component
	public String generateDescriptorElement()
	{
		return identifier;
	}

	// Initialize a component with descriptor text
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
		identifier = descriptorElementText;

		// Populate caption from the matching child of the parent component
		URL matchingChild = (URL) parentComponent.childMatchingComponent(this);
		// With no matching child the caption is left as it was.
		if (matchingChild != null)
		{
			caption = matchingChild.caption;
		}

	}

}
