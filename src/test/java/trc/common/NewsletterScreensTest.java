/*
 * Taps through menu "1" of the sample bundle from a bare host activity, then builds each screen
 * from the intent the previous step started, so every screen runs with the extras the app itself
 * put in. Every test gets a freshly installed bundle, an open content database, a loaded string
 * table and a rebuilt menu. Upload tests start the StandIn HTTP server and store a member straight
 * into UserDB instead of signing in. They then read the files the server wrote into a temporary
 * folder. tearDown closes the database and stops whichever server the test last started.
 */
package trc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import trc.common.database.AdverseEvent;
import trc.common.database.AdverseEventProduct;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.network.Authentication;
import trc.common.network.Network;
import trc.common.network.NetworkConstants;
import trc.common.network.StandIn;
import trc.nmcd.Screens;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.NatMedWatch;
import trc.common.xmlmenusystem.URL;

/**
 * The newsletter screens, offline pages, web links and the adverse-event report, opened from the
 * sample bundle's menu the way a person taps through it.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterScreensTest {

	/**
	 * Gives each test new folders, removed afterwards; startServer takes its upload folder and the
	 * folder passed as the fourth argument to StandIn.start from here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Menu items are selected with this activity, so every intent they start is recorded on its
	 * shadow for open() and start() to read.
	 */
	private Activity host;
	/**
	 * Stays null unless a test calls startServer, which is why tearDown checks it before stopping
	 * it.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Installation also opens a fresh UserDB, so the database cannot be opened before this
		// step. A failed install throws and ends the test here.
		TestBundle.install(app, "01/02/2024 03:04:05");
		assertTrue(ContentBundle.open_content_database(app));
		StringTable.initialize(app);
		// Menu.sharedInstance() is static and outlives a single test, so it is dumped before menu
		// "1" is loaded from this test's bundle.
		Menu.dumpMenu();
		Menu.sharedInstance().loadMenu("1");
		// setup() takes the host through create, start and resume; nothing is shown in it, it only
		// has to exist to start screens from.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ContentBundle.close_content_database();
		if (server != null)
			server.stop(0);
	}

	/** The sample account (stubs/accounts.txt) as its sign-in records it, subscribed since 2020. */
	private static void signIn() {
		// The id 1001 is the member id that the quiz test looks up in UserDB, and the expiry lies
		// far in the future. infoText holds a start,end date pair.
		UserData member = new UserData("1001", "12/31/2099", "demo@example.com", "demo1234", true, true);
		member.infoText = "01/01/2020,12/31/2099";
		// Stored directly as the current user, with no network request, so the screens see a
		// signed-in member.
		UserDB.set_user_data(member);
	}

	/** Starts the stand-in server, which the app reaches through the QA-tool settings; returns its upload folder. */
	private File startServer() throws Exception {
		// StandIn writes every upload it receives as a file in this folder, which uploaded() reads
		// back.
		File uploads = tmp.newFolder();
		// The returned server is kept in the field so tearDown can stop it. A second call replaces
		// the field with the new server.
		server = StandIn.start(Paths.get("stubs/accounts.txt"), Paths.get("stubs/bundle"), uploads.toPath(), tmp.newFolder());
		// The ND edition reads no QA-tool key for the quiz URL: same path, stand-in host.
		Field quiz = NetworkConstants.class.getDeclaredField("networkQuizUploadURL");
		quiz.setAccessible(true);
		// The value is set on the instance Network.constants() returns, so later quiz uploads in
		// the same test go to the local server.
		quiz.set(Network.constants(), StandIn.base + "quiz.aspx?s=PRL");
		return uploads;
	}

	/**
	 * Joins the contents of every uploaded file in listFiles order, which is not fixed. The
	 * callers therefore match with contains or a DOTALL regex rather than relying on file order.
	 */
	private static String uploaded(File uploads) throws Exception {
		String kept = "";
		for (File f : uploads.listFiles())
			kept += new String(Files.readAllBytes(f.toPath()));
		return kept;
	}

	/** Taps the menu items with these captions in turn and starts the screen the last one opens. */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, String... captions) {
		// Each caption is searched among the children of the menu's current component. Selecting a
		// submenu moves that component, so "Newsletters" then "Current Issue" finds the second
		// item inside the first. A caption that is not found is skipped silently, and start() then
		// fails on the intent it reads.
		for (String caption : captions) {
			// Older recorded intents are dropped before each tap, so the intent start() pops is
			// the one started by the last tap.
			shadowOf(host).clearNextStartedActivities();
			for (Component item : Menu.sharedInstance().currentComponent.children())
				if (caption.equals(item.caption)) {
					item.didSelectComponent(host);
					break;
				}
		}
		return start(screen, host);
	}

	/** Starts the screen that the given one has just asked for. */
	private static <T extends Activity> ActivityController<T> start(Class<T> screen, Activity from) {
		// Robolectric removes the intent as it returns it, so a second call gives the next one or
		// null (the URL test relies on the null).
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Comparing class names gives a clear failure when a link or item opens the wrong screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the recorded intent so its extras reach the screen; setup() runs it through
		// resume, which is when it loads its page.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static String page(Activity screen, int webView) {
		// Returns the HTML the screen last passed to loadDataWithBaseURL, so after Next or
		// Previous it shows the newest article.
		return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives "" before any alert dialog exists, so waitFor can poll with startsWith. This is
		// always the latest dialog, which may be an earlier one still showing.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void back(Activity screen) {
		// Calls the screen's own onKeyDown directly, so its Back handling runs without going
		// through a window.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void click(Activity screen, int button) {
		// performClick runs the click listener at once on the test thread, so the next assertion
		// already sees the result.
		screen.findViewById(button).performClick();
	}

	@Test
	public void issueListsItsArticlesAndNextAndPreviousMoveBetweenThem() {
		IssueActivity issue = open(IssueActivity.class, "Newsletters", "Current Issue").get();
		ListView list = issue.findViewById(R.id.IssueListView);
		// Research: article 1; Safety: articles 2 and 3.
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 is the first row under the Research heading, i.e. article 1; row 0 is the heading
		// itself.
		list.performItemClick(null, 1, 0);
		ArticleActivity article = start(ArticleActivity.class, issue).get();
		assertTrue(page(article, R.id.ArticleWebView).contains("<h1>Research</h1>\n<p>Vitamin D helps"));

		// Next and Previous reload the same ArticleActivity, so page() reads the article they
		// moved to.
		click(article, R.id.NextButton);
		assertTrue(page(article, R.id.ArticleWebView).contains("Melatonin taken before bedtime"));
		click(article, R.id.PreviousButton);
		assertTrue(page(article, R.id.ArticleWebView).contains("Vitamin D helps"));
	}

	@Test
	public void quizIsAnsweredScoredKeptAndUploadedForAMember() throws Exception {
		// The server comes first, so the quiz URL points at it before the screen is opened.
		File uploads = startServer();
		signIn();
		IssueActivity issue = open(IssueActivity.class, "Newsletters", "Current Issue").get();
		((ListView) issue.findViewById(R.id.IssueListView)).performItemClick(null, 3, 0);
		// Row 3 is the first article under the Safety heading; its quiz has id 7, as the UserDB
		// check below shows.
		ArticleActivity article = start(ArticleActivity.class, issue).get();
		ListView answers = article.findViewById(R.id.QuizListView);
		// The first Next leaves the article text for the quiz; its first question has 3 answers.
		// The same ListView is refilled for each question.
		click(article, R.id.NextButton);
		assertEquals(3, answers.getAdapter().getCount());
		// Answer row 1 is chosen here and row 0 on the later question. Both are correct: the
		// results read 100% and UserDB stores 2 correct for member 1001 and quiz 7.
		answers.performItemClick(null, 1, 0);
		click(article, R.id.NextButton);
		click(article, R.id.NextButton);
		answers.performItemClick(null, 0, 0);
		click(article, R.id.NextButton);
		assertTrue(((TextView) article.findViewById(R.id.QuizPercentageCorrectTextView)).getText().toString().endsWith("100%"));
		// The score is already saved locally before Submit is pressed; the upload below clears
		// only the pending flag.
		assertEquals(2, UserDB.num_correct_questions_for_quiz("1001", 7));
		// Previous on the results shows the last question again, its answer ticked; Next goes back.
		click(article, R.id.PreviousButton);
		// The final question has 2 answers. Building row 0's view shows the chosen answer in blue,
		// read through the DynamicLengthTextCellWrapper kept in the view's tag.
		assertEquals(2, answers.getAdapter().getCount());
		View chosen = answers.getAdapter().getView(0, null, answers);
		assertEquals(Color.BLUE, ((DynamicLengthTextCellWrapper) chosen.getTag()).getTextView().getCurrentTextColor());
		click(article, R.id.NextButton);
		assertEquals(View.VISIBLE, article.findViewById(R.id.QuizPercentageCorrectTextView).getVisibility());

		click(article, R.id.SubmitQuizButton);
		// Taken right after the click, while the upload dialog is showing. The upload runs in the
		// background, and waitFor polls until the dialog closes.
		Dialog uploading = ShadowDialog.getLatestDialog();
		Screens.waitFor(() -> !uploading.isShowing());
		assertFalse(UserDB.user_has_pending_quiz_results_to_upload("1001"));
		// The multipart body carries CRLF-separated fields; the regex needs quizid 7 before score
		// 2 anywhere in the kept uploads.
		assertTrue(uploaded(uploads).matches("(?s).*name=\"quizid\"\r\n\r\n7\r\n.*name=\"score\"\r\n\r\n2\r\n.*"));
	}

	@Test
	public void detailDocumentListsItsSectionsAndASectionShowsItsText() {
		DetailDocumentActivity document = open(DetailDocumentActivity.class, "Newsletters", "Sample Detail Document").get();
		ListView sections = document.findViewById(R.id.DetailDocumentListView);
		assertEquals(2, sections.getAdapter().getCount());
		// Row 1 is the second of the 2 sections.
		sections.performItemClick(null, 1, 0);
		DetailDocumentSectionActivity section = start(DetailDocumentSectionActivity.class, document).get();
		assertTrue(page(section, R.id.DetailDocumentSectionWebView).contains("Adults need 600 to 800 IU"));
		// Checks that the **REPLACE** marker string was replaced before the section HTML was
		// loaded.
		assertFalse(page(section, R.id.DetailDocumentSectionWebView).contains("**REPLACE**"));
	}

	@Test
	public void otherItemShowsItsOfflinePage() {
		// "About" is a top-level item, so a single caption opens the screen.
		OtherContentActivity other = open(OtherContentActivity.class, "About").get();
		assertTrue(page(other, R.id.WebView).contains("<h2>About this app</h2>"));
	}

	@Test
	public void newsletterSearchListsMatchesOrSaysNoneAndOpensAResult() throws Exception {
		NewsletterSearchActivity search = open(NewsletterSearchActivity.class, "Newsletters", "Search Newsletters").get();
		EditText term = search.findViewById(R.id.searchText);
		term.setText("zebrafish");
		click(search, R.id.searchButton);
		// The results screen starts the search itself, and the status label becomes visible only
		// when it is done.
		NewsletterSearchResultsActivity none = start(NewsletterSearchResultsActivity.class, search).get();
		TextView status = none.findViewById(R.id.searchStatusLabel);
		Screens.waitFor(() -> status.getVisibility() == View.VISIBLE);
		assertEquals(StringTable.stringForKey("SearchResultsNoResults"), status.getText().toString());
		// Back leaves the results, so search is the screen in front for the next click.
		back(none);

		// Leaving while the search runs closes its dialog; coming back searches again.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Run with Runnable::run as the executor, so the search's background work happens right
		// away when the results screen starts it.
		click(search, R.id.searchButton);
		// Built step by step, not with setup(), so the screen is resumed without being made
		// visible, and the searching dialog can be captured just after.
		ActivityController<NewsletterSearchResultsActivity> running = Robolectric.buildActivity(NewsletterSearchResultsActivity.class, shadowOf(search).getNextStartedActivity()).create().start().postCreate(null).resume();
		Dialog searching = ShadowDialog.getLatestDialog();
		// Pausing and resuming stands for leaving and coming back; the dialog captured before is
		// closed after it.
		running.pause().resume();
		assertFalse(searching.isShowing());
		back(running.get());

		// Leaving the results before the search has begun ends it quietly.
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		// With an executor that drops every task, the search never starts. Pausing right away and
		// then running the main looper's queue covers leaving before it begins.
		click(search, R.id.searchButton);
		NewsletterSearchResultsActivity left = start(NewsletterSearchResultsActivity.class, search).pause().get();
		shadowOf(Looper.getMainLooper()).idle();
		back(left);
		// The default executor is restored, so the last search below runs in the background and is
		// waited for.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Row 4 unticks "Search Other Content", which also holds the term.
		((ListView) search.findViewById(R.id.selectedOptionsListView)).performItemClick(null, 4, 0);
		// Row 4 of the options list is Search Other Content; with it unticked, the 5 rows below
		// come only from articles and detail documents.
		term.setText("vitamin");
		click(search, R.id.searchButton);
		NewsletterSearchResultsActivity results = start(NewsletterSearchResultsActivity.class, search).get();
		ListView list = results.findViewById(R.id.searchResultsListView);
		// The list gets an adapter only when results arrive, which makes the adapter a signal that
		// the search has finished.
		Screens.waitFor(() -> list.getAdapter() != null);
		// Articles: article 1; detail documents: document 1 and its section Dosing.
		assertEquals(5, list.getAdapter().getCount());
		// Row 4, the last row under the detail-document heading, opens a DetailDocumentActivity.
		list.performItemClick(null, 4, 0);
		start(DetailDocumentActivity.class, results);
	}

	@Test
	public void urlItemShowsItsPageAndBundleLinksOpenInTheApp() {
		URLActivity url = open(URLActivity.class, "Website").get();
		// A URL item's address is loaded with loadUrl, not from HTML, so getLastLoadedUrl is
		// checked here.
		assertEquals("http://127.0.0.1/", shadowOf((WebView) url.findViewById(R.id.WebView)).getLastLoadedUrl());
		// A secure address is loaded as it is too.
		((URL) Menu.sharedInstance().currentComponent).identifier = "https://127.0.0.1/";
		// open() searches the current component's children, so after Back the menu has to be back
		// at the level that holds Website again.
		back(url);
		url = open(URLActivity.class, "Website").get();
		assertEquals("https://127.0.0.1/", shadowOf((WebView) url.findViewById(R.id.WebView)).getLastLoadedUrl());

		back(url);
		signIn();
		ArticleActivity article = open(ArticleActivity.class, "Newsletters", "Sample Article").get();
		WebView page = article.findViewById(R.id.ArticleWebView);
		// Finds each href in page order; the first three are expected to open a detail document,
		// an article and an issue.
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		Class<?>[] opens = { DetailDocumentActivity.class, ArticleActivity.class, IssueActivity.class };
		for (Class<?> screen : opens) {
			assertTrue(link.find());
			// True means the app handles the link itself rather than the WebView loading it, and
			// the screen it starts is checked next.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
			Intent next = shadowOf(article).getNextStartedActivity();
			assertEquals(screen.getName(), next.getComponent().getClassName());
		}
		// A link on the custom URL with Type=video is handled but starts no screen, as the null
		// below confirms.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Network.constants().NETWORK_CUSTOM_URL() + "link?Type=video&Identifier=1"));
		assertNull(shadowOf(article).getNextStartedActivity());
		// An issue code too short for a date loads as a link; a monograph ID may have parameters after it.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.sitefive.example/nd/Newsletter.aspx?pt=25&is=24"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.sitefive.example/nd/Monograph.aspx?mono_id=5&s=ND"));
	}

	@Test
	public void adverseEventIsFilledSavedAndUploadedAndAPendingOneGoesUpAtSignIn() throws Exception {
		File uploads = startServer();
		signIn();
		// The controller is kept, so the screen can be paused and resumed around the product
		// search.
		ActivityController<AdverseEventActivity> screen = open(AdverseEventActivity.class, "NatMedWatch");
		// The form's JavaScript bridge is the fragment held by the NatMedWatch component, which is
		// now the current component; its methods are called directly.
		AdverseEventFragment form = ((NatMedWatch) Menu.sharedInstance().currentComponent).fragment;
		// What the form's JavaScript calls as the person fills it in.
		form.setMale(true);
		form.agreeClicked();
		// Adding a product starts SearchActivity from the report screen. Pressing Done on the term
		// chooses Ginseng, and pausing and resuming the report screen stands for returning to it.
		form.addProduct();
		SearchActivity search = start(SearchActivity.class, screen.get()).get();
		EditText term = search.findViewById(R.id.searchText);
		term.setText("Ginseng");
		term.onEditorAction(EditorInfo.IME_ACTION_DONE);
		screen.pause().resume();
		assertTrue(page(screen.get(), R.id.AdverseEventWebView).contains("<h3>Ginseng</h3>"));
		// Month 13 and day 45 are out of range, so adding the product is refused with a start-date
		// message.
		form.setBeginDate("13/45/24");
		form.addProductComplete();
		assertEquals("Invalid start date for product.", dialogMessage());
		// The same from the thread that the page's script calls in on.
		form.setBeginDate("01/02/24");
		form.setEndDate("13/45/24");
		// Run on its own thread and joined. Then the main looper's queue is run, so a dialog the
		// form posts to the main thread is shown before it is read.
		Thread script = new Thread(form::addProductComplete);
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Invalid end date for product.", dialogMessage());
		// A null end date with a valid start is accepted, and the product label appears in the
		// reloaded page.
		form.setEndDate(null);
		form.setBeginDate("01/02/24");
		form.addProductComplete();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(screen.get(), R.id.AdverseEventWebView).contains("<label>Ginseng</label>"));

		click(screen.get(), R.id.SubmitEventButton);
		// The upload runs in the background, and its result arrives as an alert dialog.
		Screens.waitFor(() -> dialogMessage().startsWith("Successfully uploaded"));
		assertTrue(uploaded(uploads).matches("(?s).*<PatientGender>M</PatientGender>.*<ProductName>Ginseng</ProductName>.*"));

		// With the server gone the report is kept, and the next sign-in sends it.
		server.stop(0);
		// The server is stopped, so this submit fails and the report stays saved.
		click(screen.get(), R.id.SubmitEventButton);
		Screens.waitFor(() -> dialogMessage().startsWith("Unable to upload"));
		// A new server with a new upload folder, so the one file awaited below can only be the
		// pending report.
		File later = startServer();
		// The sign-in screen's start, without the screen.
		Network.perform_network_reachability_test(app);
		// No delegate is set, so sign-in reports to no screen and only its uploads are observed.
		Authentication.delegate = null;
		Authentication.start_login_process("demo@example.com", "demo1234");
		Screens.waitFor(() -> later.list().length == 1);
		// The sign-in ends too, so no request is left underway for the next test's start.
		Screens.waitFor(() -> !Authentication.isAuthenticationUnderway());
		assertTrue(uploaded(later).contains("<ProductName>Ginseng</ProductName>"));

		// A report by someone not signed in goes up too, with an empty member id.
		UserDB.log_out();
		// A blank report with one empty product; submitReport(null) sends it without a delegate,
		// and it becomes the second file.
		AdverseEvent unsigned = new AdverseEvent();
		unsigned.adverseEventProducts.add(new AdverseEventProduct());
		unsigned.submitReport(null);
		Screens.waitFor(() -> later.list().length == 2);
		assertTrue(uploaded(later).contains("<MemberUID></MemberUID>"));
	}
}
