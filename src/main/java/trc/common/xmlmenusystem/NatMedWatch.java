/*
 * A menu node of type 70 that holds an adverse-event fragment, which starts empty. Once the parent
 * check passes, it matches other nodes by caption, and its descriptor is the fixed word
 * NatMedWatch.
 */
package trc.common.xmlmenusystem;

import trc.common.AdverseEventFragment;

public class NatMedWatch extends Composite
{
	public static final int NATMEDWATCH_COMPONENT_TYPE = 70;

	public AdverseEventFragment fragment;

	public NatMedWatch(String captionString)
	{
		super();

		caption = captionString;
		componentType = NATMEDWATCH_COMPONENT_TYPE;
		fragment = null;
	}

	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				// A null caption on this node leaves the result false, so two captionless nodes do
				// not match.
				if (caption != null)
					isEqual = component.caption.equals(this.caption);
			}
		}

		return isEqual;
	}

	@Override
	public String toString()
	{
		return "NatMedWatch";
	}

	public String generateDescriptorElement()
	{
		return "NatMedWatch";
	}

	/**
	 * The fixed descriptor text carries no data, so there is nothing to restore.
	 */
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
	}
}
