/*
 * Checks the rules the natural-medicine searches, browse lists and checkers rely on, against the
 * installed sample bundle and a stored member. Pure rules are tested with small hand-built inputs;
 * the letter-range browse queries read the bundle's database. Each case is a worked table or list
 * whose expected order is written out.
 */
package trc.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trc.common.TestBundle;
import trc.common.database.SearchResultDetails.SearchResultDetailsComparator;
import trc.common.database.SearchResultDetails.SearchResultDetailsComparator.SortType;

/**
 * The rules the natural-medicine searches, browse lists and checkers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NaturalMedicineRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void installTheSampleBundle() throws Exception {
		// Every test installs the bundle, opens its database and stores a member with an expiry
		// far in the future.
		TestBundle.install(context, "01/02/2024 03:04:05");
		ContentBundle.open_content_database(context);
		UserDB.set_user_data(new UserData("1", "12/31/2099", "member@example.com", "secret", true, true));
	}

	@Test
	public void trafficLightIsRedForHighSeverityAndAStepGreenerForEachMilderSeverityOrAnUnlikelyOccurrence() {
		// { severity, occurrence, level }
		int[][] levels = { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 2, 1 }, { 0, 3, 1 }, { 1, 1, 1 }, { 1, 2, 2 }, { 2, 0, 2 }, { 3, 3, 2 } };
		// Severity 0 with occurrence 0 or 1 gives level 0, and occurrence 2 or 3 moves it one
		// level to 1. Severity 1 starts at 1 and occurrence 2 gives 2. Severity 2 gives 2 even at
		// occurrence 0, and (3,3) also stays at 2, so no pair goes past 2.
		for (int[] level : levels)
			assertEquals(Arrays.toString(level), level[2], ContentBundle.calculate_traffic_light_level(level[0], level[1]));
	}

	@Test
	public void letterRangesTakeNamesByTheirFirstLetterInAnyCaseWithBothEnds() {
		// Lower-case bounds "c" and "g" still return capitalised names, and both ends of the range
		// are included.
		assertEquals("[Coenzyme Q10, Ginkgo, Ginseng, Panax]", names(ContentBundle.browse_medicines_and_ingredients("c", "g")));
		assertEquals("[Dementia]", names(ContentBundle.browse_diseases_conditions("b", "d")));
		assertEquals("[]", names(ContentBundle.browse_diseases_conditions("y", "~")));
	}

	@Test
	public void resultsSortExactThenStartingMatchesFirstThenByRatingThenByName() {
		List<SearchResultDetails> brands = new ArrayList<>();
		// Unrated brands (-1, or an out-of-range 0) tie by rating and go by name.
		for (String brand : new String[] { "Basil by B:0", "Aspen by Z:-1", "Cardio by A:9", "Ginkgo Extra by Y:-1", "Ginkgo Gold by X:8", "Ginkgo by A:-1" })
			brands.add(SearchResultDetails.SearchResultDetailsForBrand(brand.split(":")[0], brands.size(), false, null, false, Integer.parseInt(brand.split(":")[1])));
		Collections.sort(brands, new SearchResultDetailsComparator("ginkgo", SortType.SORT_BY_TERM_MATCH_NMBER));
		// Brands with "Ginkgo" at the start of the text come first, and among them Gold (8) comes
		// before Extra (-1) by rating. Of the rest, Cardio (9) comes first, and Aspen (-1) and
		// Basil (0) tie as unrated, so they sort by name.
		assertEquals("Ginkgo by A, Ginkgo Gold by X, Ginkgo Extra by Y, Cardio by A, Aspen by Z, Basil by B", texts(brands));

		List<SearchResultDetails> uses = new ArrayList<>();
		for (String product : new String[] { "B:7", "C:3", "A:7", "D:1" })
			uses.add(SearchResultDetails.SearchResultDetailsForEffectiveness(product.split(":")[0], uses.size(), Integer.parseInt(product.split(":")[1]), "Dementia", ""));
		Collections.sort(uses, new SearchResultDetailsComparator("dementia", SortType.SORT_BY_TERM_MATCH_ALPHABETICAL));
		// With all four matching "Dementia", the order goes from the smallest rating up: D 1, C 3,
		// then A and B, tied at 7, by name.
		assertEquals("D, C, A, B", texts(uses));
	}

	@Test
	public void interactionsSortBySeverityThenDrugThenProduct() {
		InteractionContainer interactions = new InteractionContainer();
		for (String interaction : new String[] { "Warfarin:Ginkgo:2", "Aspirin:Ginkgo:2", "Warfarin:Coenzyme Q10:2", "Warfarin:St. John's Wort:0" }) {
			String[] parts = interaction.split(":");
			InteractionDetail detail = new InteractionDetail();
			detail.drugText = parts[0];
			detail.trafficLightLevel = Integer.parseInt(parts[2]);
			// The constructor takes the product before the drug, so parts[1] becomes productText
			// and parts[0] drugText.
			InteractionItem item = new InteractionItem(null, parts[1], parts[0]);
			item.addInteractionDetail(detail);
			interactions.addInteractionItem(item);
		}
		interactions.sortItemsBySeverity();
		String order = "";
		for (int i = 0; i < interactions.numInteractionRows(); i++)
			order += interactions.getInteractionItem(i).drugText + ">" + interactions.getInteractionItem(i).productText + " ";
		// Level 0 comes first, so lower levels sort ahead. The three level-2 rows go by drug
		// (Aspirin before Warfarin), then by product (Coenzyme Q10 before Ginkgo).
		assertEquals("Warfarin>St. John's Wort Aspirin>Ginkgo Warfarin>Coenzyme Q10 Warfarin>Ginkgo ", order);
	}

	@Test
	public void dateOfBirthIsANumericMonthAndDayInRange() {
		assertTrue(UserData.isValidDOBString("03/15"));
		// Month 13 is out of range, and "Mar" is not numeric.
		assertFalse(UserData.isValidDOBString("13/15"));
		assertFalse(UserData.isValidDOBString("Mar/15"));
	}

	@Test
	public void referencesAreTheNumberListsInParentheses() {
		// Only parenthesised number lists go, together with the space before them: "(12,3456)" and
		// "(7)" are removed, and "(two)" stays.
		assertEquals("Likely safe. Take 2 (two) daily.", ContentBundle.strip_references("Likely safe (12,3456). Take 2 (two) daily (7)."));
	}

	private static String names(Cursor c) {
		List<String> names = new ArrayList<>();
		// Reads the name from column 1 of each row, then closes the cursor.
		while (c.moveToNext())
			names.add(c.getString(1));
		c.close();
		return names.toString();
	}

	private static String texts(List<SearchResultDetails> results) {
		List<String> texts = new ArrayList<>();
		for (SearchResultDetails result : results)
			texts.add(result.text);
		return String.join(", ", texts);
	}
}
