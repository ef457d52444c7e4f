/*
 * Loads key-to-text pairs from a strings XML file into a static map and answers lookups from it,
 * beside a few small text checks. initialize reads the installed bundle's copy of the file when it
 * exists and the asset copy otherwise, and swaps in the new map only after every entry has been
 * read. A failed load therefore leaves the earlier table, or none, in place. Lookups fall back to
 * the caller's alternate, or to the key itself, while the table is null or lacks the key.
 */
package trc.common.utility;

import android.content.Context;
import android.text.Html;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import trc.common.Publications;
import trc.common.database.ContentBundle;
import trc.common.debug.Debug;

/**
 * The app's texts, read from the strings file (<strings><string key="...">text</string></strings>):
 * the installed bundle's copy when it has one, else the copy in the assets.
 */
public class StringTable
{
	/**
	 * Null until the first successful initialize; isStringTableLoaded and every lookup test for
	 * that.
	 */
	private static HashMap<String, String> table = null;

	/**
	 * All lower case, because isNoiseWord lower-cases the term before looking it up here.
	 */
	private static final HashSet<String> noiseWords = new HashSet<String>(Arrays.asList(
		"a", "about", "after", "all", "also", "an", "and", "any", "are", "as", "at", "be", "been",
		"but", "by", "can", "do", "for", "from", "had", "has", "have", "he", "her", "his", "how",
		"if", "in", "into", "is", "it", "its", "no", "not", "of", "on", "or", "our", "she", "so",
		"that", "the", "their", "them", "then", "there", "these", "they", "this", "to", "was",
		"we", "were", "what", "when", "which", "who", "will", "with", "you", "your"));

	public static void initialize(Context context)
	{
		try
		{
			String fileName = Publications.currentTemporaryStringsFileName();
			InputStream in = ContentBundle.content_bundle_file_exists(fileName) ? ContentBundle.openContentBundleFile(fileName) : context.getAssets().open(fileName);
			// The whole document is parsed before the stream is closed, so the node list no longer
			// depends on the stream.
			NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("string");
			in.close();
			HashMap<String, String> newTable = new HashMap<String, String>();
			for(int i = 0; i < strings.getLength(); i++)
			{
				Element string = (Element) strings.item(i);
				// A key that appears twice keeps the text of its last element, since put replaces
				// the earlier value.
				newTable.put(string.getAttribute("key"), string.getTextContent());
			}
			// Assigned only once fully built, so a lookup never sees a half-filled map.
			table = newTable;
		}
		catch(Exception e)
		{
			// The exception is logged and swallowed; callers can learn of the failure through
			// isStringTableLoaded.
			Debug.log("SYSTEM", "Unable to read the string table: " + e.getLocalizedMessage());
		}
	}

	public static void reloadStringTable(Context context)
	{
		initialize(context);
	}

	public static boolean isStringTableLoaded()
	{
		return table != null;
	}

	/**
	 * A key the table lacks gives the key itself.
	 */
	public static String stringForKey(String key)
	{
		return stringForKeyOrAlternate(key, key);
	}

	public static String stringForKeyOrAlternate(String key, String alternate)
	{
		String value = (table != null) ? table.get(key) : null;
		// For example, a key the table lacks makes stringForKey("X") return "X".
		return (value != null) ? value : alternate;
	}

	/**
	 * A single character or a common word, alone, would match nearly everything.
	 */
	public static boolean isNoiseWord(String term)
	{
		String word = term.trim().toLowerCase();
		// For example, " The " trims and lowers to "the" and counts as noise, as does "q";
		// "ginkgo" does not.
		return word.length() == 1 || noiseWords.contains(word);
	}

	/**
	 * True for a real date written MM/DD/YY.
	 */
	public static boolean is_valid_mm_dd_yy_string(String date)
	{
		// The pattern comes first, so "1/2/24" and "01/02/2024" fail here even if the parser alone
		// would accept them.
		if(!date.matches("\\d\\d/\\d\\d/\\d\\d"))
			return false;
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
		// With lenient parsing off, "02/30/24" or "13/01/24" throws rather than rolling over into
		// a valid date.
		format.setLenient(false);
		try
		{
			format.parse(date);
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static String htmlToPlainText(String html)
	{
		// Html.fromHtml drops the tags and decodes entities; trim then removes the whitespace that
		// block elements leave at the ends.
		return Html.fromHtml(html).toString().trim();
	}
}
