/*
 * Holds one advanced-search hit: the display text, the table and row it came from, one flag per
 * searchable field that matched, and a comma-separated label of those matched fields. The
 * constructor builds that label once from localized strings. Identity for equals and hashing is
 * the row ID together with its table, so the same record found through several fields counts once
 * in hash-based collections. The nested comparator orders hits alphabetically by text, ignoring
 * case. Manufacturer and rating start empty and unset.
 */
package trc.common.database;

import java.util.Comparator;

import trc.common.database.NatDatDB.Tables;
import trc.common.utility.StringTable;

public class AdvancedResultDetails {
    /**
     * Shown as the row's main label and used as the sort key.
     */
    public String  text;
    public Tables  resultTable;
    /**
     * Together with resultTable, this forms the hit's identity for equals and hashCode.
     */
    public int     resultID;
    public boolean matchedScientificNames;
    public boolean matchedAlsoKnownAs;
    public boolean matchedPeopleUseThisFor;
    public boolean matchedSafety;
    public boolean matchedEffectiveness;
    public boolean matchedMechanismOfAction;
    public boolean matchedAdverseReactions;
    public boolean matchedInteractionsNaturalProducts;
    public boolean matchedInteractionsDrugs;
    public boolean matchedNutrientDepletion;
    public boolean matchedInteractionFoods;
    public boolean matchedInteractionDiseases;
    public boolean matchedInteractionLabTests;
    public boolean matchedDosageAdministration;
    public boolean matchedComments;
    public boolean matchedIngredients;
    public boolean matchedManufacturers;
    public boolean matchedBrandName;
    /**
     * Localized names of the matched fields joined by ", "; it is empty when no flag is set.
     */
    public String  matchingFieldsString;
    public String  manufacturer;
    /**
     * Starts at -1; the list adapter draws a rating image only for values 1 to 10.
     */
    public int     nmberRating;

    /**
     * The parameters come in a different order from the field declarations. Also-known-as comes
     * before scientific names, and brand name comes before ingredients and manufacturers.
     * Arguments must therefore follow this signature, not the field list.
     */
    public AdvancedResultDetails ( String text, Tables resultTable,
            int resultID, boolean matchedAlsoKnownAs,
            boolean matchedScientificNames, boolean matchedPeopleUseThisFor,
            boolean matchedSafety, boolean matchedEffectiveness,
            boolean matchedMechanismOfAction, boolean matchedAdverseReactions,
            boolean matchedInteractionsNaturalProducts,
            boolean matchedNutrientDepletion, boolean matchedInteractionFoods,
            boolean matchedInteractionLabTests,
            boolean matchedInteractionDiseases,
            boolean matchedDosageAdministration, boolean matchedComments,
            boolean matchedBrandName, boolean matchedIngredients,
            boolean matchedManufacturers ) {
        this.text = text;
        this.resultTable = resultTable;
        this.resultID = resultID;
        this.matchedAlsoKnownAs = matchedAlsoKnownAs;
        this.matchedScientificNames = matchedScientificNames;
        this.matchedPeopleUseThisFor = matchedPeopleUseThisFor;
        this.matchedSafety = matchedSafety;
        this.matchedEffectiveness = matchedEffectiveness;
        this.matchedMechanismOfAction = matchedMechanismOfAction;
        this.matchedAdverseReactions = matchedAdverseReactions;
        this.matchedInteractionsNaturalProducts = matchedInteractionsNaturalProducts;
        this.matchedNutrientDepletion = matchedNutrientDepletion;
        this.matchedInteractionFoods = matchedInteractionFoods;
        this.matchedInteractionLabTests = matchedInteractionLabTests;
        this.matchedInteractionDiseases = matchedInteractionDiseases;
        this.matchedDosageAdministration = matchedDosageAdministration;
        this.matchedComments = matchedComments;
        this.matchedBrandName = matchedBrandName;
        this.matchedIngredients = matchedIngredients;
        this.matchedManufacturers = matchedManufacturers;
        // Nothing in this class fills manufacturer or rating; they keep these starting values
        // until assigned directly.
        this.manufacturer = "";
        this.nmberRating = -1;

        // setup a string for all the matching fields
        matchingFieldsString = "";
        // Labels are appended in this fixed order, not in parameter order, and each is followed by
        // ", ".
        if ( this.matchedAdverseReactions )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingAdverseReaction" ) + ", ";
        if ( this.matchedAlsoKnownAs )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingAlternateName" ) + ", ";
        if ( this.matchedBrandName )
            matchingFieldsString = matchingFieldsString
                    + StringTable.stringForKey ( "AdvancedSearchBrandMatchName" )
                    + ", ";
        if ( this.matchedComments ) {
            // Comments on a brand record get a brand-specific label; every other table gets the
            // general comments label.
            if ( this.resultTable == Tables.TABLE_BRAND )
                matchingFieldsString = matchingFieldsString
                        + StringTable
                                .stringForKey ( "AdvancedSearchBrandComments" ) + ", ";
            else
                matchingFieldsString = matchingFieldsString
                        + StringTable
                                .stringForKey ( "AdvancedSearchSettingComments" ) + ", ";
        }
        if ( this.matchedDosageAdministration )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingDosage" ) + ", ";
        if ( this.matchedEffectiveness )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingEffectiveness" )
                    + ", ";
        if ( this.matchedIngredients )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchBrandIngredients" )
                    + ", ";
        if ( this.matchedInteractionDiseases )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingDiseaseInteraction" )
                    + ", ";
        if ( this.matchedInteractionFoods )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingFoodInteraction" )
                    + ", ";
        if ( this.matchedInteractionLabTests )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingLabInteraction" )
                    + ", ";
        if ( this.matchedInteractionsDrugs )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingDrugInteraction" )
                    + ", ";
        if ( this.matchedInteractionsNaturalProducts )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingHerbInteraction" )
                    + ", ";
        if ( this.matchedManufacturers )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingManufacturers" )
                    + ", ";
        if ( this.matchedMechanismOfAction )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingPtEdEnCAction" )
                    + ", ";
        if ( this.matchedNutrientDepletion )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingNutrientDepletion" )
                    + ", ";
        if ( this.matchedPeopleUseThisFor )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingProductUse" )
                    + ", ";
        if ( this.matchedSafety )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingSafety" ) + ", ";
        // This is the last label. If the safety label is S and the botanical label is B, and only
        // those two matched, the string is now "S, B, ". The trim below removes the last two
        // characters, giving "S, B". With no match the string stays empty and the trim is skipped.
        if ( this.matchedScientificNames )
            matchingFieldsString = matchingFieldsString
                    + StringTable
                            .stringForKey ( "AdvancedSearchSettingBotanicalName" )
                    + ", ";
        // drop the trailing separator, if any field matched
        if ( matchingFieldsString.length ( ) >= 2 )
            matchingFieldsString = matchingFieldsString.substring ( 0,
                    matchingFieldsString.length ( ) - 2 );
    }

    @Override
    public boolean equals ( Object o ) {
        // Null is never equal to a hit.
        if ( o == null )
            return false;
        AdvancedResultDetails ard = ( AdvancedResultDetails ) o;
        // Two hits are equal when they share a row ID and table, whatever their text or flags. The
        // argument is cast directly, so comparing with any other type throws ClassCastException.
        if ( ard.resultID == this.resultID && ard.resultTable == this.resultTable )
            return true;
        return false;
    }

    @Override
    public int hashCode ( ) {
        // Uses only the row ID, so equal hits always share a hash. Rows with the same ID in
        // different tables also share a hash but stay unequal.
        return this.resultID;
    }

    /**
     * Orders hits by text, ignoring case. Under a stable sort such as Collections.sort, "aloe" and
     * "Aloe" compare equal and keep their existing relative order.
     */
    public static class AdvancedSearchResultDetailsComparator implements
            Comparator<AdvancedResultDetails> {
        @Override
        public int compare ( AdvancedResultDetails result1, AdvancedResultDetails result2 ) {
            // A null text on either side throws NullPointerException.
            return result1.text.compareToIgnoreCase ( result2.text );
        }
    }
}
