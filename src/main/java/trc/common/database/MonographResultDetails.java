/*
 * Loads one natural-product or brand monograph from an SQLCipher database into an array of display
 * strings and counts, with slots indexed by one of three field enums. The constructor picks the
 * product or brand loader by a flag. Each loader picks a column list by the current publication
 * type, reads the first matching row, and stores each column in its slot. Blob columns go through
 * a per-field converter that decrypts them with ContentBundle and then applies defaults or HTML
 * cleanup, while number columns are boxed as Integers. ContentBundle then fills the interaction
 * container, and for brands also three ingredient lists, so those objects must exist before a
 * loader runs.
 */
package trc.common.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import trc.common.Publications;
import trc.common.debug.Debug;

/**
 * All loading happens inside the constructor, and the public fields are read once it returns.
 */
public class MonographResultDetails {

	/**
	 * Matches the fifteen BrandFields values 0 to 14, so every brand constant has a slot,
	 * including the four BrandProductField constants that neither brand query fills.
	 */
	private static final int NUM_BRAND_FIELDS = 15;
	/**
	 * Static, and overwritten by every constructor call from the current publication type. Both
	 * branches give 20, because the last constant of each product enum has value 19.
	 * getProductMonograph sizes its array from this value, so it must be set before that loader
	 * runs.
	 */
	public static int NUM_PRODUCT_FIELDS;
	
	/**
	 * ProductID or BrandID of the row to load. It is spliced into the SELECT text of whichever
	 * loader runs and is also passed into the interaction term.
	 */
	public int primaryKey;
	/**
	 * Taken from the Name column of the row, and left unset when no row matches. The ND Comments
	 * conversion compares it to magnesium, which works because the product loader reads it before
	 * converting any blob.
	 */
	public String name;
	/**
	 * Slots indexed by the toInt value of the field enum in use. Text columns hold decoded Strings
	 * and count or flag columns hold boxed Integers. Slots with no column in the query stay null.
	 */
	public Object[] monographFields;
	/**
	 * The three ingredient lists are empty lists for brands, which ContentBundle fills after the
	 * brand row is read, and null for products.
	 */
	public ArrayList<BrandIngredientInformation> ingredientEffectivenessResults;
	public ArrayList<BrandIngredientInformation> ingredientSafetyResults;
	public ArrayList<BrandIngredientInformation> ingredientAdverseReactionResults;
	/**
	 * Created on every constructor call and filled by ContentBundle's interaction search, not
	 * replaced.
	 */
	public InteractionContainer ingredientInteractions;
    
    /**
     * Slot layout for product monographs when the publication type is ND. Values run 0 to 19
     * without gaps, so the last value plus one is the array length. This order differs from the
     * SELECT column order used in getProductMonograph.
     */
    public enum ProductFieldsND {
    
        ProductFieldAlternateName(0),
        ProductFieldBotanicalName(1),
        ProductFieldProductUse(2),
        ProductFieldSafety(3),
        ProductFieldEffectiveness(4),
        ProductFieldActiveIngredient(5),
        ProductFieldAdverseReaction(6),
        ProductFieldHerbInteraction(7),
        ProductFieldDrugInteraction(8),
        ProductFieldNutrientDepletion(9),
        ProductFieldFoodInteraction(10),
        ProductFieldLabInteraction(11),
        ProductFieldDiseaseInteraction(12),
        ProductFieldDosage(13),
        ProductFieldComments(14),
        ProductFieldUSPVerifiedCount(15),
        ProductFieldCanadaNPNCount(16),
        ProductFieldProductCount(17),
        ProductFieldAltModality(18),
        ProductFieldAdditionalTerms(19),
        ;
    
        private final int value;
        /**
         * Reverse lookup from stored value to constant, built once in the static block from
         * values().
         */
        private static final HashMap<Integer, ProductFieldsND> intToTypeMap = new HashMap<Integer, ProductFieldsND>();
    
        static {
            for (ProductFieldsND type : ProductFieldsND.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        private ProductFieldsND(int value) {
    		this.value = value;
    	}

        /**
         * Returns the constant whose value is i; for example, fromInt(13) gives
         * ProductFieldDosage. Any int outside 0 to 19 is not in the map, so it raises
         * IllegalArgumentException instead of returning null.
         */
        public static ProductFieldsND fromInt(int i) {
            ProductFieldsND type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null) 
                throw new IllegalArgumentException(i + " is not a valid ProductFieldsND value.");
            return type;
        }

    	public int toInt() {
    		return value;
    	}
    }
    
    /**
     * Slot layout for product monographs in the other publication type. Here the values follow the
     * SELECT column order exactly, so cursor column n lands in slot n. textValueForProductFieldNDC
     * treats the constants from ProductFieldEffective (13) upward as one group.
     */
    public enum ProductFieldsNDC {
        ProductFieldNutrientDepletion(0),
        ProductFieldUSPVerifiedCount(1),
        ProductFieldCanadaNPNCount(2),
        ProductFieldProductCount(3),
        ProductFieldAltModality(4),
        ProductFieldOtherNames(5),
        ProductFieldDescription(6),
        ProductFieldAction(7),
        ProductFieldSafety(8),
        ProductFieldDrugInteraction(9),
        ProductFieldHerbInteraction(10),
        ProductFieldFoodInteraction(11),
        ProductFieldDosage(12),
        ProductFieldEffective(13),
        ProductFieldLikelyEffective(14),
        ProductFieldPossiblyEffective(15),
        ProductFieldPossiblyIneffective(16),
        ProductFieldLikelyIneffective(17),
        ProductFieldIneffective(18),
        ProductFieldInsufficientEvidence(19),
        ;
    
        private final int value;
        private static final HashMap<Integer, ProductFieldsNDC> intToTypeMap = new HashMap<Integer, ProductFieldsNDC>();
    
        static {
            for (ProductFieldsNDC type : ProductFieldsNDC.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        private ProductFieldsNDC(int value) {
    		this.value = value;
    	}

        /**
         * Same rule as the ND lookup: an unknown int throws rather than yielding null.
         */
        public static ProductFieldsNDC fromInt(int i) {
            ProductFieldsNDC type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null) 
                throw new IllegalArgumentException(i + " is not a valid ProductFieldsNDC value.");
            return type;
        }

    	public int toInt() {
    		return value;
    	}
    }
    
    /**
     * Slot layout for brand monographs. The last four constants have no column in either brand
     * query, so their slots in monographFields remain null.
     */
    public enum BrandFields {
        BrandFieldIngredients(0),
        BrandFieldLinkText(1),
        BrandFieldComments(2),
        BrandFieldUSPVerified(3),
        BrandFieldCLTested(4),
        BrandFieldQuality(5),
        BrandFieldRouteOfAdministration(6),
        BrandFieldHomeopathic(7),
        BrandFieldRating(8),
        BrandFieldCanadaNPN(9),
        BrandFieldCanadaDINHM(10),
        BrandProductFieldEffectiveness(11),
        BrandProductFieldSafety(12),
        BrandProductFieldDrugInteractions(13),
        BrandProductFieldAdverseReactions(14),
        ;
    
        private final int value;
        private static final HashMap<Integer, BrandFields> intToTypeMap = new HashMap<Integer, BrandFields>();
    
        static {
            for (BrandFields type : BrandFields.values()) {
                intToTypeMap.put(type.value, type);
            }
        }

        private BrandFields(int value) {
    		this.value = value;
    	}

        /**
         * Valid inputs are 0 to 14; anything else throws IllegalArgumentException.
         */
        public static BrandFields fromInt(int i) {
            BrandFields type = intToTypeMap.get(Integer.valueOf(i));
            if (type == null) 
                throw new IllegalArgumentException(i + " is not a valid BrandFields value.");
            return type;
        }

    	public int toInt() {
    		return value;
    	}
    }

	//Constructor
	public MonographResultDetails(int primary_key, boolean is_brand, SQLiteDatabase db) {
		
		//set up array of correct length for what is expected to be populated based on current publication
		if (Publications.currentPublicationType() == Publications.PublicationType.ND)
			NUM_PRODUCT_FIELDS = ProductFieldsND.ProductFieldAdditionalTerms.toInt() + 1;
		else
			NUM_PRODUCT_FIELDS = ProductFieldsNDC.ProductFieldInsufficientEvidence.toInt() + 1;
		
		//populate based on fields and data available
		this.primaryKey = primary_key;
		// The interaction container, and for brands the three lists, must exist before the loader
		// runs. The loaders hand these objects to ContentBundle to be filled rather than assigning
		// new ones.
		this.ingredientInteractions = new InteractionContainer();
		// is_brand chooses between the Brand and Product tables, so primary_key must be a key of
		// the chosen table.
		if (is_brand) {
			this.ingredientEffectivenessResults = new ArrayList<BrandIngredientInformation>();
			this.ingredientSafetyResults = new ArrayList<BrandIngredientInformation>();
			this.ingredientAdverseReactionResults = new ArrayList<BrandIngredientInformation>();
			this.getBrandMonograph(db);
		}
		else {
			// For a product these lists stay null, so code that reads them for a product gets
			// null, not an empty list.
			this.ingredientEffectivenessResults = null;
			this.ingredientSafetyResults = null;
			this.ingredientAdverseReactionResults = null;
			this.getProductMonograph(db);
		}
	}
	
	/**
	 * Converts one ND product blob to display text. A null or empty blob gets a per-field default.
	 * Otherwise ContentBundle decrypts the bytes, and the Effectiveness and Comments fields get
	 * extra rewriting.
	 */
	private String textValueForProductFieldNMCD(ProductFieldsND pf, byte[] blob) {
		String result;
		
		// AdditionalTerms always yields empty text, whatever its blob holds, so its column is read
		// but never decrypted.
		if (pf == ProductFieldsND.ProductFieldAdditionalTerms) {
			result = "";
			return result;
		}
		
		// A missing value for the adverse-reaction, herb, drug, food, disease, lab or
		// nutrient-depletion field reads as None known. Every other field reads as empty text.
		if (blob == null || blob.length == 0) {
		
			switch (pf) {
			case ProductFieldAlternateName:
			case ProductFieldBotanicalName:
			case ProductFieldProductUse:
			case ProductFieldSafety:
			case ProductFieldEffectiveness:
			case ProductFieldActiveIngredient:
				result = "";
				break;
			
			case ProductFieldAdverseReaction:
			case ProductFieldHerbInteraction:
			case ProductFieldDrugInteraction:
			case ProductFieldFoodInteraction:
			case ProductFieldDiseaseInteraction:
			case ProductFieldLabInteraction:
			case ProductFieldNutrientDepletion:
				result = "None known";
				break;
				
			case ProductFieldDosage:
				result = "";
				break;
			
			default:
				result = "";
				break;
			}
			return result;
		}
		
		result = ContentBundle.decrypt_string_from_bytes(blob, blob.length);
		
		// A null or empty decryption result gives empty text and skips the rewriting below.
		if (result == null || result.isEmpty()) {
			result = "";
		}
		else if (pf == ProductFieldsND.ProductFieldEffectiveness) {
			// Each subheading div becomes bold text: the text between the opening subheading div
			// and its closing div is wrapped in bold tags, and both div tags are dropped. Indexes
			// come from a lowercased copy, so the match ignores case. Each pass removes one
			// opening div, so the loop ends once none remain.
			String section_title_html = "<div class=\"monosubheading\">";
			String section_title_end = "</div>";
			int idx = result.toLowerCase().indexOf(section_title_html);
			while (idx > -1) {
				String reformated = result.substring(0,idx); //up to span
				idx += section_title_html.length();
				int idx2 = result.toLowerCase().indexOf(section_title_end,idx);
				reformated = reformated + "<b>" + result.substring(idx,idx2) + "</b>"; //span section
				reformated = reformated + result.substring(idx2 + section_title_end.length(),result.length()); //remaining
				result = reformated;
				idx = result.toLowerCase().indexOf(section_title_html);
			}
			// A line break then follows each EFFECTIVE and each to RATE that is followed by a
			// space, so each rating label ends its own line.
			result = result.replace("EFFECTIVE ", "EFFECTIVE<br>").replace("to RATE ", "to RATE<br>");
		} 
		else if (pf == ProductFieldsND.ProductFieldComments && this.name.equalsIgnoreCase("magnesium")) {
			//remove bold tags from the magnesium comments
			result = result.replace("<b>", "").replace("</b>", "");
		}
		return result;
	}
	
	/**
	 * Converts one blob for the other publication type. When the blob is null or empty, only the
	 * drug, herb and food interaction fields default to None known; all others become empty text.
	 */
	private String textValueForProductFieldNDC(ProductFieldsNDC pf, byte[] blob) {
		String result;
		
		if (blob == null || blob.length == 0) {
		
			switch (pf) {

			case ProductFieldDrugInteraction:
			case ProductFieldHerbInteraction:
			case ProductFieldFoodInteraction:
				result = "None known";
				break;
			default:
				result = "";
				break;
			}
			return result;
		}

		result = ContentBundle.decrypt_string_from_bytes(blob, blob.length);
		if (result == null || result.isEmpty()) {
			result = "";
		}
		else {
			//remove html tags related to lists and inset elements
			if (pf.toInt() >= ProductFieldsNDC.ProductFieldEffective.toInt()) {
				// Fields from ProductFieldEffective (13) through ProductFieldInsufficientEvidence
				// (19) lose their list, line-break and underline tags. This depends on those
				// constants holding the highest values in the enum.
				result = result.replace("<ul>", "").replace("</ul>",  "").replace("<li>", "").replace("</li>", "")
					.replace("<br/>", "").replace("<u>", "").replace("</u>", "");
			}
			
			//strip references from nutrient depletion
			if (pf == ProductFieldsNDC.ProductFieldNutrientDepletion) {
				result = ContentBundle.strip_references(result);
			}
			
			//remove any opening bold tag just on the first item in Safety
			if (pf == ProductFieldsNDC.ProductFieldSafety) {
				// A leading bold tag is dropped only when it is unbalanced: no closing bold tag
				// follows it, or another opening bold tag comes before the first closing one. Text
				// that opens with a bold heading closed a few words later keeps that heading.
				String bold = "<b>";
				if (result.substring(0,bold.length()).equals(bold)) {
					int idx2 = result.indexOf("</b>", bold.length());
					int idx3 = result.indexOf(bold, bold.length());
					if (idx2 == -1 || (idx3 != -1 && idx3 < idx2)) {
						result = result.substring(bold.length());
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the Product row for primaryKey with a column list chosen by publication type and
	 * converts each column into its slot. It then searches interactions for the product name.
	 */
	private void getProductMonograph(SQLiteDatabase db) {
		
		// Sized from the static count set by the constructor. If no row matches, every slot stays
		// null.
		this.monographFields = new Object[NUM_PRODUCT_FIELDS];
		
		if (Publications.currentPublicationType() == Publications.PublicationType.ND) {
			// Cursor column order here differs from slot order. For example, column 9 is
			// FoodInteraction but goes to slot 10, and column 13 is NutrientDepletion but goes to
			// slot 9, so each assignment names its slot explicitly.
			String query = "SELECT AlternateName, BotanicalName, ProductUse, Safety, Effectiveness, " +
								"ActiveIngredient, AdverseReaction, HerbInteraction, DrugInteraction, " +
								"FoodInteraction, DiseaseInteraction, LabInteraction, Dosage, " +
								"NutrientDepletion, Comments, USPVerifiedCount, CanadaNPNCount, " +
								"ProductCount, AltModality, AdditionalTerms, Name " +
								"FROM Product WHERE ProductID = " + primaryKey;
			try {
				Cursor c = db.rawQuery(query, null);
				// moveToFirst plus the isAfterLast test handle an empty result: when no ProductID
				// matches, nothing is stored and name stays unset.
				c.moveToFirst();
				if(!c.isAfterLast())
				{
					// Name is read before any conversion, because the Comments conversion compares
					// against it.
					this.name = c.getString(20);
					this.monographFields[ProductFieldsND.ProductFieldAlternateName.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldAlternateName, c.getBlob(0));
					this.monographFields[ProductFieldsND.ProductFieldBotanicalName.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldBotanicalName, c.getBlob(1));
					this.monographFields[ProductFieldsND.ProductFieldProductUse.toInt()] =this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldProductUse, c.getBlob(2)); 
					this.monographFields[ProductFieldsND.ProductFieldSafety.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldSafety, c.getBlob(3));
					this.monographFields[ProductFieldsND.ProductFieldEffectiveness.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldEffectiveness, c.getBlob(4));
					this.monographFields[ProductFieldsND.ProductFieldActiveIngredient.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldActiveIngredient, c.getBlob(5));
					this.monographFields[ProductFieldsND.ProductFieldAdverseReaction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldAdverseReaction, c.getBlob(6));
					this.monographFields[ProductFieldsND.ProductFieldHerbInteraction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldHerbInteraction, c.getBlob(7));
					this.monographFields[ProductFieldsND.ProductFieldDrugInteraction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldDrugInteraction, c.getBlob(8));
					this.monographFields[ProductFieldsND.ProductFieldFoodInteraction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldFoodInteraction, c.getBlob(9));
					this.monographFields[ProductFieldsND.ProductFieldDiseaseInteraction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldDiseaseInteraction, c.getBlob(10));
					this.monographFields[ProductFieldsND.ProductFieldLabInteraction.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldLabInteraction, c.getBlob(11));
					this.monographFields[ProductFieldsND.ProductFieldDosage.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldDosage, c.getBlob(12));
					this.monographFields[ProductFieldsND.ProductFieldNutrientDepletion.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldNutrientDepletion, c.getBlob(13));
					this.monographFields[ProductFieldsND.ProductFieldComments.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldComments, c.getBlob(14));
					// Columns 15 to 18 hold numbers and are stored as boxed Integers instead of
					// going through the text converter.
					this.monographFields[ProductFieldsND.ProductFieldUSPVerifiedCount.toInt()] = Integer.valueOf(c.getInt(15));
					this.monographFields[ProductFieldsND.ProductFieldCanadaNPNCount.toInt()] = Integer.valueOf(c.getInt(16));
					this.monographFields[ProductFieldsND.ProductFieldProductCount.toInt()] = Integer.valueOf(c.getInt(17));
					this.monographFields[ProductFieldsND.ProductFieldAltModality.toInt()] = Integer.valueOf(c.getInt(18));
					// AdditionalTerms goes through the converter only to get its fixed empty
					// value.
					this.monographFields[ProductFieldsND.ProductFieldAdditionalTerms.toInt()] = this.textValueForProductFieldNMCD(ProductFieldsND.ProductFieldAdditionalTerms, c.getBlob(19));
					
				}
				c.close();
				
				//set any interactions
				SuggestedInteractionTerm sit = new SuggestedInteractionTerm(this.name, this.primaryKey, SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT);
				// The product is wrapped as a single natural-ingredient term, and ContentBundle
				// adds its interactions to ingredientInteractions. This sits inside the try, so it
				// runs only when the query steps before it succeeded.
				ArrayList<SuggestedInteractionTerm> interaction_search_terms = new ArrayList<SuggestedInteractionTerm>();
				interaction_search_terms.add(sit);
				ContentBundle.search_for_interaction_between_items(interaction_search_terms, this.ingredientInteractions);
				
			}
			catch (Exception e) {
				// Any failure is logged and swallowed, so construction still completes, with
				// whichever slots were filled before the error.
				Debug.log("DB", "Failed to retrieve product monograph details: " + e.getLocalizedMessage());
			}
		}
		else {

			
			// For this publication type, column n maps to slot n, with Name as column 20.
			String query = "SELECT NutrientDepletion, USPVerifiedCount, CanadaNPNCount, ProductCount, " +
								"AltModality, OtherNames, Description, Action, Safety, DrugInteraction, " +
								"HerbInteraction, FoodInteraction, Dosage, Effective, LikelyEffective, " +
								"PossiblyEffective, PossiblyIneffective, LikelyIneffective, Ineffective, " +
								"InsufficientEvidence, Name " +
								"FROM Product WHERE ProductID = " + primaryKey;
			try {
				Cursor c = db.rawQuery(query, null);
				c.moveToFirst();
				if(!c.isAfterLast()) {
					this.name = c.getString(20);
					this.monographFields[ProductFieldsNDC.ProductFieldNutrientDepletion.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldNutrientDepletion, c.getBlob(0));
					this.monographFields[ProductFieldsNDC.ProductFieldUSPVerifiedCount.toInt()] = Integer.valueOf(c.getInt(1));
					this.monographFields[ProductFieldsNDC.ProductFieldCanadaNPNCount.toInt()] = Integer.valueOf(c.getInt(2));
					this.monographFields[ProductFieldsNDC.ProductFieldProductCount.toInt()] = Integer.valueOf(c.getInt(3));
					this.monographFields[ProductFieldsNDC.ProductFieldAltModality.toInt()] = Integer.valueOf(c.getInt(4));
					this.monographFields[ProductFieldsNDC.ProductFieldOtherNames.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldOtherNames, c.getBlob(5));
					this.monographFields[ProductFieldsNDC.ProductFieldDescription.toInt()] =this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldDescription, c.getBlob(6)); 
					this.monographFields[ProductFieldsNDC.ProductFieldAction.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldAction, c.getBlob(7));
					this.monographFields[ProductFieldsNDC.ProductFieldSafety.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldSafety, c.getBlob(8));
					this.monographFields[ProductFieldsNDC.ProductFieldDrugInteraction.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldDrugInteraction, c.getBlob(9));
					this.monographFields[ProductFieldsNDC.ProductFieldHerbInteraction.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldHerbInteraction, c.getBlob(10));
					this.monographFields[ProductFieldsNDC.ProductFieldFoodInteraction.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldFoodInteraction, c.getBlob(11));
					this.monographFields[ProductFieldsNDC.ProductFieldDosage.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldDosage, c.getBlob(12));
					this.monographFields[ProductFieldsNDC.ProductFieldEffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldEffective, c.getBlob(13));
					this.monographFields[ProductFieldsNDC.ProductFieldLikelyEffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldLikelyEffective, c.getBlob(14));
					this.monographFields[ProductFieldsNDC.ProductFieldPossiblyEffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldPossiblyEffective, c.getBlob(15));
					this.monographFields[ProductFieldsNDC.ProductFieldPossiblyIneffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldPossiblyIneffective, c.getBlob(16));
					this.monographFields[ProductFieldsNDC.ProductFieldLikelyIneffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldLikelyIneffective, c.getBlob(17));
					this.monographFields[ProductFieldsNDC.ProductFieldIneffective.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldIneffective, c.getBlob(18));
					this.monographFields[ProductFieldsNDC.ProductFieldInsufficientEvidence.toInt()] = this.textValueForProductFieldNDC(ProductFieldsNDC.ProductFieldInsufficientEvidence, c.getBlob(19));
				}
				c.close();
				
				//set any interactions
				SuggestedInteractionTerm sit = new SuggestedInteractionTerm(this.name, this.primaryKey, SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT);
				// Same interaction lookup as the ND branch, using the name read from column 20.
				ArrayList<SuggestedInteractionTerm> interaction_search_terms = new ArrayList<SuggestedInteractionTerm>();
				interaction_search_terms.add(sit);
				ContentBundle.search_for_interaction_between_items(interaction_search_terms, this.ingredientInteractions);
				
			}
			catch (Exception e) {
				Debug.log("DB", "Failed to retrieve product monograph details: " + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * A null blob gives empty text. The two Canada number columns are stored as plain UTF-8 bytes
	 * and decoded directly, while all other text columns are decrypted. Unlike the product
	 * converters, this method gives an empty blob no special default.
	 */
	private String textValueForBrandField(BrandFields pf, byte[] blob) {
		String result = "";
        String utf8 = "UTF8";
		
		if (blob == null) return result;
		
		if (pf == BrandFields.BrandFieldCanadaNPN || pf == BrandFields.BrandFieldCanadaDINHM) {
            try {
                // If decoding throws, the exception is logged and the method returns empty text.
                result = new String(blob, utf8);
            }
            catch (Exception e) {
                Debug.log("DB", "Exception converting byte array to string in textValueForBrandFields: " + e.getLocalizedMessage());
            }
		}
		else {
			result = ContentBundle.decrypt_string_from_bytes(blob, blob.length);
		}
		return result;
	}
	
	/**
	 * Loads the Brand row, then asks ContentBundle for the brand's ingredient details and
	 * interactions. It does this even when the query failed or found no row.
	 */
	private void getBrandMonograph(SQLiteDatabase db) {
		
		this.monographFields = new Object[NUM_BRAND_FIELDS];
		// Every slot starts null, so fields with no column in the chosen query remain null.
		for (int i = 0; i < NUM_BRAND_FIELDS; i++)
			this.monographFields[i] = null;
		
		if (Publications.currentPublicationType() == Publications.PublicationType.ND) {
			// ND brands read eleven data columns into slots 0 to 10, with Name last at column 11.
			String query = "SELECT Ingredients, LinkText, Comments, USPVerified, CLTested, Quality, " +
								"RouteOfAdministration, Homeopathic, Rating, CanadaNPN, CanadaDINHM, " +
								"Name FROM Brand WHERE BrandID = " + primaryKey;
			try {
				Cursor c = db.rawQuery(query, null);
				c.moveToFirst();
				if(!c.isAfterLast())
				{
					this.monographFields[BrandFields.BrandFieldIngredients.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldIngredients, c.getBlob(0));
					this.monographFields[BrandFields.BrandFieldLinkText.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldLinkText, c.getBlob(1));
					this.monographFields[BrandFields.BrandFieldComments.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldComments, c.getBlob(2));
					this.monographFields[BrandFields.BrandFieldUSPVerified.toInt()] = Integer.valueOf(c.getInt(3));
					this.monographFields[BrandFields.BrandFieldCLTested.toInt()] = Integer.valueOf(c.getInt(4));
					this.monographFields[BrandFields.BrandFieldQuality.toInt()] = Integer.valueOf(c.getInt(5));
					this.monographFields[BrandFields.BrandFieldRouteOfAdministration.toInt()] = Integer.valueOf(c.getInt(6));
					this.monographFields[BrandFields.BrandFieldHomeopathic.toInt()] = Integer.valueOf(c.getInt(7));
					this.monographFields[BrandFields.BrandFieldRating.toInt()] = Integer.valueOf(c.getInt(8));
					this.monographFields[BrandFields.BrandFieldCanadaNPN.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldCanadaNPN, c.getBlob(9));
					this.monographFields[BrandFields.BrandFieldCanadaDINHM.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldCanadaDINHM, c.getBlob(10));
					this.name = c.getString(11);
				}
				c.close();
			}
			catch (Exception e) {
				Debug.log("DB", "Failed to retrieve brand monograph details: " + e.getLocalizedMessage());
			}
		}
		else {
			// This column list omits Quality, RouteOfAdministration and Homeopathic, so slots 5 to
			// 7 stay null, and Rating from column 5 lands in slot 8.
			String query = "SELECT Ingredients, LinkText, Comments, USPVerified, CLTested, " +
								"Rating, CanadaNPN, CanadaDINHM, Name " +
								"FROM Brand WHERE BrandID = " + primaryKey;
			try {
				Cursor c = db.rawQuery(query, null);
				c.moveToFirst();
				if(!c.isAfterLast()) {
					this.monographFields[BrandFields.BrandFieldIngredients.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldIngredients, c.getBlob(0));
					this.monographFields[BrandFields.BrandFieldLinkText.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldLinkText, c.getBlob(1));
					this.monographFields[BrandFields.BrandFieldComments.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldComments, c.getBlob(2));
					this.monographFields[BrandFields.BrandFieldUSPVerified.toInt()] = Integer.valueOf(c.getInt(3));
					this.monographFields[BrandFields.BrandFieldCLTested.toInt()] = Integer.valueOf(c.getInt(4));
					this.monographFields[BrandFields.BrandFieldRating.toInt()] = Integer.valueOf(c.getInt(5));
					this.monographFields[BrandFields.BrandFieldCanadaNPN.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldCanadaNPN, c.getBlob(6));
					this.monographFields[BrandFields.BrandFieldCanadaDINHM.toInt()] = this.textValueForBrandField(BrandFields.BrandFieldCanadaDINHM, c.getBlob(7));
					this.name = c.getString(8);
				}
				c.close();
			}
			catch (Exception e) {
				Debug.log("DB", "Failed to retrieve brand monograph details: " + e.getLocalizedMessage());
			}
		}
		
		// This call sits outside the try blocks, so the ingredient lists are filled from
		// primaryKey even if the row lookup failed. It relies on the three non-null lists created
		// by the constructor.
		ContentBundle.get_brand_ingredient_information_details(this.primaryKey, this.ingredientEffectivenessResults, this.ingredientSafetyResults, this.ingredientAdverseReactionResults);
		
		//set any interactions
		SuggestedInteractionTerm sit = new SuggestedInteractionTerm(this.name, this.primaryKey, SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND);
		// The brand is searched as a brand-type term. If no row matched, the term carries the
		// unset name.
		ArrayList<SuggestedInteractionTerm> interaction_search_terms = new ArrayList<SuggestedInteractionTerm>();
		interaction_search_terms.add(sit);
		ContentBundle.search_for_interaction_between_items(interaction_search_terms, this.ingredientInteractions);
		
	}

}
