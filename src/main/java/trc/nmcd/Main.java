/*
 * Launcher activity that drives app startup from the static StartupProcess stage. onResume()
 * either shows the screen the stage asks for or resets loaded content and, after the EULA, runs
 * initialize(). That starts InitializeTask with this activity as its delegate.
 * onInitializationComplete() then chooses between automatic login, opening content offline, or the
 * login screen. Child activities report back through result codes, which onActivityResult() turns
 * into a stage for the next onResume() to act on. onPause() cancels unfinished initialization and
 * resets the stage, so returning restarts it.
 */
package trc.nmcd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import trc.common.ActivityList;
import trc.common.Eula;
import trc.common.LoginActivity;
import trc.common.MainScreen;
import trc.common.OnEulaAgreedTo;
import trc.common.StartupProcess;
import trc.common.StartupProcess.StartupProcessStages;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.debug.TRCUncaughtExceptionHandler;
import trc.common.network.Authentication;
import trc.common.network.Network;
import trc.common.network.Updater;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Menu;

public class Main extends LoginActivity implements InitializeTaskDelegate, OnEulaAgreedTo {
    /**
     * Shared id that ties showDialog(), removeDialog() and onCreateDialog() to the same progress
     * dialog.
     */
    final private static int LOADING_DIALOG = 1234;

    /**
     * Non-null only while initialization is running: set in initialize(), cleared by the task's
     * onPostExecute() or by onPause().
     */
    public static InitializeTask initializeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.log("MAIN", "MAIN onCreate() -> StartupProcess.currentStage = " +
                StartupProcess.currentStage);

        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new TRCUncaughtExceptionHandler());
        setContentView(R.layout.main);

        // The string table is normally loaded by InitializeTask. The three screen branches of
        // onResume() skip that task, so once startup has passed the starting state, a missing
        // table is reloaded here.
        if (StringTable.isStringTableLoaded() == false &&
                StartupProcess.currentStage !=
                        StartupProcessStages.UNINITIALIZED_STARTING_STATE) {
            StringTable.reloadStringTable(this);
        }
    }

    @Override
    protected void onStart() {
        Debug.log("MAIN", "MAIN onStart() -> StartupProcess.currentStage = " +
                StartupProcess.currentStage);

        super.onStart();
    }

    @Override
    public void onPause() {
        Debug.log("MAIN", "MAIN onPause() -> StartupProcess.currentStage = " +
                StartupProcess.currentStage);

        // Cancel a running initialization and reset the startup stage.
        if (initializeTask != null) {
            Debug.log("MAIN",
                "Leaving the activity while initialization in progress, going to" +
                " reset to uninitialized.");

            // Cancelling alone could still let a finished task call back. Clearing the delegate
            // stops the callback into this paused activity, and the reset stage makes the next
            // onResume() take the default branch and initialize again.
            initializeTask.cancel(true);
            initializeTask.clearDelegate();
            initializeTask = null;
            StartupProcess.setStartupProcessStage(
                StartupProcessStages.UNINITIALIZED_STARTING_STATE);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Debug.log("MAIN", "MAIN onResume() -> StartupProcess.currentStage = " +
                StartupProcess.currentStage);

        super.onResume();


        // Continue with the screen requested by the current startup stage.
        switch (StartupProcess.currentStage) {
            case SHOW_LOGIN_SCREEN:
                Debug.log("MAIN", "StartupProcess.currentStage = SHOW_LOGIN_SCREEN");
                StartupProcess.setStartupProcessStage(StartupProcessStages
                    .RESTORING_PREVIOUS_SCREEN);
                showLoginScreen(false);
                break;

            case SHOW_LOGIN_SCREEN_AUTO_LOGIN:
                Debug.log("MAIN",
                    "StartupProcess.currentStage = SHOW_LOGIN_SCREEN_AUTO_LOGIN");
                StartupProcess.setStartupProcessStage(StartupProcessStages
                    .RESTORING_PREVIOUS_SCREEN);
                showLoginScreen(true);
                break;

            case SHOW_MAIN_SCREEN:
                Debug.log("MAIN", "StartupProcess.currentStage = SHOW_MAIN_SCREEN");
                StartupProcess.setStartupProcessStage(StartupProcessStages
                    .RESTORING_PREVIOUS_SCREEN);
                showMainScreen();
                break;
                
            default:
                // Any other stage: reset loaded content and start initializing.

                Debug.log("MAIN", "StartupProcess.currentStage = " +
                        StartupProcess.currentStage);
                Debug.log("MAIN",
                    "Dumping content database and menu if they are loaded, and" +
                    " initializing.");

                // Content, menu and open activities are torn down before initializing, so a
                // restart does not keep state from an earlier run.
                ContentBundle.close_content_database();
                Menu.dumpMenu();

                // The flag is set here and read by MainScreen.
                MainScreen.shouldRestoreScreenHierarchy = true;
                ActivityList.sharedInstance().closeAllActivities();

                // Otherwise the EULA is shown and onEulaAgreedTo() continues.
                if (Eula.show(this)) {
                    initialize();
                }

                break;
        }
    }

    @Override
    public void onEulaAgreedTo() {
        initialize();
    }

    private void initialize() {
        //Store the files directories for static access.
        ContentBundle.applicationFilesDirectory =
            getFilesDir().getAbsolutePath();

        ContentBundle.externalStorageFilesDirectory =
            getExternalFilesDir(null).getAbsolutePath();

        // Shown before the task starts and removed in onInitializationComplete(). It is built as
        // non-cancelable, so it stays up for the whole background run.
        showDialog(LOADING_DIALOG);

        Authentication.generateStringWithDeviceInformation(this);
        initializeTask = new InitializeTask(Main.this);
        // The single array element becomes params[0], which InitializeTask stores as its delegate.
        AsyncTaskHelper.executeTask(initializeTask, new InitializeTaskDelegate[]{Main.this});
    }
    
    @Override
    public void onInitializationComplete() {
        Debug.log("SYSTEM", "Initialization complete.");

        removeDialog(LOADING_DIALOG);

        // Runs after the task has finished, so the trust store set up in the background is already
        // in place for network use.
        Network.perform_network_reachability_test(this);

        // The string table is loaded by the task that just finished, so this lookup happens only
        // after it.
        setTitle(StringTable.stringForKey("WelcomeMessage"));
        UserData user = UserDB.get_user_data();

        // Decision tree, for example: authenticated user, valid content, network down leads to
        // openContentBundle(false). A user who is not authenticated gets the login screen without
        // auto login. An authenticated user with no valid content gets it with auto login.
        if (user.authenticated) {
            if (ContentBundle.validContentBundleExists()) {
                if (Network.network_is_available()) {
                    if (Authentication.isAuthenticationUnderway()) {
                        // Do nothing if we're already logging in.
                        Debug.log("SYSTEM",
                            "Database has a user, valid content exists and the" +
                            " network is available.  However an authentication" +
                            " request is already underway, not starting another" +
                            " request.");
                    } else {
                        Debug.log("SYSTEM",
                            "Database has a user, valid content exists and the" +
                            " network is available, starting automtic login.");

                        //Remember the credentials used for this login request.
                        emailAddressUsedForRequest = user.emailAddress;
                        passwordUsedForRequest = user.password;

                        // The delegate is set before the login starts, so the results of this
                        // request reach this activity.
                        Authentication.delegate = this;
                        Authentication.start_login_process(user.emailAddress,
                            user.password);
                    }
                } else {
                    Debug.log("SYSTEM",
                        "Database has a valid user and valid content exists but the" +
                        " network is not available, opening content for offline.");
                    openContentBundle(false);
                }
            } else {
                Debug.log("SYSTEM",
                    "There is an authenticated user in the database, but no valid" +
                    " content, showing login screen.");
                showLoginScreen(true);
            }
        } else {
            Debug.log("SYSTEM",
                "No previously authenticated user, showing the login screen.");
            showLoginScreen(false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // The superclass is asked first. A progress dialog is built only when it returns null and
        // the id is LOADING_DIALOG. Any other unknown id returns null.
        dialog = super.onCreateDialog(id);

        if (dialog != null) {
            // The superclass already created a dialog for this id.
        } else if (id == LOADING_DIALOG) {
            dialog = new ProgressDialog(Main.this);
            ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setTitle("");
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }

        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Force Updater to halt any updates it might be performing.
        Updater.stopUpdating();

        //The result code of the child activity selects the next startup stage.
        if (resultCode == ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN) {
            Debug.log("SYSTEM",
                "Returned to main activity with request to show login screen" +
                " without automatic login process.");

            StartupProcess.setStartupProcessStage(
                StartupProcessStages.SHOW_LOGIN_SCREEN);
        } else if (resultCode == ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN_START_LOGIN_PROCESS) {
            Debug.log("SYSTEM",
                "Returned to main activity with request to show login screen" +
                " with automatic login process.");

            StartupProcess.setStartupProcessStage(
                StartupProcessStages.SHOW_LOGIN_SCREEN_AUTO_LOGIN);
        } else if (resultCode == ActivityFactory.ACTIVITY_FINISHED_SHOW_MAIN_MENU) {
            Debug.log("SYSTEM", "Returned to main activity with request to show the" +
                " main menu.");

            StartupProcess.setStartupProcessStage(
                StartupProcessStages.SHOW_MAIN_SCREEN);
        } else if (resultCode == ActivityFactory.ACTIVITY_FORCED_CLOSE_BY_ACTIVITY_FLUSH) {
            // The stage is left as it was, so onResume() handles whatever stage was already set.
            Debug.log("SYSTEM",
                "Return to main activity with force close from activity flush" +
                " result code, ignoring this child result code.");
        } else {
            Debug.log("SYSTEM",
                "Returned to main activity with no request to load a new screen." +
                "  Finishing the root activity.");
            // With no screen requested, the stage is reset so a fresh launch starts from
            // initialization, and the root activity closes.
            StartupProcess.setStartupProcessStage(
                StartupProcessStages.UNINITIALIZED_STARTING_STATE);
            this.finish();
        }
    }
}
