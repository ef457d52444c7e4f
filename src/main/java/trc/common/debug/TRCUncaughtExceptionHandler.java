/*
 * Installed as a thread's uncaught-exception handler, it logs the first uncaught exception with
 * its stack trace through Debug, opens a mail chooser with that trace and the debug log, and then
 * hands every exception on to the handler that was the default when it was constructed.
 * sendCrashReport() is a separate path that posts the user id, an app code, device info, the debug
 * log and a stack trace as multipart form data to the crash URL.
 */
package trc.common.debug;

import java.io.PrintWriter;
import java.io.StringWriter;

import trc.common.LoginActivity;
import trc.common.Publications;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.network.Authentication;
import trc.common.network.Network;
import trc.common.network.URLRequestHelper;

/**
 * Logs uncaught exceptions, offers a crash report by e-mail, then passes them to the default handler.
 *
 */
public class TRCUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	// constructor
	public TRCUncaughtExceptionHandler() {
		// Captured once here; whichever handler is the default at construction time receives every
		// exception afterwards.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	
	/**
	 * Static, so only the first report per process is made, whichever instance handles it.
	 */
	private static boolean singleReportLock;
	
	public void uncaughtException(Thread t, Throwable e) {
		
		// Only report the first uncaught exception
		if (!singleReportLock) {
		
			Debug.log("ERROR", "Uncaught exception!  Preparing report to send to the Northwind server.");
			
			Debug.log("ERROR", "Exception getMessage() reports: " + e.getMessage());
			Debug.log("ERROR", "Exception getLocalizedMessage() reports: " + e.getLocalizedMessage());
		
		StringWriter sw = new StringWriter();
		PrintWriter printWriter = new PrintWriter(sw);
		e.printStackTrace(printWriter);
		String stackTrace = sw.toString();
		printWriter.close();
		
		Debug.log("ERROR", "Stack trace is:");
		Debug.log("ERROR", stackTrace);
		
		
		emailCrashReportToRob(e, stackTrace);
		
		singleReportLock = true;

		}
		
		defaultExceptionHandler.uncaughtException(t, e);	// Let the default handle it, which probably terminates the program.
	}
	
	
	public static void sendCrashReport(String stackTrace) {
		
		UserData user = UserDB.get_user_data();
		String uid = user.uid;
		// An unauthenticated user is reported as "invalid" instead of by its uid.
		if (!user.authenticated )
			uid = "invalid";
		
		// Publication types not listed in the switch leave the app code empty.
		String app_code = "";
		switch ( Publications.currentPublicationType() )
		{
		case PRL:   app_code = "PRL"; break;
		case PRLC:  app_code = "PRLC"; break;
		case PL:    app_code = "PL"; break;
		case PLC:   app_code = "PLC"; break;
		case PTL:   app_code = "PTL"; break;
		case ND:    app_code = "ND"; break;
		case NDC:   app_code = "NDC"; break;
		}
		
		URLRequestHelper the_request = new URLRequestHelper(Network.constants().NETWORK_CRASH_URL());  // Go directly to the crash URL
		
		// THIS IS the form data:
		the_request.setFormDataValue("uid", uid);
		the_request.setFormDataValue("app", app_code);
		the_request.setFormDataFileValue("info", "info.xml", Authentication.deviceInfoXML);
		the_request.setFormDataFileValue("debuglog", "debug.txt", Debug.debugLog.toString());
		the_request.setFormDataFileValue("stacktrace", "stacktrace.txt", stackTrace);
		
		the_request.executeRequest();
		
	}
	
	
	public static void emailCrashReportToRob(Throwable e, String stackTrace) {
		// The application context is passed, which is why the mail method adds
		// FLAG_ACTIVITY_NEW_TASK before starting the chooser.
		Debug.emailLogAndCrashReportToRob(LoginActivity.getMainApplicationContext(), e, stackTrace);
	}

	
}
