/*
 * Runs one-time startup work on a background thread (the user database, then the string table,
 * then the HTTPS trust store) and, back on the UI thread, tells a delegate when it is done.
 * isCancelled() is checked before each step, so cancelling stops the remaining steps. The delegate
 * arrives as the first execute() argument and can be cleared by the owner to stop the final
 * callback. Finishing clears Main.initializeTask.
 */
package trc.nmcd;

import android.content.Context;
import android.os.AsyncTask;

import trc.common.database.UserDB;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.StringTable;

/* Initializes the user database, the string table and the HTTPS trust store
    in the background, then informs the delegate unless the task was cancelled.
*/
public class InitializeTask extends AsyncTask<InitializeTaskDelegate, Void, Void> {
    // --------------------------------------------------
    // Fields
    // --------------------------------------------------

    //Context required to run initialization code.
    private Context context;

    //The delegate to receive notification of initialization progress.
    private volatile InitializeTaskDelegate delegate;

    // --------------------------------------------------
    // Methods
    // --------------------------------------------------

    public InitializeTask(Context context) {
        // The delegate stays null until doInBackground takes it from params, so no callback can
        // fire before execution.
        this.context = context;
        this.delegate = null;
    }


    @Override
    protected Void doInBackground(InitializeTaskDelegate...params) {
        // If the task is cancelled before this point, the delegate is never stored and
        // informDelegateInitializationComplete() does nothing.
        if (!isCancelled()) {
            this.delegate = params[0];
        } else {
            Debug.log("SYSTEM",
                "Not setting the delegate in initialize task due to canceled task.");
        }

        if (!isCancelled()) {
            UserDB.initialize_user_database(context);
        } else {
            Debug.log("SYSTEM",
                "Not initializing the user database due to cancelled initialization task.");
        }

        if (!isCancelled()) {
            StringTable.initialize(context);
        } else {
            Debug.log("SYSTEM",
                "Not initializing the string table due to cancelled initialization task.");
        }

        // Unlike the steps above, skipping this step is not logged.
        if (!isCancelled()) {
            Network.initialize_https_url_connection_with_trusted_store(context);
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void result) {
        if (!isCancelled()) {
            informDelegateInitializationComplete();
        } else {
            Debug.log("SYSTEM",
                "Initialization task complete but it was cancelled," +
                " not informing the delegate.");
        }

        // Clearing the static reference tells Main.onPause() there is no running initialization
        // left to cancel.
        Main.initializeTask = null;
    }


    /**
     * Synchronized with clearDelegate(), so the null check and the call cannot interleave with a
     * clear; once cleared, no notification is sent.
     */
    protected synchronized void informDelegateInitializationComplete() {
        if (delegate != null) {
            delegate.onInitializationComplete();
        }
    }


    public synchronized void clearDelegate() {
        this.delegate = null;
    }
}
