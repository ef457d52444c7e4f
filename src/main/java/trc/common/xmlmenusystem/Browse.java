/*
 * Represents a browse listing as a special kind of search result, with its own component type of
 * 40. In the activity switch it shares the search results screen with plain search results. Its
 * saved descriptor holds only the caption, so the browse type is not stored with it. toString
 * builds a log label from the browse type.
 */
package trc.common.xmlmenusystem;

//========================================================================================================================================
// Browse.java Methods
//========================================================================================================================================
public class Browse extends SearchResults { //for browsing information, a specialization of the SearchResults class
	
	//Variables
	public static final int BROWSE_COMPONENT_TYPE = 40;
	
	
	//Browse Methods
	public Browse(String newCaption, Search.SearchType type) {
		super(type, "");
		// Setting the type after super() replaces whatever type the SearchResults constructor set.
		componentType = BROWSE_COMPONENT_TYPE;
		caption = newCaption;
		searchType = type; //inherited
	}
	
	
	public String generateDescriptorElement() {
		// The descriptor holds only the caption; searchType is not encoded, so a restored Browse
		// keeps the type it was constructed with.
		return caption;
	}
	
	
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElement) {
		caption = descriptorElement;
	}
	
	
	public String toString() {
		switch (searchType) {
		case BROWSE_TYPE_COMMERCIAL_PRODUCTS:
			return "Browse - Commercial Products";
		case BROWSE_TYPE_DISEASES_AND_CONDITIONS:
			return "Browse - Diseases And Conditions";
		case BROWSE_TYPE_MEDICINES_AND_INGREDIENTS:
			return "Browse - Medicines & Ingredients";
		case BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES:
			return "Browse - Alternative Treatment Modalities";
		case BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS:
			return "Browse - Canadian Licensed Products";
		case BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS:
			return "Browse - Fixed Herbal Combinations";
		case BROWSE_TYPE_USP_VERIFIED_PRODUCTS:
			return "Browse - USP Verified Products";
		}
		// This is reached for any searchType the switch does not list.
		return "Browse - With invalid browse type";
	}
	
}
