package trc.common.xmlmenusystem;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import trc.common.database.UserData;
import trc.common.utility.StringTable;

//-----------------------------------------------------------------------------------------------
public class Composite extends Component {
  /**
   * Subclasses overwrite componentType after calling this class's constructor.
   */
  public static final int COMPOSITE_TYPE = 1;
  private ArrayList<Component> children;

  //---------------------------------------------------------------------------------------------
  public Composite() {
    this.componentType = COMPOSITE_TYPE;
    this.children = new ArrayList<Component>();
  }
  //---------------------------------------------------------------------------------------------
  public void add(Component comp) {
    children.add(comp);
  }

  //---------------------------------------------------------------------------------------------
  public void removeAllChildren()
  {
    children.clear();
  }
  //---------------------------------------------------------------------------------------------
  public ArrayList<Component> children()
  {
    // Returns the live list, so changes made by the caller change this composite's children.
    return children;
  }

  //---------------------------------------------------------------------------------------------
  // return an arraylist of child components that should be visible to a particular kind of user
    public ArrayList<Component> childrenVisibleToUser(UserData user)
    {
      // Returns a new list, so callers may change it without touching this composite's children.
      ArrayList<Component> childList = new ArrayList<Component>();
      for(Component comp : children)
      {
	if( comp.isVisibleOnThisDevice() )
	{
	  // Device visibility is checked first; only then does the user's authenticated flag pick
	  // which visibility rule applies.
	  if( user.authenticated )
	  {
	    if(comp.isVisibleToAuthenticatedUsers())
	      childList.add(comp);
	  }
	  else
	  {
	    if(comp.isVisibleToNonAuthenticatedUsers())
	      childList.add(comp);
	  }
	}
      }
      return childList;
    }

  //---------------------------------------------------------------------------------------------
//  retrieve the child component that matches the specified component in its representation/purpose on screen
  public Component childMatchingComponent(Component comp)
  {
    // Returns the first child that isEqualTo the given component, or null when none match or there
    // are no children.
    for( Component originalChild : children )
    {
      if( originalChild.isEqualTo(comp) )
	return originalChild;
    }
    
    return null;
  }
  
  //---------------------------------------------------------------------------------------------
  protected void purgeChildren()
  {
    children.clear();
  }

  //---------------------------------------------------------------------------------------------
  // push the component described by a custom URL (article, url, other content, issue or
  // detail document) onto the menu as a child of this composite

  public void pushCustomURL(String customURL, Activity activity, Bundle bundle, String caption)
  {
    Composite comp = null;
    
    // Everything after the first '?' is taken as the query string; a URL with no '?' makes index 1
    // out of range and throws.
    String remainder = customURL.split("\\?")[1];
    
    // split the remainder into individual parameters in the query string
    String[] params = remainder.split("\\&");

    String type = "";
    String identifier = "";
    
    // Parameters are matched by name without regard to case; unknown names are skipped, and a
    // later duplicate overwrites an earlier one.
    for(int i=0; i<params.length; i++)
    {
      // split the parameter into name/value
      String[] nameValuePair = params[i].split("\\=");
      
      // A parameter with no '=' yields a one-element array, so reading index 1 for Type or
      // Identifier would throw.
      if(nameValuePair[0].equalsIgnoreCase("Type"))
	type = (nameValuePair[1]);
      else if(nameValuePair[0].equalsIgnoreCase("Identifier"))
	identifier = nameValuePair[1];
    }
    
    // create the component that it describes
    if(type.equalsIgnoreCase("article"))
    {
      // Example: "x?Type=article&Identifier=42" builds an Article with identifier "42" and the
      // caption "Article".
      comp = new Article("Article", identifier);
    }
    else if(type.equalsIgnoreCase("url"))
    {
      comp = new URL("", identifier);
    }
    else if(type.equalsIgnoreCase("other"))
    {
      comp = new OtherContent(null, identifier);
    }
    else if(type.equalsIgnoreCase("issue"))
      comp = new Issue(StringTable.stringForKey("CustomURLIssueCaption"), null, identifier);
    else if(type.equalsIgnoreCase("dd"))
    {
      // DetailDocument parses the identifier as an int, so a non-numeric or missing Identifier
      // throws NumberFormatException here.
      comp = new DetailDocument("Detail Document", identifier);  // default caption
    }
    else
      return;  // a missing or unknown type names nothing to push
    
    // a caption passed in replaces the default one
    if(caption != null)
      comp.caption = caption;
    
    // the component can't be recreated from a descriptor
    comp.canBeRecreatedFromDescriptor = false;
    
    // record the linked destination as a selection on the current menu
    add(comp);
    // The component is added as a child before its selection is recorded, so it is already in this
    // composite's children when the selection runs.
    comp.recordComponentSelection(activity, bundle);
  }

  //---------------------------------------------------------------------------------------------
  public String toString()
  {
    return "[Type-less Composite]";
  }
  //---------------------------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------------------------
