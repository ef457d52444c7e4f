package trc.common.database;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import trc.common.Publications;
import trc.common.debug.Debug;
import trc.common.network.ContentBundleDownloadRequest;
import trc.common.network.ContentBundleDownloadRequestDelegate;
import trc.common.publication.ArticleReference;
import trc.common.publication.DetailDocumentSectionReference;
import trc.common.publication.QuizQuestion;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Search;
import trc.common.xmlmenusystem.SearchResults;

/**
 * The installed content bundle: its files on disk and the content database NatDat.db.
 */
public class ContentBundle {

	// ---- The bundle on disk and the content database ----

	public static String applicationFilesDirectory;
	public static String externalStorageFilesDirectory;
	/**
	 * The download in progress, replaced by each new request.
	 */
	public static ContentBundleDownloadRequest pendingRequest;

	/**
	 * The open content database, null while closed; the queries below read through it.
	 */
	static SQLiteDatabase database;

	/**
	 * Held only in memory, so it is lost when the process ends.
	 */
	private static ContentBundleInfo savedServerBundleInfo;

	public static void save_server_content_bundle_info(ContentBundleInfo info) {
		savedServerBundleInfo = info;
	}

	public static ContentBundleInfo get_saved_served_content_bundle_info() {
		return savedServerBundleInfo;
	}

	/**
	 * A newer bundle replaces an installed one only once the delegate confirms; with none
	 * installed the delegate proceeds with its download at once.
	 */
	public static void check_server_content_bundle(ContentBundleInfo info, ContentBundleDownloadRequestDelegate delegate) {
		if (!UserDB.is_newer_content_bundle(info)) {
			delegate.onContentBundleAlreadyLatestVersion();
		} else if (validContentBundleExists()) {
			delegate.onConfirmContentBundleDownload();
		} else {
			delegate.proceedWithContentBundleDownload();
		}
	}

	public static boolean validContentBundleExists() {
		return UserDB.get_content_bundle_info().validBundleExists;
	}

	private static File bundleFolder(boolean onSDCard) {
		// The path is built by plain concatenation, so either the directory string must end with a
		// separator or the folder name must start with one.
		return new File((onSDCard ? externalStorageFilesDirectory : applicationFilesDirectory) + Publications.currentContentBundleFolder());
	}

	private static File bundleFile(String name) {
		// The location is read from the stored bundle info on every call, so files follow the most
		// recent install.
		return new File(bundleFolder(UserDB.get_content_bundle_info().bundleInstalledOnSDCard), name);
	}

	/**
	 * Unzips bundle.zip into the bundle folder beside it; the zip's entries are the bundle's files.
	 */
	public static boolean install_downloaded_bundle(boolean onSDCard) {
		String root = onSDCard ? externalStorageFilesDirectory : applicationFilesDirectory;
		// A 64 KB buffer, reused for every entry.
		byte[] buffer = new byte[65536];
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(root + Publications.currentContentBundleDownloadFilePathName()))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				// Entry names are taken as paths inside the bundle folder.
				File file = new File(bundleFolder(onSDCard), entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates the parent folder for files whose directory has no entry of its own, or
				// whose directory entry comes after them.
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					// read() returns -1 at the end of the current entry, and getNextEntry then
					// moves to the next one.
					for (int n; (n = zip.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
			}
			// An IOException partway through leaves the files already written in place and returns
			// false.
			return true;
		} catch (IOException e) {
			Debug.log("SYSTEM", "Unable to install the downloaded content bundle: " + e.getLocalizedMessage());
			return false;
		}
	}

	public static void cleanup_downloaded_bundle() {
		// The download may sit under either root, so both paths are deleted. A missing file is
		// simply skipped.
		new File(applicationFilesDirectory + Publications.currentContentBundleDownloadFilePathName()).delete();
		new File(externalStorageFilesDirectory + Publications.currentContentBundleDownloadFilePathName()).delete();
	}

	/**
	 * Deletes the installed bundle from either storage and records that none is installed.
	 */
	public static void cleanup_existing_bundle() {
		// Both storages are cleared whichever one holds the bundle, and the record is invalidated
		// only after the files are gone.
		delete(bundleFolder(false));
		delete(bundleFolder(true));
		UserDB.invalidate_content_bundle();
	}

	private static void delete(File file) {
		// listFiles() returns null for a plain file or a missing path, which ends the recursion. A
		// folder is deleted only after its contents, because delete() fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	public static boolean content_bundle_file_exists(String name) {
		return bundleFile(name).exists();
	}

	public static boolean content_bundle_contains_file(String name) {
		return content_bundle_file_exists(name);
	}

	public static InputStream openContentBundleFile(String name) throws FileNotFoundException {
		return new FileInputStream(bundleFile(name));
	}

	public static String get_content_bundle_absolute_path(String name) {
		return bundleFile(name).getAbsolutePath();
	}

	/**
	 * Opens the bundle's NatDat.db read-only with the empty password of an unencrypted database.
	 */
	public static boolean open_content_database(Context context) {
		try {
			// The SQLCipher native libraries must be loaded before any database opens.
			SQLiteDatabase.loadLibs(context);
			database = SQLiteDatabase.openDatabase(get_content_bundle_absolute_path("NatDat.db"), "", null, SQLiteDatabase.OPEN_READONLY);
			return true;
		} catch (Exception e) {
			Debug.log("DB", "Unable to open the content database: " + e.getLocalizedMessage());
			return false;
		}
	}

	public static void close_content_database() {
		if (database != null) {
			database.close();
			// Set to null so that a second close does nothing.
			database = null;
		}
	}

	/**
	 * Stored text fields are plain UTF-8 in our bundle format, so this only decodes them.
	 */
	public static String decrypt_string_from_bytes(byte[] bytes, int length) {
		// Only the first length bytes are decoded.
		return new String(bytes, 0, length, StandardCharsets.UTF_8);
	}

	// ---- Natural-medicine searches, browse lists, monographs and checkers ----

	/**
	 * A text field of the content database (a BLOB, read through decrypt_string_from_bytes), "" when
	 * it is NULL.
	 */
	private static String text(Cursor c, int column) {
		byte[] blob = c.getBlob(column);
		return blob == null ? "" : decrypt_string_from_bytes(blob, blob.length);
	}

	/**
	 * Product or medicine search: natural medicines, then brands, whose names hold the term. An
	 * effectiveness search: the natural medicines rated for the conditions whose names hold it,
	 * best rating first. A term picked from the suggestions must match a whole name.
	 */
	public static void search_for_term(String term, boolean isSuggestedTerm, Search.SearchType searchType, ArrayList<SearchResultDetails> results) {
		// A suggested term must match the whole name, still ignoring ASCII case as LIKE does. A
		// typed term matches anywhere, so "gin" becomes "%gin%". Any % or _ in the term acts as a
		// wildcard.
		String[] name = { isSuggestedTerm ? term : "%" + term + "%" };
		SearchResultDetails.SearchResultDetailsComparator byName = new SearchResultDetails.SearchResultDetailsComparator(term, SearchResultDetails.SearchResultDetailsComparator.SortType.SORT_BY_TERM_MATCH_ALPHABETICAL);
		Cursor c;
		if (searchType == Search.SearchType.SEARCH_TYPE_EFFECTIVENESS) {
			c = database.rawQuery("SELECT p.Name, p.ProductID, m.RatingID, d.Name, m.EffectiveText FROM NDDiseaseEffectiveMap m JOIN NDDiseases d ON d.DiseaseID = m.DiseaseID JOIN Product p ON p.ProductID = m.ProductID WHERE d.Name LIKE ?", name);
			while (c.moveToNext())
				results.add(SearchResultDetails.SearchResultDetailsForEffectiveness(c.getString(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4)));
			c.close();
			Collections.sort(results, byName);
			return;
		}
		c = database.rawQuery("SELECT Name, ProductID FROM Product WHERE Name LIKE ?", name);
		while (c.moveToNext())
			results.add(SearchResultDetails.SearchResultDetailsForProduct(c.getString(0), c.getInt(1)));
		c.close();
		Collections.sort(results, byName);
		// Brands start at this index. Sorting only the sublist after it keeps natural medicines
		// ahead of brands.
		int products = results.size();
		c = database.rawQuery("SELECT Name, BrandID, USPVerified, CanadaNPN, CLTested, Rating FROM Brand WHERE Name LIKE ?", name);
		while (c.moveToNext())
			results.add(SearchResultDetails.SearchResultDetailsForBrand(c.getString(0), c.getInt(1), c.getInt(2) == 1, c.getString(3), c.getInt(4) == 1, c.getInt(5)));
		c.close();
		// subList is a view, so this sorts the brands in place inside results.
		Collections.sort(results.subList(products, results.size()), new SearchResultDetails.SearchResultDetailsComparator(term, SearchResultDetails.SearchResultDetailsComparator.SortType.SORT_BY_TERM_MATCH_NMBER));
	}

	/**
	 * Names holding the typed text: of natural medicines and brands, of conditions for an
	 * effectiveness search, and as SuggestedInteractionTerms the checkers' items.
	 */
	public static ArrayList<Object> get_suggested_search_terms_for_search_string(SuggestedTermSearchAsyncTask task, String term, Search.SearchType searchType, boolean ignoreDrugs) {
		ArrayList<Object> terms = new ArrayList<Object>();
		// One parameter only; the default query binds it twice as ?1.
		String[] name = { "%" + term + "%" };
		Cursor c;
		switch (searchType) {
		case SEARCH_TYPE_INTERACTION:
		case SEARCH_TYPE_NUTRIENT_DEPLETION:
			c = search_for_interaction_items(term, searchType == Search.SearchType.SEARCH_TYPE_NUTRIENT_DEPLETION);
			while (c.moveToNext())
				if (!ignoreDrugs || c.getInt(2) != 8)
					terms.add(new SuggestedInteractionTerm(c.getString(1), c.getInt(0), c.getInt(2) == 8 ? SuggestedInteractionTerm.TERM_TYPE_DRUG : c.getInt(2) == 0 ? SuggestedInteractionTerm.TERM_TYPE_NATURAL_INGREDIENT : SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND));
			c.close();
			return terms;
		case SEARCH_TYPE_EFFECTIVENESS:
			c = database.rawQuery("SELECT Name FROM NDDiseases WHERE Name LIKE ? ORDER BY Name COLLATE NOCASE", name);
			break;
		default:
			// UNION merges names shared by a medicine and a brand, and a single sort orders the
			// combined list.
			c = database.rawQuery("SELECT Name FROM Product WHERE Name LIKE ?1 UNION SELECT Name FROM Brand WHERE Name LIKE ?1 ORDER BY Name COLLATE NOCASE", name);
			break;
		}
		while (c.moveToNext())
			terms.add(c.getString(0));
		c.close();
		return terms;
	}

	/**
	 * Product columns that settings 0 to 14 of SearchResults.AdvancedSearchSettings search.
	 */
	private static final String ADVANCED_PRODUCT_FIELDS = "AlternateName, BotanicalName, ProductUse, Safety, Effectiveness, ActiveIngredient, AdverseReaction, HerbInteraction, DrugInteraction, NutrientDepletion, FoodInteraction, LabInteraction, DiseaseInteraction, Dosage, Comments";

	/**
	 * Natural medicines, then brands, in which a chosen field holds the term (in any case), each
	 * kind by name. For brands the fields are comments (14), name (15), ingredients (16) and
	 * manufacturer, the part of the name after " by " (17).
	 */
	public static void advanced_search(String term, boolean[] settings, ArrayList<AdvancedResultDetails> results) {
		// The term is lowered once and each field as it is tested, which makes the match
		// case-insensitive.
		String t = term.toLowerCase();
		// One flag per product field, 0 to 14, reused for every row.
		boolean[] m = new boolean[15];
		Cursor c = database.rawQuery("SELECT ProductID, Name, " + ADVANCED_PRODUCT_FIELDS + " FROM Product", null);
		while (c.moveToNext()) {
			boolean any = false;
			for (int i = 0; i < m.length; i++)
				any |= m[i] = settings[i] && text(c, i + 2).toLowerCase().contains(t);
			if (any)
				results.add(new AdvancedResultDetails(c.getString(1), NatDatDB.Tables.TABLE_PRODUCT, c.getInt(0), m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[9], m[10], m[11], m[12], m[13], m[14], false, false, false));
		}
		c.close();
		AdvancedResultDetails.AdvancedSearchResultDetailsComparator byText = new AdvancedResultDetails.AdvancedSearchResultDetailsComparator();
		Collections.sort(results, byText);
		int products = results.size();
		c = database.rawQuery("SELECT BrandID, Name, Comments, Ingredients, Rating FROM Brand", null);
		while (c.moveToNext()) {
			// The text before " by " is the brand name shown and searched, and the text after it
			// is the manufacturer. For example, "A by B" gives "A" and "B". Text after a second "
			// by " is dropped.
			String[] name = c.getString(1).split(" by ");
			String maker = name.length > 1 ? name[1] : "";
			boolean comments = settings[14] && text(c, 2).toLowerCase().contains(t);
			boolean brand = settings[15] && name[0].toLowerCase().contains(t);
			boolean ingredients = settings[16] && text(c, 3).toLowerCase().contains(t);
			boolean manufacturer = settings[17] && maker.toLowerCase().contains(t);
			if (comments || brand || ingredients || manufacturer) {
				AdvancedResultDetails result = new AdvancedResultDetails(name[0], NatDatDB.Tables.TABLE_BRAND, c.getInt(0), false, false, false, false, false, false, false, false, false, false, false, false, false, comments, brand, ingredients, manufacturer);
				result.manufacturer = maker;
				result.nmberRating = c.getInt(4);
				results.add(result);
			}
		}
		c.close();
		Collections.sort(results.subList(products, results.size()), byText);
	}

	/**
	 * The name of an effectiveness rating, 1 (the best) and up.
	 */
	public static String effectiveness_description(int rating) {
		return newsletterValue("SELECT Rating FROM NDEffectiveRatings WHERE RatingID = ?", rating);
	}

	/**
	 * 0 (red) to 2 (green) from severity (0 high, 1 moderate, 2 mild, 3 insignificant) and
	 * occurrence (0 likely, 1 probable, 2 possible, 3 unlikely): a high severity is red, a moderate
	 * one yellow, each a level milder when the interaction is only possible or unlikely; mild and
	 * insignificant ones are green.
	 */
	public static int calculate_traffic_light_level(int severity, int occurrence) {
		// Worked values: severity 0 with occurrence 1 gives 0 (red). Severity 0 with occurrence 2
		// gives 1. Severity 1 with occurrence 3 gives 2. Severity 3 always gives 2, the cap.
		return Math.min(2, severity + (occurrence < 2 ? 0 : 1));
	}

	/**
	 * Rows (_id, Name, ...) of a browse list, by name, whose name's first letter, in lower case,
	 * lies between the two letters, both included; the filter adds conditions.
	 */
	private static Cursor browse(String select, String filter, String startLetter, String endLetter) {
		// Letters compare as text, so 'a' to 'f' takes names beginning a through f, and names that
		// begin with a digit or symbol fall outside every letter range. The select must have no
		// WHERE of its own, and the filter must start with " AND".
		return database.rawQuery(select + " WHERE lower(substr(Name, 1, 1)) BETWEEN ? AND ?" + filter + " ORDER BY Name COLLATE NOCASE", new String[] { startLetter, endLetter });
	}

	public static Cursor browse_medicines_and_ingredients(String startLetter, String endLetter) {
		return browse("SELECT ProductID AS _id, Name FROM Product", " AND AltModality = 0", startLetter, endLetter);
	}

	public static Cursor browse_alternative_treatment_modalities(String startLetter, String endLetter) {
		return browse("SELECT ProductID AS _id, Name FROM Product", " AND AltModality = 1", startLetter, endLetter);
	}

	public static Cursor browse_diseases_conditions(String startLetter, String endLetter) {
		return browse("SELECT DiseaseID AS _id, Name FROM NDDiseases", "", startLetter, endLetter);
	}

	/**
	 * Brands: all, or only the USP verified, the Canadian licensed (with an NPN or a DIN-HM) or
	 * the fixed herbal combinations.
	 */
	public static Cursor browse_commercial_products(boolean uspVerified, boolean canadianLicensed, boolean fixedHerbalCombinations, String startLetter, String endLetter) {
		// Only one filter applies, in this order of priority: USP verified, then Canadian
		// licensed, then fixed combinations.
		String filter = uspVerified ? " AND USPVerified = 1" : canadianLicensed ? " AND (CanadaNPN <> '' OR CanadaDINHM <> '')" : fixedHerbalCombinations ? " AND FixedCombination = 1" : "";
		return browse("SELECT BrandID AS _id, Name, CLTested AS isCLTested, USPVerified, Rating FROM Brand", filter, startLetter, endLetter);
	}

	public static MonographResultDetails get_product_monograph(int productID) {
		return new MonographResultDetails(productID, false, database);
	}

	public static MonographResultDetails get_brand_monograph(int brandID) {
		return new MonographResultDetails(brandID, true, database);
	}

	public static String get_product_name(int productID) {
		return newsletterValue("SELECT Name FROM Product WHERE ProductID = ?", productID);
	}

	/**
	 * The effectiveness, safety and adverse reactions of the brand's ingredients (natural
	 * medicines), by name, each where the ingredient has it.
	 */
	public static void get_brand_ingredient_information_details(int brandID, ArrayList<BrandIngredientInformation> effectiveness, ArrayList<BrandIngredientInformation> safety, ArrayList<BrandIngredientInformation> adverseReactions) {
		// One row per ingredient. Each of the three lists takes the row only where its own column
		// has text.
		Cursor c = database.rawQuery("SELECT p.ProductID, p.Name, p.Effectiveness, p.Safety, p.AdverseReaction FROM BrandIngredients b JOIN Product p ON p.ProductID = b.ProductID WHERE b.BrandID = ? ORDER BY p.Name COLLATE NOCASE", new String[] { Integer.toString(brandID) });
		while (c.moveToNext()) {
			addIngredientInformation(effectiveness, c, 2, BrandIngredientInformation.Type.EFFECTIVENESS);
			addIngredientInformation(safety, c, 3, BrandIngredientInformation.Type.SAFETY);
			addIngredientInformation(adverseReactions, c, 4, BrandIngredientInformation.Type.ADVERSE_REACTIONS);
		}
		c.close();
	}

	private static void addIngredientInformation(ArrayList<BrandIngredientInformation> list, Cursor c, int column, BrandIngredientInformation.Type type) {
		String value = text(c, column);
		// Both empty and NULL text (read as "") leave the ingredient out of this list.
		if (value.length() > 0)
			list.add(new BrandIngredientInformation(c.getInt(0), c.getString(1), value, type));
	}

	/**
	 * Brands holding the natural medicine search.primaryKey, only the Canadian licensed (with an
	 * NPN) or USP verified ones when the search asks, by name or, with orderByNMBER, rated ones
	 * first, best first.
	 */
	public static Cursor get_brands_containing_ingredient(SearchResults search) {
		String query = "SELECT BrandID AS _id, Name, USPVerified, CanadaNPN, CLTested, CanadaDINHM, Rating FROM Brand WHERE BrandID IN (SELECT BrandID FROM BrandIngredients WHERE ProductID = ?)";
		if (search.clTestedOnly)
			query += " AND CanadaNPN <> ''";
		if (search.uspVerifiedOnly)
			query += " AND USPVerified = 1";
		// "Rating NOT BETWEEN 1 AND 10" gives 0 for rated brands and 1 for the rest. Ratings 1 to
		// 10 therefore come first, highest first, then the unrated brands, with ties sorted by
		// name.
		query += search.orderByNMBER ? " ORDER BY Rating NOT BETWEEN 1 AND 10, Rating DESC, Name COLLATE NOCASE" : " ORDER BY Name COLLATE NOCASE";
		return database.rawQuery(query, new String[] { Integer.toString(search.primaryKey) });
	}

	/**
	 * Monograph text without its references, the lists of reference numbers in parentheses, e.g.
	 * "Safe (12,345)." gives "Safe.".
	 */
	public static String strip_references(String text) {
		// Removes an optional space plus digits in parentheses, separated by commas with optional
		// spaces. For example, "Used (3, 7) orally" becomes "Used orally". Parentheses that hold
		// words stay.
		return text.replaceAll(" ?\\(\\d+(, ?\\d+)*\\)", "");
	}

	/**
	 * Rows (_id, Name, DBTable) of the items whose names hold the term, by name: drugs (DBTable
	 * 8), natural medicines (0) and brands (6), or for nutrient depletion only the drugs that
	 * deplete a nutrient.
	 */
	public static Cursor search_for_interaction_items(String term, boolean isNutrientDepletion) {
		String[] name = { "%" + term + "%" };
		if (isNutrientDepletion)
			return database.rawQuery("SELECT DrugID AS _id, Name, 8 AS DBTable FROM NDInteractDrugs WHERE Name LIKE ? AND DrugID IN (SELECT DrugID FROM NDNutrientDepletionSearch) ORDER BY Name COLLATE NOCASE", name);
		// ?1 binds the single parameter in all three parts. UNION ALL keeps a name that is both a
		// drug and a medicine, and DBTable tells the two apart.
		return database.rawQuery("SELECT DrugID AS _id, Name, 8 AS DBTable FROM NDInteractDrugs WHERE Name LIKE ?1 UNION ALL SELECT ProductID, Name, 0 FROM Product WHERE Name LIKE ?1 UNION ALL SELECT BrandID, Name, 6 FROM Brand WHERE Name LIKE ?1 ORDER BY Name COLLATE NOCASE", name);
	}

	/**
	 * One row for each interaction of the natural medicines among the items, and of the
	 * ingredients of the brands among them, with the drugs among them (with any drug when there
	 * is none), the most severe first.
	 */
	public static void search_for_interaction_between_items(ArrayList<SuggestedInteractionTerm> items, InteractionContainer container) {
		ArrayList<String> drugs = new ArrayList<String>();
		String drugFilter = "";
		for (SuggestedInteractionTerm item : items)
			if (item.termType == SuggestedInteractionTerm.TERM_TYPE_DRUG) {
				drugs.add(Integer.toString(item.pid));
				// One placeholder per drug. For example, two drugs give " AND i.DrugID IN (?, ?)".
				drugFilter += drugFilter.isEmpty() ? " AND i.DrugID IN (?" : ", ?";
			}
		if (!drugFilter.isEmpty())
			drugFilter += ")";
		for (SuggestedInteractionTerm item : items) {
			if (item.termType == SuggestedInteractionTerm.TERM_TYPE_DRUG)
				continue;
			boolean isBrand = item.termType == SuggestedInteractionTerm.TERM_TYPE_NATURAL_BRAND;
			ArrayList<String> args = new ArrayList<String>(drugs);
			// The item's id goes first, matching the ? that comes before the drug placeholders.
			args.add(0, Integer.toString(item.pid));
			Cursor c = database.rawQuery("SELECT i.InteractionID, p.Name, d.Name, i.Severity, i.Occurrence, i.LevelOfEvidence, i.InteractionText FROM NDInteractSearch i JOIN Product p ON p.ProductID = i.ProductID JOIN NDInteractDrugs d ON d.DrugID = i.DrugID WHERE i.ProductID IN (" + (isBrand ? "SELECT ProductID FROM BrandIngredients WHERE BrandID = ?" : "?") + ")" + drugFilter, args.toArray(new String[0]));
			while (c.moveToNext()) {
				InteractionDetail detail = new InteractionDetail();
				detail.interactionID = c.getInt(0);
				detail.productText = c.getString(1);
				detail.drugText = c.getString(2);
				detail.brandText = isBrand ? item.term : null;
				detail.severity = c.getInt(3);
				detail.occurrence = c.getInt(4);
				detail.levelOfEvidence = c.getString(5).charAt(0);
				detail.setInteractionText(c.getString(6));
				detail.calculateTrafficLevel();
				// Each interaction is wrapped in a new row of its own before the container takes
				// it.
				InteractionItem row = new InteractionItem(detail.brandText, detail.productText, detail.drugText);
				row.addInteractionDetail(detail);
				container.addInteractionItem(row);
			}
			c.close();
		}
		// Sorted once, after every item has been added.
		container.sortItemsBySeverity();
	}

	/**
	 * The nutrients (natural medicines) that the items, drugs, deplete, item by item.
	 */
	public static void search_for_nutrient_depletion(ArrayList<SuggestedInteractionTerm> items, ArrayList<NutrientDepletionDetail> results) {
		for (SuggestedInteractionTerm item : items) {
			// Runs once per item, so results are grouped by drug in item order, and by nutrient
			// name within each drug.
			Cursor c = database.rawQuery("SELECT p.Name, p.ProductID, d.Name, n.Rating, n.DepletionText FROM NDNutrientDepletionSearch n JOIN Product p ON p.ProductID = n.ProductID JOIN NDInteractDrugs d ON d.DrugID = n.DrugID WHERE n.DrugID = ? ORDER BY p.Name COLLATE NOCASE", new String[] { Integer.toString(item.pid) });
			while (c.moveToNext())
				results.add(new NutrientDepletionDetail(c.getString(0), c.getInt(1), c.getString(2), c.getInt(3), c.getString(4)));
			c.close();
		}
	}

	// ---- Newsletter issues, articles, quizzes, detail documents and other content ----

	/**
	 * The first column of the first row a one-parameter query finds, or null when none matches.
	 */
	private static String newsletterValue(String sql, Object parameter) {
		Cursor c = database.rawQuery(sql, new String[] { String.valueOf(parameter) });
		// String.valueOf lets callers pass ints. Only the first row is read.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	/**
	 * issueDate is "yyyy-MM-dd 00:00:00", the form Newsletter.NewsletterDate holds.
	 */
	public static ArticleReference[] get_article_references_for_issue(String issueDate) {
		Cursor c = database.rawQuery("SELECT NewsLetterID, Section, Topic, ViewOrder FROM Newsletter WHERE NewsletterDate = ?", new String[] { issueDate });
		// The array is sized from getCount before reading, so each row fills one slot. Rows arrive
		// in the query's own order; ViewOrder is returned but not used for sorting.
		ArticleReference[] references = new ArticleReference[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			references[i] = new ArticleReference(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3));
		c.close();
		return references;
	}

	/**
	 * issueDate is "yy-MM-dd 00:00:00", the issue date with a two-digit year.
	 */
	public static boolean issue_exists(String issueDate) {
		// substr from the third character drops the first two of "yyyy-MM-dd 00:00:00", which
		// leaves the "yy-MM-dd 00:00:00" form.
		return newsletterValue("SELECT NewsLetterID FROM Newsletter WHERE substr(NewsletterDate, 3) = ?", issueDate) != null;
	}

	public static boolean article_exists(int newsLetterID) {
		return newsletterValue("SELECT NewsLetterID FROM Newsletter WHERE NewsLetterID = ?", newsLetterID) != null;
	}

	public static String html_content_for_article(int newsLetterID) {
		return newsletterValue("SELECT Content FROM Newsletter WHERE NewsLetterID = ?", newsLetterID);
	}

	public static String section_for_article(int newsLetterID) {
		return newsletterValue("SELECT Section FROM Newsletter WHERE NewsLetterID = ?", newsLetterID);
	}

	public static String topic_for_article(int newsLetterID) {
		return newsletterValue("SELECT Topic FROM Newsletter WHERE NewsLetterID = ?", newsLetterID);
	}

	public static boolean article_has_detail_document(int newsLetterID) {
		return newsletterValue("SELECT DetailID FROM Newsletter WHERE NewsLetterID = ?", newsLetterID) != null;
	}

	public static int detail_document_for_article(int newsLetterID) {
		// Integer.parseInt(null) throws NumberFormatException, so this needs an article that has a
		// DetailID; check with article_has_detail_document first.
		return Integer.parseInt(newsletterValue("SELECT DetailID FROM Newsletter WHERE NewsLetterID = ?", newsLetterID));
	}

	/**
	 * A detail document the bundle does not hold is read on the server.
	 */
	public static boolean is_detail_document_only_available_online(int detailID) {
		return !detail_document_exits(detailID);
	}

	/**
	 * The article's one quiz question, or null when the article has no quiz.
	 */
	public static QuizQuestion get_quiz_for_article(int newsLetterID) {
		Cursor c = database.rawQuery("SELECT QuizID, QuestionNo, Question, CorrectAnswer, AnswerA, AnswerB, AnswerC, AnswerD FROM Quiz WHERE NewsLetterID = ?", new String[] { Integer.toString(newsLetterID) });
		QuizQuestion question = null;
		if (c.moveToFirst()) {
			question = new QuizQuestion();
			question.newsLetterID = newsLetterID;
			question.quizID = c.getInt(0);
			question.questionNo = c.getInt(1);
			question.questionText = c.getString(2);
			// Only the first row is read, whatever its QuestionNo. Only the first character of
			// CorrectAnswer is kept.
			question.correctAnswer = c.getString(3).charAt(0);
			// Unused answers are NULL, after the used ones.
			for (int i = 0; i < 4 && !c.isNull(4 + i); i++)
				question.answerText[question.numAnswers++] = c.getString(4 + i);
		}
		c.close();
		return question;
	}

	public static int get_question_count_for_quiz(int quizID) {
		// COUNT(*) always returns one row, so this gives 0, not an exception, when no quiz
		// matches.
		return Integer.parseInt(newsletterValue("SELECT COUNT(*) FROM Quiz WHERE QuizID = ?", quizID));
	}

	public static String get_detail_document_title(int detailID) {
		return newsletterValue("SELECT Title FROM DetailDocument WHERE DetailID = ?", detailID);
	}

	public static boolean detail_document_exits(int detailID) {
		return get_detail_document_title(detailID) != null;
	}

	public static DetailDocumentSectionReference[] get_detail_document_sections_for_detail_doc_id(int detailID) {
		Cursor c = database.rawQuery("SELECT ViewOrder, SectionName, Content FROM DetailDocumentSection WHERE DetailID = ?", new String[] { Integer.toString(detailID) });
		DetailDocumentSectionReference[] sections = new DetailDocumentSectionReference[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
			sections[i] = new DetailDocumentSectionReference(c.getInt(0), c.getString(1), c.getString(2));
		c.close();
		return sections;
	}

	public static String title_for_offline_other_content(int otherContentID) {
		return newsletterValue("SELECT Title FROM OtherContent WHERE OtherContentID = ?", otherContentID);
	}

	public static String content_for_offline_other_content(int otherContentID) {
		return newsletterValue("SELECT Content FROM OtherContent WHERE OtherContentID = ?", otherContentID);
	}

	/**
	 * Up to 60 characters of the HTML's text on each side of the term's first appearance, or null
	 * when only the markup holds it.
	 */
	private static String snippet(String html, String term) {
		String text = StringTable.htmlToPlainText(html);
		int at = text.toLowerCase().indexOf(term.toLowerCase());
		if (at < 0)
			return null;
		// For example, a term of 5 characters at index 100 of a 500-character text gives
		// characters 40 to 165.
		return text.substring(Math.max(0, at - 60), Math.min(text.length(), at + term.length() + 60));
	}

	/**
	 * Articles, then detail documents and their sections, then other content that hold the term;
	 * options[0..2] choose which of them are searched. A cancelled search returns what it has.
	 */
	public static ArrayList<NewsletterSearchResult> newsletter_search_for_term(String term, boolean[] options, NewsletterSearchAsyncTask task) {
		ArrayList<NewsletterSearchResult> results = new ArrayList<NewsletterSearchResult>();
		// Two copies for the two LIKE placeholders. The single-parameter query below uses like[0].
		String[] like = new String[] { "%" + term + "%", "%" + term + "%" };
		Cursor c;
		if (options[0]) {
			c = database.rawQuery("SELECT NewsLetterID, Topic, Section, NewsletterDate, Content FROM Newsletter WHERE Topic LIKE ? OR Content LIKE ? ORDER BY NewsletterDate DESC, ViewOrder", like);
			while (c.moveToNext())
				results.add(new ArticleSearchResult(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), snippet(c.getString(4), term)));
			c.close();
		}
		// Cancellation is checked only between groups, so a query that has started runs to its
		// end.
		if (options[1] && !task.isCancelled()) {
			c = database.rawQuery("SELECT DetailID, Title FROM DetailDocument WHERE Title LIKE ?", new String[] { like[0] });
			while (c.moveToNext())
				results.add(new DetailDocumentSearchResult(c.getInt(0), c.getString(1), null));
			c.close();
			c = database.rawQuery("SELECT DetailID, SectionName, Content FROM DetailDocumentSection WHERE SectionName LIKE ? OR Content LIKE ? ORDER BY DetailID, ViewOrder", like);
			while (c.moveToNext())
				results.add(new DetailDocumentSearchResult(c.getInt(0), c.getString(1), c.getString(2), snippet(c.getString(2), term)));
			c.close();
		}
		if (options[2] && !task.isCancelled()) {
			c = database.rawQuery("SELECT OtherContentID, Title, Content FROM OtherContent WHERE Title LIKE ? OR Content LIKE ?", like);
			while (c.moveToNext())
				results.add(new OtherContentSearchResult(c.getInt(0), c.getString(1), c.getString(2), snippet(c.getString(2), term)));
			c.close();
		}
		return results;
	}
}
