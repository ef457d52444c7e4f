/*
 * A component of type 50 that carries the inputs of a search that has been run: its kind, a single
 * term or a list of names, advanced-search flags, filters and the chosen brand. Each constructor
 * first resets every field through setDefaults and then sets its own inputs, so any field it does
 * not name keeps its default. It writes no descriptor and restores nothing from one.
 */
package trc.common.xmlmenusystem;

import java.util.HashMap;

import trc.common.database.InteractionContainer;
import trc.common.database.NatDatDB;
import trc.common.database.UserDB;
import trc.common.database.UserData;

public class SearchResults extends Composite
{
	
	public static final int SEARCH_RESULTS_COMPONENT_TYPE = 50;
	
	/**
	 * This must equal the number of AdvancedSearchSettings constants, since settings is sized by
	 * it and indexed by their values 0 to 17.
	 */
	public static final int NUM_ADVANCED_SEARCH_SETTINGS = 18;
	public Search.SearchType searchType;
	public String searchTerm;
	public String[] multipleSearchItemList;
	
	public boolean[] settings; // Settings for advanced searches 
	
	public boolean clTestedOnly;
	public boolean uspVerifiedOnly;
	public boolean orderByNMBER;
	public boolean isSuggestedTerm;
	public int numProductsForIngredient;
	
	public NatDatDB.Tables table;
	
	public int primaryKey; // Which individual brand was selected for display, -1 if not yet determined

	public InteractionContainer productInteractions;
		
	/**
	 * Each constant's value is its index into settings, and fromInt maps an index back; for
	 * example, 8 gives INTERACTIONS_DRUGS.
	 */
	public enum AdvancedSearchSettings
	{
		ALSO_KNOWN_AS (0), 
		SCIENTIFIC_NAMES (1), 
		PEOPLE_USE_THIS_FOR (2), 
		SAFETY (3), 
		EFFECTIVENESS (4), 
		MECHANISM_OF_ACTION (5), 
		ADVERSE_REACTIONS (6), 
		INTERACTIONS_NATURAL_PRODUCTS (7), 
		INTERACTIONS_DRUGS (8), 
		NUTRIENT_DEPLETION (9), 
		INTERACTIONS_FOOD (10), 
		INTERACTIONS_LAB_TESTS (11), 
		INTERACTIONS_DISEASES (12), 
		DOSAGE_AND_ADMINISTRATION (13), 
		COMMENTS (14), 
		BRAND_NAME_PRODUCTS (15),
		INGREDIENTS (16),
		MANUFACTURERS (17);

		private final int value;
		
		private AdvancedSearchSettings(int value) { this.value = value; } 
		 public int toInt() { return value; } 
		 
		// Reverse-lookup map for getting a SearchResults.AdvancedSearchSettings from an int
		private static final HashMap<Integer, AdvancedSearchSettings> intToTypeMap = new HashMap<Integer, AdvancedSearchSettings>(); 
		 
		 /**
		  * This map is filled once when the enum class loads, and since every value is distinct,
		  * no entry overwrites another.
		  */
		 static 
		 { 
			 for (AdvancedSearchSettings type : AdvancedSearchSettings.values()) 
				 intToTypeMap.put(type.toInt(), type); 
		 }
		 
		 public static AdvancedSearchSettings fromInt(int i) 
		 { 
			 AdvancedSearchSettings type = intToTypeMap.get(Integer.valueOf(i)); 
			 // Values outside 0 to 17, such as 18 or -1, are rejected with
			 // IllegalArgumentException instead of returning null.
			 if (type == null) 
				 throw new IllegalArgumentException(i + " is not a valid SearchResults.AdvancedSearchSettings value."); 
			 return type; 
		 }
	}
	
	@Override
	public String generateDescriptorElement()
	{
		return null; // Never descended into or performed as a menu component
	}

	@Override
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElementText)
	{
	}
	
	private void setDefaults()
	{
		componentType = SEARCH_RESULTS_COMPONENT_TYPE;


		caption = "";
		searchTerm = null;
		multipleSearchItemList = null;
		settings = new boolean[NUM_ADVANCED_SEARCH_SETTINGS];
		for (int i = 0; i < NUM_ADVANCED_SEARCH_SETTINGS; i++)
		{
			settings[i] = false;
		}
		clTestedOnly = false;
		uspVerifiedOnly = false;
		
		isSuggestedTerm = false;
		
		primaryKey = -1;
		productInteractions = null;

		// Each construction reads the current user data, so ordering by NMBER is on only if that
		// user is authenticated and has it enabled at creation time.
		UserData userData = UserDB.get_user_data();
		orderByNMBER = userData.authenticated && userData.nmberEnabled;
		
	}
	
	public SearchResults(Search.SearchType type)
	{
		super();
		
		setDefaults();

		searchType = type;
	}

	// For single product operations, such as stack analysis
	public SearchResults(Search.SearchType type, String singleItem)
	{
		super();
		
		// setDefaults runs first, because it would otherwise reset searchTerm to null.
		setDefaults();

		searchType = type;
		searchTerm = singleItem;
	}

	public SearchResults(String[] names, Search.SearchType type)
	{
		super();
		
		setDefaults();

		searchType = type;
		multipleSearchItemList = names;
	}

	public SearchResults(String term, boolean[] theSettings)
	{
		super();
		
		setDefaults();

		// advanced search settings
		searchType = Search.SearchType.SEARCH_TYPE_ADVANCED;
		searchTerm = term;
		
		// theSettings needs at least 18 entries, or this copy throws
		// ArrayIndexOutOfBoundsException; extra entries are ignored. The values are copied, so
		// later changes to the caller's array do not reach this object.
		for (int i = 0; i < NUM_ADVANCED_SEARCH_SETTINGS; i++)
		{
			settings[i] = theSettings[i];
		}
	}

	public String toString()
	{
		// A null searchType, as left by the no-argument constructor, makes this switch throw
		// NullPointerException; browse types fall through to the default text.
		switch (searchType)
		{
			case SEARCH_TYPE_PRODUCT_OR_MEDICINE:
				return "Search Results - Product Or Medicine - Term = [" + searchTerm + "]";

			case SEARCH_TYPE_EFFECTIVENESS:
				return "Search Results - Effectiveness - Term = [" + searchTerm + "]";

			case SEARCH_TYPE_INTERACTION:
				return "Search Results - Interaction";

			case SEARCH_TYPE_INTERACTION_EXECUTE:
				return "Search Results - Interaction Execute";

			case SEARCH_TYPE_NUTRIENT_DEPLETION:
				return "Search Results - Nutrient Depletion";

			case SEARCH_TYPE_NUTRIENT_DEPLETION_EXECUTE:
				return "Search Results - Nutrient Depletion Execute";

			case SEARCH_TYPE_ADVANCED:
				return "Search Results - Advanced";
				
			case SEARCH_TYPE_BRAND_CONTAINING_INGREDIENT:
				return "Search Results - Brands containing ingredient";
				
			default:
				return "Search Results - With invalid type setting";
		}
	}

	public SearchResults()
	{
		super();
		setDefaults();
	}
}
