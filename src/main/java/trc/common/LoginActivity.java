/*
 * Signs a member in, gets the content bundle onto the device and opens it, then hands over to the
 * main or login screen. login() checks the input and starts Authentication. Its result, the
 * download check, the download and install, and the background load each report back through the
 * delegate methods here, ending in showMainScreen(). The static contentBundleLoadTask stops a
 * second load from starting. The credentials stored by login() are kept until the server answers.
 * Progress messages share one dialog that is rebuilt after each dismissal.
 */
package trc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import trc.common.database.ContentBundle;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.debug.ErrorHandlerDelegate;
import trc.common.network.Authentication;
import trc.common.network.AuthenticationRequestDelegate;
import trc.common.network.AuthenticationRequestResult;
import trc.common.network.ContentBundleDownloadRequest;
import trc.common.network.ContentBundleDownloadRequestDelegate;
import trc.common.network.ContentBundleDownloadRequestResult;
import trc.common.network.Network;
import trc.common.network.QuizResultsUploadDelegate;
import trc.common.network.QuizResultsUploadResult;
import trc.common.network.Updater;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.ContentBundleLoadAsyncTask;
import trc.common.xmlmenusystem.ContentBundleLoadTaskDelegate;

/**
 * Base of the start (Main) and the login screen: signs in, downloads and installs the content
 * bundle, opens it and switches between the login screen and the main screen. Main starts the
 * screens itself; the login screen finishes with the result code that makes Main show them.
 */
public class LoginActivity extends Activity implements AuthenticationRequestDelegate,
        ContentBundleDownloadRequestDelegate, ContentBundleLoadTaskDelegate,
        QuizResultsUploadDelegate, ErrorHandlerDelegate {

    /**
     * The running content load, cleared by the task when it finishes.
     */
    public static ContentBundleLoadAsyncTask contentBundleLoadTask;

    /**
     * Set while the main screen has been asked for and has not started yet.
     */
    public static boolean isPendingShowMainScreenRequest = false;

    /**
     * Set again by every onCreate to the application context; it stays null until the first of
     * these activities is created.
     */
    private static Context mainApplicationContext;

    /**
     * Kept from login() so that the answer from the server can be turned into UserData, and so
     * that Authentication can ask for them back through the getters.
     */
    protected String emailAddressUsedForRequest;
    protected String passwordUsedForRequest;

    /**
     * Null whenever no progress dialog is showing; dismissProgress() clears it, so the next
     * showProgress() builds a new dialog.
     */
    private ProgressDialog progressDialog;

    public static Context getMainApplicationContext() {
        return mainApplicationContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApplicationContext = getApplicationContext();
    }

    /**
     * A subclass that returns true makes showLoginScreen() and showMainScreen() finish with a
     * result code instead of starting a child activity.
     */
    protected boolean isLoginScreenActivity() {
        return false;
    }

    public void showLoginScreen(boolean startLoginAutomatically) {
        if (isLoginScreenActivity()) {
            // The login screen cannot start a new copy of itself, so it returns a code telling the
            // activity that started it whether to begin signing in at once.
            finishWithResult(startLoginAutomatically ?
                ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN_START_LOGIN_PROCESS :
                ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN);
        } else {
            // The stage is set before the child starts. The flag travels as the string "true" or
            // "false", not as a boolean extra.
            StartupProcess.setStartupProcessStage(
                StartupProcess.StartupProcessStages.WAITING_FOR_CHILD_ACTIVITY_RESULT);
            Intent intent = new Intent(this, LoginScreenActivity.class);
            intent.putExtra("start_login_automatically", String.valueOf(startLoginAutomatically));
            startActivityForResult(intent, 0);
        }
    }

    public void showMainScreen() {
        // Set before either branch, so the request is flagged whether this activity starts
        // MainScreen itself or Main does so after getting the result code.
        isPendingShowMainScreenRequest = true;
        if (isLoginScreenActivity()) {
            finishWithResult(ActivityFactory.ACTIVITY_FINISHED_SHOW_MAIN_MENU);
        } else {
            StartupProcess.setStartupProcessStage(
                StartupProcess.StartupProcessStages.WAITING_FOR_CHILD_ACTIVITY_RESULT);
            startActivityForResult(new Intent(this, MainScreen.class), 0);
        }
    }

    private void finishWithResult(int resultCode) {
        // The result is set before finish() so that it reaches the caller. Removing the activity
        // from ActivityList keeps closeAllActivities() from finishing it a second time.
        setResult(resultCode);
        finish();
        ActivityList.sharedInstance().remove(this);
    }

    /**
     * Loads the menu and opens the content database in the background, then shows the main
     * screen.
     */
    public void openContentBundle(boolean loadingNewBundle) {
        // While a load is running, a further call does nothing, not even showing its progress
        // message.
        if (contentBundleLoadTask == null) {
            showProgress("Opening content...");
            contentBundleLoadTask = new ContentBundleLoadAsyncTask(loadingNewBundle, this);
            AsyncTaskHelper.executeTask(contentBundleLoadTask,
                new ContentBundleLoadTaskDelegate[]{this});
        }
    }

    public void login(String emailAddress, String password) {
        emailAddressUsedForRequest = emailAddress;
        passwordUsedForRequest = password;
        Authentication.delegate = this;

        // Only the '@' and an empty password are checked, in that order. For example,
        // "name.example" with an empty password reports INVALID_EMAIL_ADDRESS and does not reach
        // the password check.
        if (emailAddress.indexOf('@') < 0) {
            Authentication.login_failure(Authentication.LoginFailureReasons.INVALID_EMAIL_ADDRESS, null);
        } else if (password.length() == 0) {
            Authentication.login_failure(Authentication.LoginFailureReasons.EMPTY_PASSWORD, null);
        } else {
            Authentication.start_login_process(emailAddress, password);
        }
    }

    /**
     * Lets a person in without an account: the stored content opens, or else the bundle is
     * downloaded for the unauthenticated member.
     */
    public void browse() {
        if (ContentBundle.validContentBundleExists()) {
            openContentBundle(false);
        } else if (Network.network_is_available()) {
            // A new, empty ContentBundleInfo goes with the request because no server answer about
            // the bundle exists for someone who has not signed in.
            startContentBundleDownload(UNAUTHENTICATED_UID, new ContentBundleInfo());
        } else {
            // With no stored content and no network, this shows the same message as a failed
            // unauthenticated download.
            onUnauthenticatedContentBundleDownloadFailure();
        }
    }

    private void startContentBundleDownload(String memberUID, ContentBundleInfo info) {
        // The request is stored in the shared ContentBundle.pendingRequest before it runs, with
        // this activity as its delegate.
        ContentBundle.pendingRequest = new ContentBundleDownloadRequest(memberUID, info,
            Publications.currentBuildVersion(this));
        AsyncTaskHelper.executeTask(ContentBundle.pendingRequest,
            new ContentBundleDownloadRequestDelegate[]{this});
    }

    private void showProgress(final String message) {
        // The dialog is always built and shown on the UI thread, so background callbacks can call
        // this. An existing dialog only gets the new message.
        runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /*
     * AuthenticationRequestDelegate
     */

    @Override
    public void onAuthenticationRequestStart() {
        showProgress("Logging in...");
    }

    @Override
    public void onAuthenticationRequestFinished(AuthenticationRequestResult result) {
        dismissProgress();

        // The checks run in this order. A request that never completed counts as a server timeout.
        // A completed request whose status is not 1 counts as an authentication failure and
        // carries the server's message.
        if (!result.requestExecutedSuccessfully) {
            Authentication.login_failure(Authentication.LoginFailureReasons.AUTHENTICATION_SERVER_TIMEOUT,
                result.errorMessage);
        } else if (result.status != 1) {
            Authentication.login_failure(Authentication.LoginFailureReasons.AUTHENTICATION_FAILURE,
                result.errorMessage);
        } else {
            // The member record combines the server's answer with the credentials kept from
            // login(). The server's data version and bundle size go along as ContentBundleInfo.
            UserData user = new UserData(result.memberUID, result.memberExpirationDate,
                emailAddressUsedForRequest, passwordUsedForRequest, true, result.NMBEREnabled);
            user.infoText = result.infoText;
            user.subscriptionRanges = result.subscriptionRanges;
            user.NABP = result.NABP;
            user.DOB = result.DOB;
            Authentication.login_success(user,
                new ContentBundleInfo(result.dataVersionOnServer, result.bundleSize), this, this);
        }
    }

    @Override
    public void onAuthenticationFailure(Authentication.LoginFailureReasons failureReason) {
        Debug.log("LOGIN", "Login failed: " + failureReason);
        dismissProgress();
    }

    @Override
    public void onDisplayLoginError(String failureTitleString, String failureMessageString) {
        new AlertDialog.Builder(this)
            .setTitle(failureTitleString)
            .setMessage(failureMessageString)
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Outside the login screen a failed sign-in leads to it.
                    if (!isLoginScreenActivity()) {
                        showLoginScreen(false);
                    }
                }
            })
            .show();
    }

    /**
     * Called with authenticationSuccessful set when the member may use the stored content
     * without signing in again.
     */
    @Override
    public void onAuthenticationUpdate(boolean authenticationSuccessful,
                                       boolean moveOnToRetrieveUpdates,
                                       int percentProgressComplete,
                                       String progressMessage) {
        // When moveOnToRetrieveUpdates is set, the update check carries on instead of opening the
        // stored content. The progress arguments are not used here.
        if (authenticationSuccessful && !moveOnToRetrieveUpdates) {
            openContentBundle(false);
        }
    }

    @Override
    public void onNotifyUserImminentAccountExpiry() {
        UserDB.check_and_warn_for_account_expiration(this, UserDB.get_user_data());
    }

    @Override
    public String getAuthRequestEmailAddress() {
        return emailAddressUsedForRequest;
    }

    @Override
    public String getAuthRequestPassword() {
        return passwordUsedForRequest;
    }

    /*
     * ContentBundleDownloadRequestDelegate
     */

    @Override
    public void onUnauthenticatedContentBundleDownloadFailure() {
        onDisplayLoginError(StringTable.stringForKey("LoginFailureMsgTitle"),
            StringTable.stringForKey("FatalNotOnlineNoContent"));
    }

    @Override
    public void onContentBundleDownloadProgress(int percentComplete) {
        if (progressDialog != null) {
            progressDialog.setMessage("Downloading content... " + percentComplete + "%");
        }
    }

    @Override
    public void onConfirmContentBundleDownload() {
        // A member who already said yes on the main or a content screen is not asked again.
        if (Updater.userChoseToProceedWithContentBundleDownload) {
            proceedWithContentBundleDownload();
            return;
        }
        new AlertDialog.Builder(this)
            .setTitle(StringTable.stringForKey("AutomaticAuthNewContentTitle"))
            .setMessage(StringTable.stringForKey("AutomaticAuthNewContentMsg"))
            .setCancelable(false)
            .setPositiveButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleYesButton"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        proceedWithContentBundleDownload();
                    }
                })
            .setNegativeButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleNoButton"),
                new DialogInterface.OnClickListener() {
                    // Turning down the new bundle opens the one already installed.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openContentBundle(false);
                    }
                })
            .show();
    }

    @Override
    public void proceedWithContentBundleDownload() {
        // Uses the bundle information that was saved from the server earlier through
        // save_server_content_bundle_info.
        startContentBundleDownload(UserDB.get_user_data().uid,
            ContentBundle.get_saved_served_content_bundle_info());
    }

    @Override
    public void onContentBundleAlreadyLatestVersion() {
        openContentBundle(false);
    }

    @Override
    public void onContentBundleDownloadFinished(ContentBundleDownloadRequestResult result) {
        dismissProgress();

        // A bundle that was installed is opened as new content. On failure, a member without an
        // account gets the no-content message and a signed-in member gets the network message.
        // Outside the login screen, either message then leads to the login screen.
        if (result.successfullyDownloadedAndInstalledBundle) {
            openContentBundle(true);
        } else if (!UserDB.get_user_data().authenticated) {
            onUnauthenticatedContentBundleDownloadFailure();
        } else {
            onDisplayLoginError(StringTable.stringForKey("LoginFailureMsgTitle"),
                StringTable.stringForKey("LoginFailureMsgNetworkInaccessible"));
        }
    }

    @Override
    public void onContentBundleDownloadStart(String memberUID) {
        showProgress("Downloading content...");
    }

    @Override
    public void onContentBundleInstallStart(String memberUID) {
        showProgress("Installing content...");
    }

    @Override
    public boolean shouldInstallToBuiltInMemory() {
        // Answering true makes the bundle go to built-in memory rather than the SD card.
        return true;
    }

    /*
     * ContentBundleLoadTaskDelegate
     */

    @Override
    public void onContentLoadComplete() {
        dismissProgress();
        showMainScreen();
    }

    @Override
    public void onContentLoadFailure() {
        dismissProgress();
        // The delegate is set before the error is raised, so the handler comes back through
        // onFatalError() and runs against this activity.
        ErrorHandler.delegate = this;
        ErrorHandler.fatalError(38, StringTable.stringForKey("FatalUnableToReadFileMsg"));
    }

    /*
     * QuizResultsUploadDelegate
     */

    @Override
    public void onQuizResultsUploadStart() {
    }

    @Override
    public void onQuizResultsUploadAsyncTaskComplete(QuizResultsUploadResult result) {
        // The result arrays run in parallel, index by index. For example, two results become two
        // rows of {quizID, score, success} for the current member's uid.
        List<int[]> list = new ArrayList<int[]>();
        for (int i = 0; i < result.numQuizResultsInUploadRequest; i++) {
            list.add(new int[]{result.quizIDs[i], result.scores[i], result.success[i]});
        }
        UserDB.completed_quiz_results_upload_for_user(UserDB.get_user_data().uid, list, this);
    }

    /*
     * ErrorHandlerDelegate
     */

    @Override
    public void onWarning(ErrorHandler errorHandler) {
        // The context is set before the handler runs so that anything it shows is attached to this
        // activity. runOnUiThread puts it on the UI thread whichever thread reports.
        errorHandler.context = this;
        runOnUiThread(errorHandler);
    }

    @Override
    public void onFatalError(ErrorHandler errorHandler) {
        errorHandler.context = this;
        runOnUiThread(errorHandler);
    }
}
