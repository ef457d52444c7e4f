/*
 * Carries a fatal error or a warning from any caller to the UI: the static fatalError() and
 * warning() wrap their arguments in an ErrorHandler and pass it to the static delegate, and run()
 * later shows it using the public context field, which has to be set first. run() picks its branch
 * by which constructor built the instance: a non-null error message opens FatalErrorActivity,
 * otherwise an alert dialog is shown. With no delegate set, reports are dropped, though
 * fatalError() still prints and raises fatalErrorState.
 */
package trc.common.debug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import trc.common.utility.EmptyListener;

/**
 * 
 * Reports fatal errors and warnings through the delegate; run() displays them.
 *
 */

public class ErrorHandler implements Runnable 
{
	
	public Context context;  // Context used to display the error or warning.
	
	
	private int code;
	private String errorMessageString;
	private String warningTitleString;
	private String warningMessageString;
	
	public ErrorHandler(int my_code, String my_message) {
		errorMessageString = my_message;
		code = my_code;
		warningTitleString = null;
		warningMessageString = null;
	}
	
	
	public ErrorHandler(String title, String msg) {
		warningTitleString = title;
		warningMessageString = msg;
		// Code -1 and a null errorMessageString mark this instance as a warning for run().
		code = -1;
		errorMessageString = null;
	}
	
	// Class static variable - receives fatal errors and warnings.
	public static ErrorHandlerDelegate delegate;
	
	// Set once a fatal error has been reported.
	public static boolean fatalErrorState = false;
	
	public static void fatalError(int code, String message)
	{
		System.out.print("[ERROR] - " + message + " CODE = " + code);
		fatalErrorState = true;
		
		if (delegate != null)
		{
			delegate.onFatalError(new ErrorHandler(code, message));
		}
	}
	
	private static void displayFatalError(Context ctxt, int code, String message) 
	{
		Intent intent = new Intent(ctxt, FatalErrorActivity.class);
		// The code is appended in brackets, so code 20 with message m is shown as "m [20]".
		intent.putExtra(FatalErrorActivity.KEY_FATAL_ERROR_MESSAGE, message + " [" + code + "]");
		ctxt.startActivity(intent);
	}
	

	public static void warning(String title, String message)
	{
		if (delegate != null)
		{
			delegate.onWarning(new ErrorHandler(title, message));
		}

	}
	
	private static void displayWarning(Context ctxt, String title, String message) {
		
		AlertDialog.Builder alert_dialog = new AlertDialog.Builder(ctxt);
		alert_dialog.setTitle(title).setMessage(message);
		alert_dialog.setPositiveButton("Ok", new EmptyListener());
		
		AlertDialog dialog = alert_dialog.create();
		dialog.show();

	}
	


	public void run() {
		if (errorMessageString != null) {
			displayFatalError(context, code, errorMessageString);
		}
		else {
			displayWarning(context, warningTitleString, warningMessageString);
			
		}
	}

}
