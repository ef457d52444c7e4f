/*
 * Carries what a monograph search result screen shows: either ready HTML text with a title, or a
 * MonographResultDetails object, with type telling which form applies. The descriptor is the fixed
 * text "MonographDetails", and restoring from one changes nothing, so no content survives that
 * path.
 */
package trc.common.xmlmenusystem;

import trc.common.database.MonographResultDetails;

/**
 * The MonographDetails class.
 * 
 * MonographDetails are used to display generated monographs from the monograph search.
 */
public class MonographDetails extends Composite
{
    public static enum MonographDetailsType { MONOGRAPH_DETAILS_PRODUCT_COUNTS, MONOGRAPH_DETAILS_HTML };
    public static final int MONOGRAPH_DETAILS_COMPONENT_TYPE = 61;
    public MonographDetailsType type;
    public MonographResultDetails monograph;
    public String htmlDetails;
    public String title;

    /**
     * Initialization.
     */
    public MonographDetails()
    {
        componentType = MONOGRAPH_DETAILS_COMPONENT_TYPE;
        // Without arguments the type defaults to HTML, while htmlDetails and title stay null.
        type = MonographDetailsType.MONOGRAPH_DETAILS_HTML;
        monograph = null;
    }
    
    /**
     * Initialize for details type monographs.
     */
    public MonographDetails(String details, String name)
    {
        componentType = MONOGRAPH_DETAILS_COMPONENT_TYPE;
        htmlDetails = details;
        title = name;
        type = MonographDetailsType.MONOGRAPH_DETAILS_HTML;
        monograph = null;

    }
    
    /**
     * Initialize a monograph details component.
     */
    public MonographDetails(MonographDetailsType monographType, MonographResultDetails monographDetails, String name)
    {
        componentType = MONOGRAPH_DETAILS_COMPONENT_TYPE;
        // htmlDetails is cleared here whatever type is passed, so this form carries its content
        // only in monograph.
        htmlDetails = null;
        title = name;
        type = monographType;
        monograph = monographDetails;
    }

    public String generateDescriptorElement()
    {
        return "MonographDetails";
    }

    public void initializeWithDescriptorElement(Component root, String descriptorElement)
    {
    }
    
    /**
     * Pretty print
     */
    public String toString()
    {
        return "MonographDetails";
    }
}
