/*
 * Menu node for one section of a detail document; it sets its own component type and reports that
 * it cannot be recreated from a descriptor.
 */
package trc.common.xmlmenusystem;

//-----------------------------------------------------------------------------------------------
public class DetailDocumentSection extends Composite  {
  public static final int DETAIL_DOCUMENT_SECTION_COMPONENT_TYPE = 10;

  //---------------------------------------------------------------------------------------------
  public DetailDocumentSection()
  {
    // The implicit super() call has already created Composite's empty children list before this
    // type code is set.
    componentType = DETAIL_DOCUMENT_SECTION_COMPONENT_TYPE;
  }

  //---------------------------------------------------------------------------------------------
  public boolean canBeRecreatedFromDescriptor()
  {
    // detail document sections can't be recreated from descriptors
    return false;
  }
  //---------------------------------------------------------------------------------------------
  public String toString()
  {
    // The text is fixed and carries no identifier, unlike DetailDocument's toString.
    return "Detail Document Section";
  }

  //---------------------------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------------------------
