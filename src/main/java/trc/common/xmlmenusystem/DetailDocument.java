package trc.common.xmlmenusystem;

import trc.common.database.ContentBundle;

//-----------------------------------------------------------------------------------------------
public class DetailDocument extends Composite  {
  public int identifier;  // specific database identifier for this detail document
  public String sectionToDisplay;   // section of the detail document to display, null for the root section

  public static final int DETAIL_DOCUMENT_COMPONENT_TYPE = 7;

  //---------------------------------------------------------------------------------------------
  public DetailDocument()
  {
    caption = "Detail Document";
    
    // -1 marks a document with no identifier until one is read from a descriptor.
    identifier = -1;
    componentType = DETAIL_DOCUMENT_COMPONENT_TYPE;
    sectionToDisplay = null;  // root detail document section
  }
  
  //---------------------------------------------------------------------------------------------
  public DetailDocument(String newCaption, String newIdentifierString)
  {
    caption = newCaption;
    // Throws NumberFormatException when the string is not an integer.
    identifier = Integer.parseInt(newIdentifierString);
    componentType = DETAIL_DOCUMENT_COMPONENT_TYPE;
    sectionToDisplay = null;  // root detail document section
  }

  //---------------------------------------------------------------------------------------------
  public String toString()
  {
    return "Detail Document" + " (" + identifier + ")" + " - " + caption;
  }

  //---------------------------------------------------------------------------------------------
  public boolean isEqualTo(Component component) {
	    if( component != null ) {
	      if(super.isEqualTo(component)) {
	        // The cast assumes that super.isEqualTo only succeeds for another DetailDocument.
	        DetailDocument detailDocument = (DetailDocument)component;
	        
	        // Only the identifier is compared, so documents with different captions or sections
	        // still count as equal.
	        if(identifier == detailDocument.identifier) {
	          return true;
	        }
	      }
	    }
	    return false;
	  }
  //---------------------------------------------------------------------------------------------
  // when saving to a menu descriptor file or a favorites file, this function gets the string
  // representation of the component in that file
  public String generateDescriptorElement()
  {
    // Only the identifier is written, so the caption is looked up again when the descriptor is
    // read.
    return Integer.toString(identifier);
  }

  //---------------------------------------------------------------------------------------------
  // function to initialize a new instance of a component from the string in a description file
  // -- it sets the identifier from the string passed and looks up the caption
  public void initializeWithDescriptorElement(Component parent, String stringFields)
  {
    identifier = Integer.parseInt(stringFields);
  
    // The caption comes from the content database, so that database must be open before this is
    // called.
    caption = ContentBundle.get_detail_document_title(identifier);
  }
	  //---------------------------------------------------------------------------------------------
  
}

//-----------------------------------------------------------------------------------------------
