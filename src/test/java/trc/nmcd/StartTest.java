package trc.nmcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.util.List;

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

import trc.common.IssueActivity;
import trc.common.LoginScreenActivity;
import trc.common.MainScreen;
import trc.common.MenuActivity;
import trc.common.R;
import trc.common.StartupProcess;
import trc.common.TestBundle;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.network.StandIn;
import trc.common.network.Updater;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Menu;

/**
 * The start as a person goes through it: Main, the EULA, the login screen and the main screen,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * TemporaryFolder gives each test its own accounts file, bundle, upload folder and QA tool
     * data, and deletes them after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private ActivityController<Main> main;
    /** The screen that Main started last. */
    private Intent fromMain;

    @Before
    public void setUp() throws Exception {
        java.nio.file.Path accounts = tmp.newFile("accounts.txt").toPath();
        // The second account's expiry date of 01/01/2020 is in the past, which
        // anExpiredAccountIsRefused relies on.
        Files.write(accounts, ("member@example.com right 2001 12/31/2099 1\n" +
            "lapsed@example.com right 2002 01/01/2020 0\n").getBytes());
        server = StandIn.start(accounts, TestBundle.build(tmp.newFolder("bundle")).toPath(),
            tmp.newFolder("uploads").toPath(), tmp.newFolder("qatool"));
        // The startup stage is static, so it is reset here; without the reset, Main could carry on
        // from the stage an earlier test left.
        StartupProcess.setStartupProcessStage(StartupProcess.StartupProcessStages.UNINITIALIZED_STARTING_STATE);
    }

    @After
    public void tearDown() {
        // Static state is cleared after each test: the updater is stopped, the cached menu
        // dropped, the content database closed and the server stopped.
        Updater.stopUpdating();
        Menu.dumpMenu();
        ContentBundle.close_content_database();
        server.stop(0);
    }

    @Test
    public void firstStartShowsTheEulaAndAcceptingItShowsTheLoginScreen() throws Exception {
        main = Robolectric.buildActivity(Main.class).setup();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        // Main starts nothing until the EULA is accepted.
        assertNull(shadowOf(main.get()).peekNextStartedActivity());

        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started(main.get());
        assertEquals(LoginScreenActivity.class.getName(), next.getComponent().getClassName());
        // The extra is checked as the string "false", not as a boolean.
        assertEquals("false", next.getStringExtra("start_login_automatically"));
    }

    @Test
    public void signingInDownloadsTheBundleAndShowsTheMainMenu() throws Exception {
        LoginScreenActivity login = loginScreen();

        signIn(login, "", "right");
        // An empty email shows the string table's invalid-email message, while a wrong password
        // shows a fixed sentence. Each alert is dismissed before the next attempt.
        assertEquals(StringTable.stringForKey("LoginFailureMsgInvalidEmail"), shownAlert());
        signIn(login, "member@example.com", "wrong");
        assertEquals("The email address or password is incorrect.", shownAlert());

        signIn(login, "member@example.com", "right");
        Screens.waitFor(login::isFinishing);
        List<String> menu = Screens.rows(mainScreenAfter(login).findViewById(android.R.id.list));
        // The rows go into the failure message so that a wrong menu can be seen.
        assertTrue(menu.toString(), menu.contains("Products and Medicines") && menu.contains("Browse"));
        assertTrue(UserDB.get_user_data().authenticated);
        assertTrue(ContentBundle.validContentBundleExists());
    }

    @Test
    public void browsingWithoutAnAccountDownloadsTheBundle() throws Exception {
        LoginScreenActivity login = loginScreen();
        // Browse skips the sign-in but still downloads the bundle, and the user data stays
        // unauthenticated.
        login.findViewById(R.id.LoginScreenButtonBrowse).performClick();
        Screens.waitFor(login::isFinishing);

        assertTrue(Screens.rows(mainScreenAfter(login).findViewById(android.R.id.list)).contains("Browse"));
        assertFalse(UserDB.get_user_data().authenticated);
    }

    @Test
    public void aFailedBrowseLeavesTheLoginButtonsUsable() throws Exception {
        LoginScreenActivity login = loginScreen();
        // Stopping the server first makes the browse download fail, and the login, forgot-password
        // and browse buttons must be enabled again after the alert.
        server.stop(0);
        login.findViewById(R.id.LoginScreenButtonBrowse).performClick();
        assertEquals(StringTable.stringForKey("FatalNotOnlineNoContent"), shownAlert());
        for (int button : new int[] {R.id.LoginScreenButtonLogin, R.id.LoginScreenButtonForgotPassword, R.id.LoginScreenButtonBrowse})
            assertTrue(login.findViewById(button).isEnabled());
    }

    @Test
    public void newContentIsAskedForOnceAndYesDownloadsItAtTheNextSignIn() throws Exception {
        acceptEula();
        // With an installed bundle dated 01/02/2024 03:04:05 and a saved signed-in member, Main's
        // automatic sign-in ends by asking about new content.
        TestBundle.install(app, "01/02/2024 03:04:05");
        UserDB.set_user_data(new UserData("2001", "12/31/2099", "member@example.com", "right", true, true));
        main = Robolectric.buildActivity(Main.class).setup();
        Screens.waitFor(() -> StringTable.stringForKey("AutomaticAuthNewContentMsg").equals(alertText()));
        // Answering No on the first start lets Main go on to the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, started(main.get())).setup().get();

        // Asking again from the main screen and answering Yes finishes it with result 4. Main then
        // starts the login screen with start_login_automatically set to "true", and that screen
        // finishes by itself with result 5.
        menu.onNewContentBundleAvailable();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(menu::isFinishing);
        assertEquals(4, shadowOf(menu).getResultCode());
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class, assertLoginScreenAfter(4, true)).setup().get();
        Screens.waitFor(login::isFinishing);
        assertEquals(5, shadowOf(login).getResultCode());
    }

    @Test
    public void aCrashOffersTheReportByMailAndReachesTheDefaultHandler() {
        // The recorder is installed before Main starts, and it must receive the same exception
        // after Main's crash handling runs. The earlier handler is put back in the finally block
        // so other tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] received = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> received[0] = e);
        try {
            main = Robolectric.buildActivity(Main.class).setup();
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            // The crash report starts a chooser from the application; the mail intent sits inside
            // it as EXTRA_INTENT, and its text begins with the exception's own string.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("java.lang.IllegalStateException: boom"));
            assertEquals(crash, received[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aReturningMemberSignsInOnlineAndOpensTheContentOffline() throws Exception {
        returningMember("member@example.com");
        assertEquals(MainScreen.class.getName(), startMain().getComponent().getClassName());

        // Closing the database and dropping the menu imitate a fresh process, and clearing the
        // active network leaves the device offline; Main still opens MainScreen from the installed
        // bundle.
        ContentBundle.close_content_database();
        Menu.dumpMenu();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(MainScreen.class.getName(), startMain().getComponent().getClassName());
    }

    @Test
    public void anExpiredAccountIsRefused() throws Exception {
        returningMember("lapsed@example.com");
        // The server refuses the lapsed account during the automatic sign-in. After OK, Main
        // starts the login screen and the saved user is no longer authenticated.
        main = Robolectric.buildActivity(Main.class).setup();
        Screens.waitFor(() -> StringTable.stringForKey("LoginFailureMsgAccountExpired").equals(alertText()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginScreenActivity.class.getName(), started(main.get()).getComponent().getClassName());
        assertFalse(UserDB.get_user_data().authenticated);
    }

    @Test
    public void loggingOutFromMyAccountGoesBackToTheLoginScreen() throws Exception {
        returningMember("member@example.com");
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, startMain()).setup().get();
        ListView list = menu.findViewById(android.R.id.list);
        // The log-out button appears inside one row of the list, so each row is built and the
        // button is clicked wherever it is found.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View logOut = list.getAdapter().getView(i, null, list).findViewById(R.id.MyAccountLogOutButton);
            if (logOut != null)
                logOut.performClick();
        }

        // Logging out finishes the main screen with result 3, after which Main starts the login
        // screen with start_login_automatically set to "false".
        assertEquals(3, shadowOf(menu).getResultCode());
        assertLoginScreenAfter(3, false);
        assertFalse(UserDB.get_user_data().authenticated);
    }

    @Test
    public void theScreenStackSavedOnLeavingIsRestoredOnTheNextStart() throws Exception {
        returningMember("member@example.com");
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, startMain()).setup().get();
        // The seventh child of this bundle's main menu is expected to be the Browse submenu, as
        // the caption check at the end confirms.
        Menu.sharedInstance().mainMenu.children().get(6).didSelectComponent(menu);
        Intent browse = shadowOf(menu).getNextStartedActivity();
        Robolectric.buildActivity(MenuActivity.class, browse).setup();
        // Opening MenuActivity saves the screen stack, which here begins with a SubMenu entry.
        assertTrue(UserDB.get_preserved_screen_stack_XML().startsWith("SubMenu^"));

        ContentBundle.close_content_database();
        Menu.dumpMenu();
        menu = Robolectric.buildActivity(MainScreen.class, startMain()).setup().get();
        // On the next start the main screen restores the stack at once by starting MenuActivity,
        // and the current menu component is Browse again.
        Intent restored = shadowOf(menu).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), restored.getComponent().getClassName());
        assertEquals("Browse", Menu.sharedInstance().currentComponent.caption);
    }

    @Test
    public void aSavedScreenThatIsGoneOrCannotOpenEndsTheRestoreWhereItIs() throws Exception {
        returningMember("member@example.com");
        // A saved stack is a list of type^caption entries joined by "|". A submenu caption that
        // does not exist ends the restore: nothing is started and the main menu stays current.
        UserDB.set_preserved_screen_stack_XML("SubMenu^Gone");
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, startMain()).setup().get();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(ActivityFactory.isRestoringPreservedScreenStack());
        assertTrue(Menu.sharedInstance().isCurrentComponentMainMenu());

        // Newsletters exists and its saved issue opens IssueActivity, so the whole stack is
        // restored.
        MenuActivity newsletters = restoreUnder("SubMenu^Newsletters|Issue^01/01/2020");
        Intent issue = shadowOf(newsletters).getNextStartedActivity();
        assertEquals(IssueActivity.class.getName(), issue.getComponent().getClassName());
        Robolectric.buildActivity(IssueActivity.class, issue).setup();

        // The Monograph entry does not open, so the restore stops at Browse, and Back from there
        // returns to the main menu.
        MenuActivity browse = restoreUnder("SubMenu^Browse|Monograph^Monograph");
        assertFalse(ActivityFactory.isRestoringPreservedScreenStack());
        browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Menu.sharedInstance().isCurrentComponentMainMenu());
    }

    /** Starts again with this screen stack saved, and opens the submenu screen that the restore starts. */
    private MenuActivity restoreUnder(String savedStack) {
        // Closing the database and dropping the menu make the next start read the saved stack from
        // scratch.
        ContentBundle.close_content_database();
        Menu.dumpMenu();
        UserDB.set_preserved_screen_stack_XML(savedStack);
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, startMain()).setup().get();
        return Robolectric.buildActivity(MenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** A member who signed in before, with the installed bundle as new as the server's. */
    private void returningMember(String email) throws Exception {
        acceptEula();
        TestBundle.install(app, "12/31/2098 00:00:00");
        // The id and expiry match the accounts file, and the email picks which of the two accounts
        // signs in.
        UserDB.set_user_data(new UserData("2001", "12/31/2099", email, "right", true, true));
    }

    private void acceptEula() {
        // Runs Main once so that the acceptance is stored, drains the login intent it starts,
        // finishes that Main, and resets the stage so the next Main starts from the beginning.
        Main first = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(first);
        first.finish();
        StartupProcess.setStartupProcessStage(StartupProcess.StartupProcessStages.UNINITIALIZED_STARTING_STATE);
    }

    /** Starts Main past the EULA and returns the screen it opens. */
    private Intent startMain() {
        // With the EULA already accepted, Main shows no dialog and starts its next screen on its
        // own.
        main = Robolectric.buildActivity(Main.class).setup();
        return started(main.get());
    }

    private LoginScreenActivity loginScreen() {
        main = Robolectric.buildActivity(Main.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(LoginScreenActivity.class, started(main.get())).setup().get();
    }

    /** Hands the screen's result to Main, as Android does, and opens the main screen Main starts. */
    private MainScreen mainScreenAfter(Activity screen) {
        // Main receives the result under fromMain, the intent it last started, as the request it
        // is answering.
        assertEquals(5, shadowOf(screen).getResultCode());
        shadowOf(main.get()).receiveResult(fromMain, 5, null);
        main.pause().resume();
        return Robolectric.buildActivity(MainScreen.class, started(main.get())).setup().get();
    }

    private Intent assertLoginScreenAfter(int resultCode, boolean automatic) {
        shadowOf(main.get()).receiveResult(fromMain, resultCode, null);
        main.pause().resume();
        Intent next = started(main.get());
        assertEquals(LoginScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(automatic), next.getStringExtra("start_login_automatically"));
        return next;
    }

    /**
     * Fills in both fields and clicks Login without waiting; callers wait for the alert or for the
     * screen to finish.
     */
    private static void signIn(LoginScreenActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.LoginScreenEditTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.LoginScreenEditTextPassword)).setText(password);
        ((Button) login.findViewById(R.id.LoginScreenButtonLogin)).performClick();
    }

    /** Waits for the alert that the sign-in shows, returns its text and closes it. */
    private static String shownAlert() {
        Screens.waitFor(() -> alertText() != null);
        // The alert is dismissed after its text is read, so a later wait does not see the same
        // alert again.
        String text = alertText();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text;
    }

    private static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog shown while work runs, so it is skipped; only a showing
        // alert's message counts.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ?
            shadowOf(dialog).getMessage().toString() : null;
    }

    /** Waits until the activity starts another one, and returns its intent. */
    private Intent started(Activity activity) {
        // The intent is kept in fromMain so that later results can be passed back under it.
        fromMain = Screens.started(activity);
        return fromMain;
    }
}
