/*
 * Tests StringTable in three ways: loading its text from the assets file, with fallbacks for
 * unknown keys; a copy in the installed bundle that takes over on reload; and the static helpers
 * for dates, noise words and stripping HTML. Both loading tests set the content files directory
 * and the user database before they load the table.
 */
package trc.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;

@RunWith(RobolectricTestRunner.class)
public class StringTableTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheAssetsFileAndFallsBackForMissingKeys() throws Exception {
		ContentBundle.applicationFilesDirectory = context.getFilesDir().getAbsolutePath();
		UserDB.initialize_user_database(context);
		StringTable.initialize(context);

		assertTrue(StringTable.isStringTableLoaded());
		assertEquals("Main Menu", StringTable.stringForKey("MainMenuTitle"));
		// The stored text is a format pattern, so formatting it with 7 gives "Commercial products
		// (7)".
		assertEquals("Commercial products (7)", String.format(StringTable.stringForKey("ProductFieldProductCount"), 7));
		// The key exists, so its stored "0" is returned and the alternate "1" is ignored.
		assertEquals("0", StringTable.stringForKeyOrAlternate("HTCIncredibleDisableZoom", "1"));
		// With no alternate given, an unknown key comes back as the key itself.
		assertEquals("NoSuchKey", StringTable.stringForKey("NoSuchKey"));
		assertEquals("", StringTable.stringForKeyOrAlternate("NoSuchKey", ""));

		// Every literal key the code reads is in the assets file.
		Matcher call = Pattern.compile("stringForKey(?:OrAlternate)?\\s*\\(\\s*\"([^\"]*)\"").matcher("");
		// Files.walk resolves src/main/java against the working directory, so the test must run
		// from the module root; only .java files are scanned.
		for (Path file : (Iterable<Path>) Files.walk(Paths.get("src/main/java")).filter(f -> f.toString().endsWith(".java"))::iterator) {
			// A single matcher is reset onto each file's text; group 1 is the literal first
			// argument of each stringForKey or stringForKeyOrAlternate call.
			call.reset(Files.readString(file));
			// The alternate is null here, so a missing key gives null and the failure message
			// names the file and the key.
			while (call.find())
				assertNotNull(file + ": " + call.group(1), StringTable.stringForKeyOrAlternate(call.group(1), null));
		}
	}

	@Test
	public void theInstalledBundleCopyTakesPrecedence() throws Exception {
		ContentBundle.applicationFilesDirectory = context.getFilesDir().getAbsolutePath();
		UserDB.initialize_user_database(context);
		File folder = new File(context.getFilesDir(), "trc_nd/bundle");
		folder.mkdirs();
		// The bundle copy goes under trc_nd/bundle in the files directory; its &amp; entity should
		// read back as a plain ampersand.
		Files.write(new File(folder, "temp_strings_nmcd.xml").toPath(),
				"<strings><string key=\"MainMenuTitle\">Bundle &amp; Menu</string></strings>".getBytes(StandardCharsets.UTF_8));

		// Reloading after writing the file is what makes the new copy visible; a table already
		// loaded by an earlier test would otherwise remain.
		StringTable.reloadStringTable(context);

		assertEquals("Bundle & Menu", StringTable.stringForKey("MainMenuTitle"));
		// WelcomeMessage is absent from this one-entry copy, and it reads back as its own key.
		assertEquals("WelcomeMessage", StringTable.stringForKey("WelcomeMessage"));
	}

	@Test
	public void datesAndNoiseWords() {
		// 2024 is a leap year, so 02/29/24 is valid; 2023 is not, so 02/29/23 is rejected. A month
		// of 13, single-digit fields and a four-digit year are rejected too.
		assertTrue(StringTable.is_valid_mm_dd_yy_string("02/29/24"));
		assertFalse(StringTable.is_valid_mm_dd_yy_string("02/29/23"));
		assertFalse(StringTable.is_valid_mm_dd_yy_string("13/01/24"));
		assertFalse(StringTable.is_valid_mm_dd_yy_string("1/5/24"));
		assertFalse(StringTable.is_valid_mm_dd_yy_string("01/05/2024"));
		assertFalse(StringTable.is_valid_mm_dd_yy_string("yesterday"));

		// The match ignores case and surrounding spaces, and a single letter counts as a noise
		// word. A phrase that merely contains one, such as "the heart", does not.
		assertTrue(StringTable.isNoiseWord("The"));
		assertTrue(StringTable.isNoiseWord(" and "));
		assertTrue(StringTable.isNoiseWord("x"));
		assertFalse(StringTable.isNoiseWord("ginkgo"));
		assertFalse(StringTable.isNoiseWord("the heart"));

		// The tags are dropped and their inner text is kept in order.
		assertEquals("Take with food.", StringTable.htmlToPlainText("<p>Take <b>with</b> food.</p>"));
	}
}
