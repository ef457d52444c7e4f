package trc.common.database;

import java.util.Comparator;

/**
 * Holds all of the information necessary to display a result in a search
 * dialog.
 */
public class SearchResultDetails {

	/**
	 * Negative until a factory sets it; interaction results with equal IDs compare as equal
	 * regardless of their other fields.
	 */
	public int resultID = -1;

	public String text = null;

	public NatDatDB.Tables resultTable;

	/** Boolean indicating if the brand is USP verified */
	public boolean isUSPVerified = false;

	/** Brand Canada NPN for the brand information */
	public String CanadaNPN = null;

	/** Boolean indicating is the brand is tested by ConsumerLab.com */
	public boolean isCLTested = false;

	/** The brand rating. A value from 1 to 10 is a valid rating. All other
	 * values are invalid */
	public int brandRating = -1;

	/** The effectiveness rating. */
	public int effectivenessRating = -1;

	/** The condition the result is relevant to */
	public String condition = null;

	/** Disease text description */
	public String diseaseText = null;

	/** The product that is the subject of the interaction */
	public String interactionProduct = null;

	/** The severity level of the interaction. */
	public int severity = -1;

	/** The occurence level of the interaction. */
	public int occurence = -1;

	/** The level of evidence for the interaction. */
	public char levelOfEvidence = '-';

	/** The text description for the level of evidence. */
	public String levelOfEvidenceText = null;

	/** The brand or natural ingredient associated with the interaction */
	public String interactionBrand;

	/**
	 * No shown code reads or writes this field, so it stays null unless set from outside.
	 */
	public String matchedFields = null;

	public String depletionProduct = null;

	public int depletionRating = -1;
	
	public String depletionText = null;
	
	public String interactionText;
	
	/**
	 * Valid ratings are 1 to 10 inclusive; the -1 default and any out-of-range value count as
	 * unrated.
	 */
	private boolean hasValidBrandRating() {
		return brandRating > 0 && brandRating < 11;
	}
	
	/**
	 * Higher ratings sort first, rated results come before unrated ones, and two unrated results
	 * tie at 0. For example, ratings 8 and 3 give -1, so the 8 comes first.
	 */
	public int compareToByNMBER(SearchResultDetails comparedTo) {
		if (hasValidBrandRating()) {
			if (!comparedTo.hasValidBrandRating()) {
				// If this has a valid brand rating but 'comparedTo' doesn't
				//  this should be ordered before 'comparedTo'
				return -1;
			}
			
			if (brandRating > comparedTo.brandRating) {
				return -1;
			}
			else if (brandRating < comparedTo.brandRating) {
				return 1;
			}
		}
		else {
			if (comparedTo.hasValidBrandRating()) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * The switch uses this object's table, so for mixed tables the result depends on which side is
	 * the receiver. A null resultTable throws from the switch.
	 */
	public int compareAlphabetically(SearchResultDetails comparedTo) {
		// Takes into account the result table	
		switch(this.resultTable) {
			case TABLE_BRAND: {
				// Equal IDs stop the comparison here, so duplicates of one brand tie even if their
				// text differs.
				if (resultID == comparedTo.resultID) {
					return 0;
				}
				break;
			}
			case TABLE_NDDISEASES: {
				break;
			}	
			case TABLE_NDINTERACTSEARCH: {
				
				if (resultID == comparedTo.resultID) {
					return 0;
				}
				// Interactions order by traffic light level, descending, and then by product name.
				// The name is not null-checked, so interaction results need a non-null
				// interactionProduct.
				int thisSeverity = ContentBundle.calculate_traffic_light_level(this.severity, this.occurence);
				int comparedToSeverity = ContentBundle.calculate_traffic_light_level(comparedTo.severity, comparedTo.occurence);
				if (thisSeverity < comparedToSeverity) {
					return 1;
				}
				else if(thisSeverity > comparedToSeverity) {
					return -1;
				}
				else {
					return this.interactionProduct.compareToIgnoreCase(comparedTo.interactionProduct);
				}
			}
			case TABLE_NDEFFECTIVESEARCH: {
				if (resultID == comparedTo.resultID) {
					return 0;
				}
				break;
			}
			case TABLE_NDNUTRIENTDEPLETIONSEARCH: {
				// Depletion results order only by product and never fall back to text, so
				// depletionProduct must be non-null.
				return this.depletionProduct.compareToIgnoreCase(comparedTo.depletionProduct);
			}
			default: {
				break;
			}
		}
		// All other cases fall through to here, so text must be non-null.
		return text.compareToIgnoreCase(comparedTo.text);
	}

	/**
	 * Instances come only from the static factories, which set resultTable for each kind of
	 * result.
	 */
	private SearchResultDetails() {
		
	}
	
	/**
	 * TABLE_PRODUCT results match the search term against text.
	 */
	public static SearchResultDetails SearchResultDetailsForProduct(
			String name,
			int resultID) {
		SearchResultDetails result = new SearchResultDetails();
		result.resultID = resultID;
		result.text = name;
		result.resultTable = NatDatDB.Tables.TABLE_PRODUCT;
		return result;
	}
	
	public static SearchResultDetails SearchResultDetailsForBrand(
			String name, 
			int resultID,
			boolean isUSPVerified,
			String CanadaNPN,
			boolean isCLTested,
			int brandRating) {
		SearchResultDetails result = new SearchResultDetails();
		result.resultID = resultID;
		result.text = name;
		result.isUSPVerified = isUSPVerified;
		result.CanadaNPN = CanadaNPN;
		result.isCLTested = isCLTested;
		result.brandRating = brandRating;
		result.resultTable = NatDatDB.Tables.TABLE_BRAND;
		return result;
	}
	
	public static SearchResultDetails SearchResultDetailsForEffectiveness(
			String name,
			int resultID,
			int effectivenessRating,
			String condition,
			String diseaseText) {
		SearchResultDetails result = new SearchResultDetails();
		result.resultID = resultID;
		result.text = name;
		result.effectivenessRating = effectivenessRating;
		result.condition = condition;
		result.diseaseText = diseaseText;
		result.resultTable = NatDatDB.Tables.TABLE_NDEFFECTIVESEARCH;
		return result;
		
	}
	
	/**
	 * This and the brand variant differ only in interactionBrand; both file under
	 * TABLE_NDINTERACTSEARCH.
	 */
	public static SearchResultDetails SearchResultDetailsForInteractionProduct(
			String name,
			int resultID,
			String interactionProduct,
			int severity,
			int occurence,
			char levelOfEvidence,
			String levelOfEvidenceText,
			String interactionText) {
		
		SearchResultDetails result = new SearchResultDetails();
		result.resultID = resultID;
		result.text = name;
		result.resultTable = NatDatDB.Tables.TABLE_NDINTERACTSEARCH;
		result.interactionProduct = interactionProduct;
		result.severity = severity;
		result.occurence = occurence;
		result.levelOfEvidence = levelOfEvidence;
		result.levelOfEvidenceText = levelOfEvidenceText;
		result.interactionText = interactionText;
		
		return result;
	}
	
	public static SearchResultDetails SearchResultDetailsForInteractionBrand(
			String name,
			int resultID,
			String interactionProduct,
			int severity,
			int occurence,
			char levelOfEvidence,
			String levelOfEvidenceText,
			String interactionBrand,
			String interactionText) {
		SearchResultDetails result = new SearchResultDetails();
		result.resultID = resultID;
		result.text = name;
		result.resultTable = NatDatDB.Tables.TABLE_NDINTERACTSEARCH;
		result.interactionProduct = interactionProduct;
		result.severity = severity;
		result.occurence = occurence;
		result.levelOfEvidence = levelOfEvidence;
		result.levelOfEvidenceText = levelOfEvidenceText;
		result.interactionBrand = interactionBrand;
		result.interactionText = interactionText;
		
		return result;
	}
	
	public static SearchResultDetails SearchResultDetailsForNutrientDepletion(
			String name,
			int resultID,
			String depletionProduct,
			int depletionRating,
			String depletionText) {
		SearchResultDetails result = new SearchResultDetails();
		result.text = name;
		result.resultID = resultID;
		result.resultTable = NatDatDB.Tables.TABLE_NDNUTRIENTDEPLETIONSEARCH;
		result.depletionProduct = depletionProduct;
		result.depletionRating = depletionRating;
		result.depletionText = depletionText;
		return result;
		
	}
	
	public static SearchResultDetails SearchResultDetailsForDisease(
			String name,
			int resultID) {
		SearchResultDetails result = new SearchResultDetails();
		result.text = name;
		result.resultID = resultID;
		result.resultTable = NatDatDB.Tables.TABLE_NDDISEASES;
		return result;
	}
	
	public static class SearchResultDetailsComparator implements Comparator<SearchResultDetails> {
		
		/**
		 * Specifies how the comparator will order elements.
		 */
		public static enum SortType {
			/** First results with an NMBER ranking, then results with no NMBER
			 * ranking, then alphabetize results. Keep it simple. */
			SORT_BY_NMBER,
			/** Same as SORT_BY_NMBER, but first order results that match
			 * the search term, then order the remaining results by NMBER.*/
			SORT_BY_TERM_MATCH_NMBER, 
			/**	First order results that partial or full match the search term,
			 * then order the remaining result alphabetically.*/
			SORT_BY_TERM_MATCH_ALPHABETICAL,
			/**
			 * Order all results alphabetically.
			 */
			SORT_BY_ALPHABETICAL
		};
		
		/** Order results by nmber rating */
		private boolean orderByNMBER;
		
		/** 
		 * When the search results are sorted, results that contain exact matches or partial matches to the 
		 * search term are ordered before other search results. 
		 */  
		private boolean termMatchFirst;
		
		/** Search term used against results to determine if they are a match */
		private String searchTerm;
				
		public SearchResultDetailsComparator(String searchTerm, SortType sortType) {
			// The term is lowercased once so the indexOf prefix tests below can compare against
			// lowercased fields. A null search term throws here.
			this.searchTerm = searchTerm.toLowerCase();
			termMatchFirst = false;
			if (sortType == SortType.SORT_BY_NMBER || sortType == SortType.SORT_BY_TERM_MATCH_NMBER) {
				// NMBER ordering also needs the user setting. When it is off, SORT_BY_NMBER
				// behaves like plain alphabetical order.
				if (UserDB.get_user_data().nmberEnabled) {
					orderByNMBER = true;
				}
				else {
					orderByNMBER = false;
				}
			}
			if (sortType == SortType.SORT_BY_TERM_MATCH_ALPHABETICAL || sortType == SortType.SORT_BY_TERM_MATCH_NMBER) {
				termMatchFirst = true;
			}
		}
		
	
		/**
		 * Compares results 'r1' against 'r2'. Things are ordered in the following manner.
		 * 
		 * 1. Two effectiveness results are ordered by their effectiveness rating.
		 * 
		 * 2. If term matching is enabled, exact matches to the search term come first,
		 *    then results starting with the search term.
		 * 
		 * 3. If NMBER ordering is enabled and the NMBER ratings do not tie, the
		 *    results are ordered by NMBER rating.
		 * 
		 * 4. Finally the results are ordered alphabetically with respect to their
		 *    result table.
		 */
		public int compare(SearchResultDetails r1, SearchResultDetails r2) {
			
			
			// The effectiveness rating is checked first, so it outranks term matches between two
			// effectiveness results.
			if (r1.resultTable == NatDatDB.Tables.TABLE_NDEFFECTIVESEARCH && 
				r2.resultTable == NatDatDB.Tables.TABLE_NDEFFECTIVESEARCH) {
				/*
				 * Both of the results are effectiveness results. Order them by
				 * effectiveness rating.
				 */
				if (r1.effectivenessRating < r2.effectivenessRating) {
					return -1;
				}
				else if (r1.effectivenessRating > r2.effectivenessRating) {
					return 1;
				}
				// Both are the same... 
				// sort them further below.
			}
			
			
			// Are either of these results an exact match or partial match?
			boolean r1Match = false;
			boolean r2Match = false;
			
			// Exact matches are tested before prefix matches, so an exact match beats a result
			// that only starts with the term.
			if (termMatchFirst) {
				r1Match = isExactMatch(r1);
				r2Match = isExactMatch(r2);
				if (r1Match != r2Match) {
					return r1Match == true ? -1 : 1;
				}
				
				r1Match = isPartialMatchWithTermFirst(r1);
				r2Match = isPartialMatchWithTermFirst(r2);
				
				// Order exact or partial match to the search term
				// before non-matched results.
				if (r1Match != r2Match) {
					return r1Match == true ? -1 : 1;
				}
			}
			
			/*
			 * Results with different NMBER rankings are ordered by that ranking.
			 * If the results have the same NMBER ranking they are ordered alphabetically
			 */
			
			if(orderByNMBER == true) {
				// Results that tie by rating, including two different invalid ratings such as -1
				// and 0, fall through to the alphabetical order.
				int byNMBER = r1.compareToByNMBER(r2);
				if (byNMBER != 0) {
					return byNMBER;
				}
			}			
			
			
			// Compare the alphabetical ordering, taking the
			// result table into account.
			return r1.compareAlphabetically(r2);
		}
		
		
		private boolean isExactMatch(SearchResultDetails r) {
			switch (r.resultTable) {
				case TABLE_PRODUCT: {
					return r.text.equalsIgnoreCase(searchTerm);
				}
				case TABLE_BRAND: {
					// Brand text may read "Brand by Maker". Only the part before the first " by "
					// is matched, and split always yields at least one element.
					String []strings = r.text.split(" by ");
					String brandName = strings[0];
					if(brandName != null && brandName.equalsIgnoreCase(searchTerm)) {
						return true;
					}
					return false;
				}
				case TABLE_NDEFFECTIVESEARCH: {
					return r.condition.equalsIgnoreCase(searchTerm);
				}
				case TABLE_NDINTERACTSEARCH: {
					return r.interactionProduct.equalsIgnoreCase(searchTerm);
				}
				default: {
					return false;
				}
			}
		}
		
		private boolean isPartialMatchWithTermFirst(SearchResultDetails r) {
			
			switch (r.resultTable) {
				case TABLE_PRODUCT: {
					// Index 0 means the field starts with the term. An empty term gives index 0
					// and so matches every result.
					return r.text.toLowerCase().indexOf(searchTerm) != 0 ? false : true;
				}
				case TABLE_BRAND: {
					
					String []strings = r.text.split(" by ");
					
					String brandName = strings[0];
					if(brandName != null && brandName.toLowerCase().indexOf(searchTerm) == 0) {
						return true;
					}
					else {
						return false;
					}
				}
				case TABLE_NDEFFECTIVESEARCH: {
					return r.condition.toLowerCase().indexOf(searchTerm) != 0 ? false : true;
				}
				case TABLE_NDINTERACTSEARCH: {
					return r.interactionProduct.toLowerCase().indexOf(searchTerm) != 0 ? false : true;
				}
				default: {
					return false;
				}
			}
		}
		
	};
	
}
