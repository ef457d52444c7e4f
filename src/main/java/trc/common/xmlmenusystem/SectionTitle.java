package trc.common.xmlmenusystem;

import android.app.Activity;
import android.os.Bundle;

// Book Section Title
// No actions necessary when selected
public class SectionTitle extends Component
{

	public static final int SECTION_TITLE_COMPONENT_TYPE = 10;

	public SectionTitle(String captionString)
	{
		componentType = SECTION_TITLE_COMPONENT_TYPE;

		caption = captionString;
		// Titles are left out of the selection tracking.
		this.alterMenuComponentTracking = false; // don't record this type of component when selected
	}

	public String toString()
	{
		return "SectionTitle (Title=" + caption + ")";
	}

	// override
	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				// A null caption makes the comparison false; the cast relies on the superclass
				// type check.
				if (caption != null)
				{
					SectionTitle s = (SectionTitle) component;

					isEqual = s.caption.equals(this.caption);
				}
			}
		}

		return isEqual;
	}

	public String generateDescriptorElement()
	{
		// The caption itself is the descriptor, so restoring needs no parent lookup.
		return caption;
	}

	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
		caption = descriptorElementText;
	}

	/**
	 * Does not call the superclass, so selecting a title records nothing.
	 */
	public void recordComponentSelection(Activity activity, Bundle componentExtras)
	{
	// Do nothing, titles are not recorded when selected.
	}
}
