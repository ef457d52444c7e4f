/*
 * A menu node of type 20 that starts one kind of search or browse, held in searchType. Its
 * descriptor is a short keyword for each search kind, and initializeWithDescriptorElement maps
 * that keyword back, so the two switch tables must stay in step. Equality compares captions only,
 * not search types.
 */
package trc.common.xmlmenusystem;

public class Search extends Composite
{
	public static final int SEARCH_COMPONENT_TYPE = 20;

	/**
	 * The first eight constants are searches and the last seven are browses, matching
	 * NUM_SEARCH_TYPES and NUM_BROWSE_TYPES below.
	 */
	public static enum SearchType
	{
		// Searches
		SEARCH_TYPE_PRODUCT_OR_MEDICINE,
		SEARCH_TYPE_EFFECTIVENESS,
		SEARCH_TYPE_INTERACTION,
		SEARCH_TYPE_INTERACTION_EXECUTE,
		SEARCH_TYPE_NUTRIENT_DEPLETION,
		SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE,
		SEARCH_TYPE_ADVANCED,

		SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT,
		
		// Browses
		BROWSE_TYPE_MEDICINES_AND_INGREDIENTS,
		BROWSE_TYPE_COMMERCIAL_PRODUCTS,
		BROWSE_TYPE_USP_VERIFIED_PRODUCTS,
		BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS,
		BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS,
		BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES,
		BROWSE_TYPE_DISEASES_AND_CONDITIONS
	}

	/**
	 * These counts are kept by hand, so adding a constant to the enum means updating them.
	 */
	public static final int NUM_BROWSE_TYPES = 7;
	public static final int NUM_SEARCH_TYPES = 8;

	public SearchType searchType;
	public boolean isSimpleProductSearch;
	public boolean ignoreDrugs;

	/**
	 * This form leaves searchType null. It must be set before toString or
	 * generateDescriptorElement runs, because a switch on a null enum throws NullPointerException.
	 */
	public Search()
	{
		super();
		
		isSimpleProductSearch = false;
		ignoreDrugs = false;
				
		componentType = SEARCH_COMPONENT_TYPE;
	}

	public Search(String captionString, SearchType searchTypeParam)
	{
		super();

		componentType = SEARCH_COMPONENT_TYPE;

		caption = captionString;
		searchType = searchTypeParam;
		isSimpleProductSearch = false;
		ignoreDrugs = false;
	}

	public String toString()
	{
		// The execute and browse types fall through to the default text.
		switch (searchType)
		{
			case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
				return "Search - Product Or Medicine";

			case SEARCH_TYPE_EFFECTIVENESS:
				return "Search - Effectiveness";

			case SEARCH_TYPE_INTERACTION:
				return "Search - Interaction";

			case SEARCH_TYPE_NUTRIENT_DEPLETION:
				return "Search - Nutrient Depletion";

			case SEARCH_TYPE_ADVANCED:
				return "Search - Advanced";
				
			case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
				return "Search - Brands containing ingredient";
				
			default:
				return "Search - With invalid type setting";
		}
	}

	// override
	public boolean isEqualTo(Component component)
	{
		boolean isEqual = false;

		if (component != null)
		{
			if (super.isEqualTo(component))
			{
				// A null caption on this node gives false without looking at the other node.
				if (caption != null)
				{
					Search s = (Search) component;

					isEqual = s.caption.equals(this.caption);
				}
			}
		}

		return isEqual;
	}

	public String generateDescriptorElement()
	{
		String str;
		// Types without a keyword, such as the execute and browse kinds, are written as Invalid.
		// initializeWithDescriptorElement does not recognise that word, so such a node comes back
		// with its type unchanged.
		switch (searchType)
		{
			case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
				str = "ProdOrMedSearch";
				break;

			case SEARCH_TYPE_EFFECTIVENESS:
				str = "EffectSearch";
				break;

			case SEARCH_TYPE_INTERACTION:
				str = "InteractSearch";
				break;

			case SEARCH_TYPE_NUTRIENT_DEPLETION:
				str = "NutDepSearch";
				break;

			case SEARCH_TYPE_ADVANCED:
				str = "AdvSearch";
				break;

			case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
				str = "BrandIngredSearch";
				break;
				
			default:
				str = "Invalid";
				break;
		}
		return str;
	}

	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
		// Matching is case-sensitive, and unknown text leaves searchType as it was.
		if (descriptorElementText.equals("ProdOrMedSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE;
		}
		else if (descriptorElementText.equals("EffectSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_EFFECTIVENESS;
		}
		else if (descriptorElementText.equals("InteractSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_INTERACTION;
		}
		else if (descriptorElementText.equals("NutDepSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION;
		}
		else if (descriptorElementText.equals("AdvSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_ADVANCED;
		}
		else if (descriptorElementText.equals("BrandIngredSearch"))
		{
			searchType = SearchType.SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT;
		}
	}

}
