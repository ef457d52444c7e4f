/*
 * A menu node of type 2 that names a submenu by ID and fills in its children lazily. On its first
 * selection it asks the shared Menu to load that submenu and copy the children into this node,
 * then sets loaded so later selections skip the load. Only the ID is saved, and on restore the
 * caption comes from the parent's matching child.
 */
package trc.common.xmlmenusystem;

import android.app.Activity;
import android.os.Bundle;

// SubMenu
// Loads its children from the menu when first selected.
public class SubMenu extends Composite
{

	public static final int SUBMENU_COMPONENT_TYPE = 2;

	public String subMenuID;
	public boolean loaded;

	public SubMenu()
	{
		initialize(null, null, RequiredLogonStatus.LOGIN_STATUS_PUBLIC);
	}

	public SubMenu(String captionString, String subMenuIdParam)
	{
		initialize(captionString, subMenuIdParam, RequiredLogonStatus.LOGIN_STATUS_PUBLIC);
	}

	public SubMenu(String captionString, String subMenuIdParam, RequiredLogonStatus logonStatusParam)
	{
		initialize(captionString, subMenuIdParam, logonStatusParam);
	}

	/**
	 * Every constructor runs through here. The no-argument form leaves the ID and caption null,
	 * with public login status.
	 */
	private void initialize(String captionString, String subMenuIdParam, RequiredLogonStatus logonStatusParam)
	{
		componentType = SUBMENU_COMPONENT_TYPE;
		this.loaded = false;
		this.subMenuID = subMenuIdParam;
		this.caption = captionString;
		this.loginStatus = logonStatusParam;
	}

	public String toString()
	{
		return "SubMenu (ID=" + subMenuID + ") - " + caption;
	}

	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				// A null ID on this node gives false, so a node with no ID matches nothing.
				if (subMenuID != null)
				{
					isEqual = subMenuID.equals(((SubMenu) component).subMenuID);
				}
			}
		}

		return isEqual;
	}

	public void recordComponentSelection(Activity activity, Bundle componentExtras)
	{
		if (!loaded)
		{
			// load the submenu
			Menu.sharedInstance().loadSubMenuWithID(subMenuID);
			Menu.sharedInstance().copyChildrenToSubMenu(this);
			loaded = true;

		}

		super.recordComponentSelection(activity, componentExtras);
	}

	// The submenu id is the data that this component wraps. It's the only thing that's saved
	public String generateDescriptorElement()
	{
		return subMenuID;
	}

	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
		// The ID must be set first, because the parent lookup is passed this node.
		subMenuID = descriptorElementText;

		SubMenu submenu = (SubMenu) parentComponent.childMatchingComponent(this);
		if (submenu != null)
		{
			caption = submenu.caption;
		}
	}
}
