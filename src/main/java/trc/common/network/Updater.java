/*
 * Runs one background polling task that wakes every three hours to upload pending quiz results,
 * re-authenticate, and check for a newer content bundle or an expired account. The task stops at
 * its first finding, and on the main thread it sets the matching static flag, informs any
 * delegate, then clears the task and delegate so that startUpdating can begin a new cycle. The
 * flags persist after the task ends, so a delegate set later through setUpdaterDelegate still
 * receives the finding. All state is static and shared.
 */
package trc.common.network;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.GregorianCalendar;

import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;

public class Updater
{
    /**
     * Must be set before startUpdating, and the background thread reads it on every cycle.
     */
    public static UserData user = null;
    private static UpdaterTask task;
    private static UpdaterDelegate delegate;
    public static boolean newContentAvailable;
    public static boolean userAccountExpired;
    public static boolean userAccountNoLongerValid;
    public static boolean userChoseToProceedWithContentBundleDownload;

    /**
     * Ignored while a task exists. It clears every flag and the delegate, so a delegate must be
     * set after this call. An unauthenticated user's email address and password are overwritten
     * with placeholders.
     */
    public static void startUpdating()
    {
        if (task == null)
        {
            Debug.log("UPDATER", "Starting the updater process.");

            Updater.newContentAvailable = false;
            Updater.userAccountNoLongerValid = false;
            Updater.userAccountExpired = false;
            Updater.userChoseToProceedWithContentBundleDownload = false;
            Updater.delegate = null;

            if (!user.authenticated)
            {
                // use placeholder credentials for the periodic authentication request
                user.emailAddress = "invalid";
                user.password = "invalid";
            }

            task = new UpdaterTask();
            AsyncTaskHelper.executeTask(task, (Void[]) null);
        }
        else
        {
            Debug.log("UPDATER", "Asked to start the updater process but one is already running, ignoring this request.");
        }
    }

    /**
     * cancel(true) interrupts the sleeping thread, which ends the loop. Clearing the delegate
     * first means no callback follows.
     */
    public static void stopUpdating()
    {
        Debug.log("UPDATER", "Stopping the updater process.");

        setUpdaterDelegate(null);

        if (task != null)
            task.cancel(true);

        task = null;
    }

    /**
     * If a finding is already recorded, the new delegate hears it at once.
     */
    public static void setUpdaterDelegate(UpdaterDelegate passedUpdaterDelegate)
    {
        delegate = passedUpdaterDelegate;

        if (delegate != null)
            informDelegate();
    }

    /**
     * Reports at most one finding, in priority order: new content, then an invalid account, then
     * an expired account.
     */
    private static void informDelegate()
    {
        if (newContentAvailable)
        {
            delegate.onNewContentBundleAvailable();
        }
        else
        {
            if (userAccountNoLongerValid)
            {
                delegate.onUserAccountNoLongerValid();
            }
            else
            {
                if (userAccountExpired)
                {
                    delegate.onUserAccountExpired();
                }
            }
        }
    }

    private static class UpdaterTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * 3 × 3600000 ms.
         */
        private static final long SLEEP_TIME = 10800000; // 3 hours
        private static final long ONE_HOUR_IN_MILLISECONDS = 3600000;

        public UpdaterTask()
        {
        }

        @Override
        protected Integer doInBackground(Void... unusued)
        {
            boolean shouldBreak = false;
            // Result codes are -1 for no finding, 0 for new content, 1 for an account that is no
            // longer valid, and 2 for an expired account; onPostExecute maps them to the flags.
            int result = -1;

            while (!shouldBreak)
            {
                try
                {
                    Thread.sleep(SLEEP_TIME);
                }
                catch (InterruptedException e)
                {
                    // when stopUpdating() is called on the main thread, this will cause us to
                    // break out of the sleep and this loop which in turn will cause exit of the task
                    break;
                }

                Calendar today = new GregorianCalendar();
                Debug.log("UPDATER", "Updater process woke up at time = " + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE));

                // The upload runs synchronously on this thread and only for an authenticated user.
                if (!isCancelled() && user.authenticated)
                {
                    // periodically upload any pending quiz results for the current user
                    QuizResultsUploadAsyncTask.uploadAllQuizResultsForUser(user.uid, user.NABP, user.DOB);
                }

                if (!shouldBreak && !isCancelled())
                {
                    AuthenticationRequestResult authenticationRequestResult = new AuthenticationRequestResult();
                    authenticationRequestResult.requestExecutedSuccessfully = false;
                    // Also runs for unauthenticated users, with the placeholder credentials. The
                    // other result fields are read only when requestExecutedSuccessfully is true.
                    Authentication.sendAuthenticationRequest(user.emailAddress, user.password, authenticationRequestResult);

                    if (authenticationRequestResult.requestExecutedSuccessfully)
                    {
                        // A status other than 1 ends polling only for an authenticated user.
                        if (user.authenticated && (authenticationRequestResult.status != 1))
                        {
                            Debug.log("UPDATER", "Updater has determined the current user account is no longer valid.");
                            shouldBreak = true;
                            result = 1;
                        }

                        if (!shouldBreak)
                        {
                            ContentBundleInfo bundleInfoOnServer = new ContentBundleInfo(authenticationRequestResult.dataVersionOnServer, authenticationRequestResult.bundleSize);

                            if (UserDB.is_newer_content_bundle(bundleInfoOnServer))
                            {
                                Debug.log("UPDATER", "Updater has determined there is a newer content bundle on the server.");
                                shouldBreak = true;
                                result = 0;
                            }
                        }
                    }

                    // don't check for other conditions if we are going to break
                    if (!shouldBreak)
                    {
                        // Checked even when the authentication request failed.
                        if (UserDB.current_user_account_expired())
                        {
                            Debug.log("UPDATER", "Updater has determine the current user account has expired.");
                            shouldBreak = true;
                            result = 2;
                        }
                    }
                }

                // AsyncTask does not run onPostExecute for a cancelled task, so a cancelled task
                // sets no flags.
                if (isCancelled())
                {
                    break;
                }

                // we never set shouldBreak to true, so we are going back to sleep, log things out
                if (!shouldBreak)
                {
                    Debug.log("UPDATER", "Updater determined account is valid / not expired and no new content to download, going back to sleep.");
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if (result == 0)
            {
                newContentAvailable = true;
            }
            else if (result == 1)
            {
                userAccountNoLongerValid = true;
            }
            else if (result == 2)
            {
                userAccountExpired = true;
            }

            if (delegate != null)
            {
                informDelegate();
            }

            stopUpdating();
        }
    }
}
