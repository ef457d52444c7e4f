/*
 * Installs the sample bundle through TestBundle in each test and checks ContentBundle against it.
 * The tests cover file lookup and absolute paths after install, what removal leaves, and version
 * comparison with the server's bundle info. They also cover opening and closing the content
 * database and building the menu from the installed menu.xml.
 */
package trc.common.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trc.common.TestBundle;
import trc.common.network.ContentBundleDownloadRequestDelegate;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.SubMenu;

@RunWith(RobolectricTestRunner.class)
public class ContentBundleTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void installsTheZippedBundleAndReadsItsFiles() throws Exception {
		TestBundle.install(context, "01/02/2024 03:04:05");

		assertTrue(ContentBundle.validContentBundleExists());
		assertTrue(ContentBundle.content_bundle_file_exists("search.png"));
		assertFalse(ContentBundle.content_bundle_file_exists("none.png"));
		// Installed files are resolved under the app's files folder in trc_nd/bundle.
		assertEquals(new File(context.getFilesDir(), "trc_nd/bundle/Login.png").getAbsolutePath(), ContentBundle.get_content_bundle_absolute_path("Login.png"));
		try (InputStream in = ContentBundle.openContentBundleFile("menu.xml")) {
			// The installed menu.xml has to match the stub file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File("stubs/bundle/menu.xml").toPath()), in.readAllBytes());
		}
		// The downloaded zip is gone, because TestBundle.install calls cleanup_downloaded_bundle
		// after installing.
		assertFalse(new File(context.getFilesDir(), "trc_nd/bundle.zip").exists());

		// Removing the installed bundle also makes validContentBundleExists false, not only its
		// files.
		ContentBundle.cleanup_existing_bundle();
		assertFalse(ContentBundle.validContentBundleExists());
		assertFalse(ContentBundle.content_bundle_file_exists("menu.xml"));
	}

	@Test
	public void newerServerBundleAsksToDownloadAndTheSameIsAlreadyLatest() throws Exception {
		TestBundle.install(context, "01/02/2024 03:04:05");
		StringBuilder calls = new StringBuilder();
		// The proxy records each delegate method called, in order, and answers false to every one;
		// a false returned for a void method is ignored.
		ContentBundleDownloadRequestDelegate delegate = (ContentBundleDownloadRequestDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {ContentBundleDownloadRequestDelegate.class}, (proxy, method, args) -> {
					calls.append(method.getName()).append(' ');
					return false;
				});

		// The same version gives onContentBundleAlreadyLatestVersion. A server version one second
		// later gives onConfirmContentBundleDownload.
		ContentBundle.check_server_content_bundle(new ContentBundleInfo("01/02/2024 03:04:05", 100), delegate);
		ContentBundle.check_server_content_bundle(new ContentBundleInfo("01/02/2024 03:04:06", 100), delegate);

		assertEquals("onContentBundleAlreadyLatestVersion onConfirmContentBundleDownload ", calls.toString());
		// After the proxy answers false, no download is left in pendingRequest.
		assertNull(ContentBundle.pendingRequest);
	}

	@Test
	public void opensTheInstalledContentDatabaseAndFailsWithoutOne() throws Exception {
		TestBundle.install(context, "01/02/2024 03:04:05");
		assertTrue(ContentBundle.open_content_database(context));
		// count(*) returns one row even when no table is called "none", so moveToFirst shows only
		// that the database answers queries.
		Cursor cursor = ContentBundle.database.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = ?", new String[] {"none"});
		assertTrue(cursor.moveToFirst());
		cursor.close();
		ContentBundle.close_content_database();
		// Closing clears the static database field.
		assertNull(ContentBundle.database);

		ContentBundle.cleanup_existing_bundle();
		// With the bundle removed, opening fails and leaves the field null.
		assertFalse(ContentBundle.open_content_database(context));
		assertNull(ContentBundle.database);
	}

	@Test
	public void menuLoadsFromTheInstalledMenuXml() throws Exception {
		TestBundle.install(context, "01/02/2024 03:04:05");
		Menu.dumpMenu();
		Menu menu = Menu.sharedInstance();
		// Menu "1" is loaded after dumpMenu, so the tree comes from the bundle installed here.
		menu.loadMenu("1");

		assertTrue(menu.menuLoaded);
		List<Component> items = ((SubMenu) menu.mainMenu).children();
		// 13 top-level items: index 1 has search.png, and the last, index 12, has Login.png.
		assertEquals(13, items.size());
		assertEquals("search.png", items.get(1).imageFileName);
		assertEquals("Login.png", items.get(12).imageFileName);
		// The submenu at index 6 already holds its 7 items after loadMenu.
		assertEquals(7, ((SubMenu) items.get(6)).children().size());
		menu.loadSubMenuWithID("Newsletters");
		// The submenu at index 8 holds 4 items after loadSubMenuWithID("Newsletters").
		assertEquals(4, ((SubMenu) items.get(8)).children().size());
	}
}
