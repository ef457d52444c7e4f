/*
 * Robolectric tests that drive the app's screens as a user would: tap a menu item, type into a
 * search field, click list rows, and check the rows each newly opened screen shows. The helpers
 * keep a stack of activity controllers. opened builds the activity that the top screen last
 * started and pushes it, and back pops the top one and resumes the one beneath. Each action idles
 * the main looper so that results posted there arrive before the asserts. Setup installs the
 * sample bundle, loads strings, sets the user, opens the content database and loads the menu, in
 * that order.
 */
package trc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import trc.nmcd.Screens;
import trc.common.database.ContentBundle;
import trc.common.database.MonographResultDetails;
import trc.common.database.MonographResultDetails.ProductFieldsNDC;
import trc.common.database.SearchResultDetails;
import trc.common.database.SearchResultsListViewAdapter;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.ConsumerEffectivenessMonograph;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Search.SearchType;

/**
 * The search, browse, monograph and checker screens, run from the main menu of the installed
 * sample bundle (stubs/) by a signed-in member with NMBER ratings.
 */
@RunWith(RobolectricTestRunner.class)
public class NaturalMedicineScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/** The open screens, the one the main menu's items are tapped on at the bottom. */
	private final ArrayList<ActivityController<? extends Activity>> screens = new ArrayList<>();

	@Before
	public void openTheMainMenu() throws Exception {
		// Installed first, so StringTable.initialize finds the bundle's strings file and uses it
		// in place of the asset copy.
		TestBundle.install(context, "01/02/2024 03:04:05");
		StringTable.initialize(context);
		UserDB.set_user_data(new UserData("1", "12/31/2099", "member@example.com", "secret", true, true));
		ContentBundle.open_content_database(context);
		Menu.dumpMenu();
		Menu.sharedInstance().loadMenu("1");
		// The screens' database work runs at once; its results arrive when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A bare Activity forms the bottom of the stack; menu items are selected against it, and
		// what it starts becomes the first opened screen.
		screens.add(Robolectric.buildActivity(Activity.class).setup());
	}

	@Test
	public void productSearchSuggestsListsMatchesAndOpensAMonograph() throws Exception {
		SearchActivity search = select("Products and Medicines");
		type(search, "gink");
		// Suggestions come back as the rows of suggestedTermsListView, once typing and idling have
		// run the lookup.
		assertEquals(Arrays.asList("Ginkgo", "Ginkgo Biloba Extract by Acme Herbs", "Ginkgo Gold by Nature Farms"), Screens.rows(search.findViewById(R.id.suggestedTermsListView)));
		type(search, "zzz");
		search.findViewById(R.id.searchButton).performClick();
		// A term that matches nothing still opens the results screen, which reports this in its
		// status label.
		assertEquals("No results found.", ((TextView) opened().findViewById(R.id.searchStatusLabel)).getText().toString());
		// Pops the empty results screen, so the search screen is the top one again for the next
		// search.
		back();
		type(search, "ginkgo");
		search.findViewById(R.id.searchButton).performClick();
		Activity found = opened();
		ListView results = found.findViewById(R.id.searchResultsListView);
		// Section headers take rows of their own, so row 1 is Ginkgo, the first entry under the
		// first header.
		assertEquals(Arrays.asList("Natural Medicines", "Ginkgo", "Commercial Products", "Ginkgo Gold / Nature Farms", "Ginkgo Biloba Extract / Acme Herbs"), Screens.rows(results));
		click(results, 1);
		assertEquals("Ginkgo", Screens.rows(opened().findViewById(R.id.monographListView)).get(0));

		// The list also takes no results, and shows results of other tables by their names.
		results.setAdapter(new SearchResultsListViewAdapter(SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE, new ArrayList<>(), found));
		// An empty result list yields no rows at all, not even a header.
		assertEquals(0, results.getCount());
		ArrayList<SearchResultDetails> conditions = new ArrayList<>(Arrays.asList(SearchResultDetails.SearchResultDetailsForDisease("Dementia", 1)));
		results.setAdapter(new SearchResultsListViewAdapter(SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE, conditions, found));
		assertEquals(Arrays.asList("Diseases and Conditions", "Dementia"), Screens.rows(results));
	}

	@Test
	public void effectivenessSearchListsProductsUnderTheirRatings() throws Exception {
		SearchActivity search = select("Effectiveness");
		type(search, "dem");
		ListView suggestions = search.findViewById(R.id.suggestedTermsListView);
		// Of the sample's conditions, only Dementia matches "dem".
		assertEquals(Arrays.asList("Dementia"), Screens.rows(suggestions));
		// Picking a suggestion opens the results at once, without pressing the search button.
		click(suggestions, 0);
		assertEquals(Arrays.asList("Possibly Effective", "Ginkgo / Dementia / Ginkgo leaf extract seems to improve dementia symptoms a little.",
				"Insufficient Evidence", "Ginseng, Panax / Dementia / Panax ginseng has not been studied enough for dementia."), Screens.rows(opened().findViewById(R.id.searchResultsListView)));
	}

	@Test
	public void advancedSearchLooksInTheChosenFieldsOnly() throws Exception {
		AdvancedSearchActivity search = select("Advanced Search");
		ListView options = search.findViewById(R.id.productFieldsListView);
		// Field rows start at row 2, after row 0 and the Deselect all row, so 2 + 7 is the eighth
		// field.
		click(options, 1); // Deselect all
		click(options, 2 + 7); // Interactions with herbs and supplements
		click(options, 2 + 17); // Manufacturers
		type(search, "herbs");
		search.findViewById(R.id.searchButton).performClick();
		// Each result names the field it matched in; with every other field deselected, the Acme
		// Herbs products match only through their manufacturer.
		assertEquals(Arrays.asList("Ginkgo / Interactions with Herbs and Supplements", "Cardio Blend / Acme Herbs / Manufacturers",
				"Ginkgo Biloba Extract / Acme Herbs / Manufacturers"), Screens.rows(opened().findViewById(R.id.searchResultsListView)));
	}

	@Test
	public void eachBrowseListShowsTheNamesInItsLetterRange() throws Exception {
		// Each entry holds a menu caption, the rows shown on opening, and the rows after choosing
		// the third letter range; products read as name / maker.
		String[][] lists = {
				{ "Medicines and Ingredients", "[Coenzyme Q10]", "[Ginkgo, Ginseng, Panax]" },
				{ "Commercial Products", "[Cardio Blend / Acme Herbs]", "[Ginkgo Biloba Extract / Acme Herbs, Ginkgo Gold / Nature Farms]" },
				{ "USP Verified Products", "[]", "[Ginkgo Gold / Nature Farms]" },
				{ "Canadian Licensed Products", "[Cardio Blend / Acme Herbs]", "[Ginkgo Gold / Nature Farms]" },
				{ "Fixed Herbal Combinations", "[Cardio Blend / Acme Herbs]", "[]" },
				{ "Alternative Treatment Modalities", "[Acupuncture]", "[]" },
				{ "Diseases and Conditions", "[Anxiety]", "[Heart failure]" } };
		for (String[] list : lists) {
			Activity browse = select(list[0]);
			ListView names = browse.findViewById(R.id.searchResultsListView);
			// The caption serves as the assert message, so a failure names the list that broke.
			assertEquals(list[0], list[1], Screens.rows(names).toString());
			((Spinner) browse.findViewById(R.id.BrowseBar)).setSelection(2); // g to i
			// Choosing a range reloads the list, and idling lets that reload finish before the
			// rows are read.
			idle();
			assertEquals(list[0], list[2], Screens.rows(names).toString());
			// Returns to the base screen, so the next select taps from the menu again.
			back();
		}
	}

	@Test
	public void productMonographOpensItsSectionsAndTheBrandsHoldingIt() throws Exception {
		// Row 1 of the ginkgo results is the Ginkgo monograph, the first entry under the Natural
		// Medicines header.
		ListView monograph = search("Products and Medicines", "ginkgo", 1).findViewById(R.id.monographListView);
		List<String> sections = Screens.rows(monograph);
		// Rows are found by their string-table captions, so the test follows the strings file
		// rather than fixed positions.
		click(monograph, sections.indexOf(StringTable.stringForKey("ProductFieldSafety")));
		Activity safety = opened();
		assertEquals("Safety", ((TextView) safety.findViewById(R.id.monographDetailLabel)).getText().toString());
		// Section text is loaded into the WebView as HTML, and the shadow keeps the last data
		// passed in.
		assertTrue(shadowOf((WebView) safety.findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data.contains("<b>LIKELY SAFE</b> when"));
		back();
		click(monograph, sections.indexOf(StringTable.stringForKey("ViewBrandsContainingProduct")));
		ListView counts = opened().findViewById(R.id.listView);
		assertEquals(Arrays.asList("Commercial products (3)", "Canadian licensed products (1)", "USP verified products (1)"), Screens.rows(counts));
		click(counts, 0);
		assertEquals(Arrays.asList("Ginkgo Gold / Nature Farms", "Cardio Blend / Acme Herbs", "Ginkgo Biloba Extract / Acme Herbs"), Screens.rows(opened().findViewById(R.id.searchResultsListView)));
	}

	@Test
	public void brandMonographShowsItsRatingsAndItsIngredientsEffectivenessSafetyAndAdverseEffects() throws Exception {
		// Row 1 of the cardio results is the Cardio Blend brand, whose screen shows listView
		// rather than monographListView.
		ListView details = search("Products and Medicines", "cardio", 1).findViewById(R.id.listView);
		List<String> rows = Screens.rows(details);
		// The rows are joined with newlines; the NMBER row's two leading spaces are removed so the
		// block compares line by line.
		assertEquals("""
				Product Ratings
				NMBER Rating
				Licensed by Health Canada / DINMH (02240000)
				Effectiveness
				Effectiveness of the ingredients in Cardio Blend by Acme Herbs. The product itself has not been rated.
				Coenzyme Q10
				Ginkgo
				Safety
				Safety of the ingredients in Cardio Blend by Acme Herbs. The product itself has not been rated.
				Coenzyme Q10
				Ginkgo
				Adverse Effects
				Adverse effects of the ingredients in Cardio Blend by Acme Herbs. The product itself has not been rated.
				Coenzyme Q10
				Ginkgo
				Interactions with Drugs
				Drug interactions of the ingredients in Cardio Blend by Acme Herbs.
				Warfarin interacts with Ginkgo / Found in the product Cardio Blend by Acme Herbs / Moderate / Moderate interaction. Be cautious with this combination.
				Aspirin interacts with Ginkgo / Found in the product Cardio Blend by Acme Herbs / Minor / Minor interaction. Be watchful with this combination.
				Warfarin interacts with Coenzyme Q10 / Found in the product Cardio Blend by Acme Herbs / Minor / Minor interaction. Be watchful with this combination.""",
				String.join("\n", rows).replace("  NMBER", "NMBER"));
		// An ingredient row opens that ingredient's own text.
		click(details, rows.indexOf("Coenzyme Q10"));
		assertTrue(shadowOf((WebView) opened().findViewById(R.id.WebView)).getLastLoadDataWithBaseURL().data.contains("Heart failure."));
	}

	@Test
	public void interactionCheckerListsTheAddedItemsInteractionsMostSevereFirst() throws Exception {
		Activity checker = select("Interaction Checker");
		// Each term is added through its own search screen, which is pushed and then popped by
		// add.
		for (String term : new String[] { "warf", "john", "cardio" })
			add(checker, term);
		checker.findViewById(R.id.doneButton).performClick();
		ListView interactions = opened().findViewById(R.id.searchResultsListView);
		// Sorted from Major to Moderate to Minor; an interaction found through a product names
		// that product.
		assertEquals(Arrays.asList("Warfarin interacts with St. John's Wort / Major / Major interaction. Do not take this combination.",
				"Warfarin interacts with Ginkgo / Found in the product Cardio Blend by Acme Herbs / Moderate / Moderate interaction. Be cautious with this combination.",
				"Warfarin interacts with Coenzyme Q10 / Found in the product Cardio Blend by Acme Herbs / Minor / Minor interaction. Be watchful with this combination."), Screens.rows(interactions));
		click(interactions, 0);
		// Tapping a row expands it in place, appending severity, occurrence, evidence and the
		// description.
		assertTrue(Screens.rows(interactions).get(0).endsWith("Severity: High  Occurrence: Likely  Level Of Evidence: A / St. John's wort lowers the effect of warfarin."));
	}

	@Test
	public void nutrientDepletionCheckerListsWhatTheAddedDrugDepletes() throws Exception {
		Activity checker = select("Nutrient Depletion Checker");
		add(checker, "ator");
		checker.findViewById(R.id.doneButton).performClick();
		ListView depletions = opened().findViewById(R.id.searchResultsListView);
		assertEquals(Arrays.asList("Atorvastatin >> Coenzyme Q10 / Moderate / The depletion may matter for some people."), Screens.rows(depletions));
		click(depletions, 0);
		assertTrue(Screens.rows(depletions).get(0).endsWith(" / Atorvastatin can lower coenzyme Q10 levels.\nA supplement may help."));
		back();
		// The search screen opened for the checker itself suggests its terms and adds the one picked.
		checker.startActivity(new Intent(checker, SearchActivity.class));
		SearchActivity search = opened();
		type(search, "ator");
		click(search.findViewById(R.id.suggestedTermsListView), 0);
		// From the checker's own search, a pick finishes the screen instead of opening results.
		assertTrue(search.isFinishing());
	}

	@Test
	public void consumerEffectivenessScreenListsEachRatedUse() throws Exception {
		// The screen reads the consumer edition's (NDC) effectiveness fields, the last seven.
		MonographResultDetails ginkgo = ContentBundle.get_product_monograph(1);
		// Blanks every field from ProductFieldEffective to the end, so only the one set below can
		// produce a row.
		for (int i = ProductFieldsNDC.ProductFieldEffective.toInt(); i < MonographResultDetails.NUM_PRODUCT_FIELDS; i++)
			ginkgo.monographFields[i] = "";
		ginkgo.monographFields[ProductFieldsNDC.ProductFieldPossiblyEffective.toInt()] = "<b>Dementia</b>. It seems to help a little.";
		// Selecting the component on the top screen starts the monograph screen, which opened then
		// builds.
		new ConsumerEffectivenessMonograph(ginkgo, "Effectiveness").didSelectComponent(top());
		// Rows are the rating header, then the bold use name and the rest of the text, joined by "
		// / ".
		assertEquals(Arrays.asList("Possibly Effective", "Dementia / It seems to help a little."), Screens.rows(opened().findViewById(R.id.monographListView)));
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	private static void idle() {
		// Runs everything queued on the main looper, including results the database tasks post
		// back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the item of the main menu, or of its Browse menu, with this caption.
	 */
	private <T extends Activity> T select(String caption) throws Exception {
		// A copy, so appending the Browse items leaves the menu's own child list unchanged.
		List<Component> items = new ArrayList<>(Menu.sharedInstance().mainMenu.children());
		// Item 6 is taken as the Browse menu; its children join the search so that browse captions
		// resolve too.
		items.addAll(items.get(6).children());
		for (Component item : items)
			if (caption.equals(item.caption))
				item.didSelectComponent(top());
		return opened();
	}

	/**
	 * The screen that the top one started, opened over it and done loading.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T opened() throws Exception {
		// Takes the top screen's next started intent off the shadow's queue, so each start is
		// opened only once.
		Intent intent = shadowOf(top()).getNextStartedActivity();
		// The old top is paused, as Android would pause it when a screen opens over it.
		screens.get(screens.size() - 1).pause();
		// The intent is passed to the builder so its extras reach the new screen; setup takes it
		// through create, start and resume.
		screens.add(Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		idle();
		return (T) top();
	}

	/**
	 * Presses back on the top screen, unless it has closed itself, and returns to the one below.
	 */
	private void back() {
		// A screen that has finished itself, such as the checker's search after a pick, gets no
		// back key.
		if (!top().isFinishing())
			top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screens.remove(screens.size() - 1);
		// Resumed as it would be when the screen above it closes, then idled so any reload
		// finishes.
		screens.get(screens.size() - 1).resume();
		idle();
	}

	private static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.searchText)).setText(text);
		idle();
	}

	private static void click(ListView list, int row) {
		// Uses the adapter's own id for the row, so the listener receives the same id a real tap
		// would give.
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		idle();
	}

	/**
	 * Searches from the main menu item for the term and opens the result in this row.
	 */
	private <T extends Activity> T search(String caption, String term, int row) throws Exception {
		type(select(caption), term);
		top().findViewById(R.id.searchButton).performClick();
		// Clicks this row of the results, where header rows count in the index.
		click(opened().findViewById(R.id.searchResultsListView), row);
		return opened();
	}

	/**
	 * Adds to the checker the first item its search suggests for the term.
	 */
	private void add(Activity checker, String term) throws Exception {
		// The add button starts a search screen over the checker.
		checker.findViewById(R.id.addButton).performClick();
		SearchActivity search = opened();
		type(search, term);
		click(search.findViewById(R.id.suggestedTermsListView), 0);
		// The pick has already finished the search screen, so back only pops it and resumes the
		// checker.
		back();
	}
}
