/*
 * Runs an authentication request off the main thread. doInBackground takes the email address and
 * password from the delegate passed to execute and hands them to
 * Authentication.sendAuthenticationRequest. The finished or cancelled result is then passed back
 * to the same delegate on the UI thread. All delegate access goes through synchronized helpers, so
 * clearDelegate can detach the caller at any point and later callbacks are dropped. Both
 * completion paths reset Authentication.task to null.
 */
package trc.common.network;

import android.os.AsyncTask;

import trc.common.debug.Debug;

public class AuthenticationRequestAsyncTask extends AsyncTask <AuthenticationRequestDelegate, Void, AuthenticationRequestResult> 
{
	/**
	 * Set on the worker thread in doInBackground and cleared from the UI thread; while it is null,
	 * nobody is told of the result.
	 */
	private volatile AuthenticationRequestDelegate delegate = null;
	
	private synchronized String getEmailAddressFromDelegate()
	{
		String emailAddressReturnString = null;
		
		if (delegate != null)
		{
			emailAddressReturnString = delegate.getAuthRequestEmailAddress();
		}
		
		return emailAddressReturnString;
	}
	
	private synchronized String getPasswordFromDelegate()
	{
		String passwordReturnString = null;
		
		if (delegate != null)
		{
			passwordReturnString = delegate.getAuthRequestPassword();
		}
		
		return passwordReturnString;
	}
	
	private synchronized void passResultToDelegate(AuthenticationRequestResult result)
	{
		if (delegate != null)
		{
			delegate.onAuthenticationRequestFinished(result);
		}
	}
	
	@Override
	protected AuthenticationRequestResult doInBackground(AuthenticationRequestDelegate... params) 
	{
		AuthenticationRequestResult result = new AuthenticationRequestResult();
		
		// A task cancelled before this point returns a result whose requestExecutedSuccessfully
		// keeps its default false.
		if (isCancelled() == false)
		{
			result.requestExecutedSuccessfully = false;
			
			if (params[0] != null)
			{
				delegate = params[0];
			}
			
			String emailAddressFromDelegate = getEmailAddressFromDelegate();
			String passwordFromDelegate = getPasswordFromDelegate();
			
			// The request is sent only when the delegate supplied both credentials and device info
			// is loaded; otherwise the result is returned unsent with requestExecutedSuccessfully
			// false.
			if (emailAddressFromDelegate != null && passwordFromDelegate != null)
			{
				if (Authentication.deviceInfoXML != null)
				{
					Authentication.sendAuthenticationRequest(emailAddressFromDelegate, passwordFromDelegate, result);
				}
			}
		}
		
		return result;
	}

	@Override
	protected void onCancelled(AuthenticationRequestResult result) 
	{
		Debug.log("AUTHTASK", "AuthenticationRequestAsyncTask.onCancelled()");
		
		// AsyncTask can pass null here when cancellation came before doInBackground returned, so
		// an empty result is built and the delegate never receives null.
		if (result == null)
		{
			result = new AuthenticationRequestResult();
		}
		
		result.requestExecutedSuccessfully = false;
		
		passResultToDelegate(result);
		Authentication.task = null;
	}

	@Override
	protected void onProgressUpdate(Void... params) 
	{
	}
	
	@Override
	protected void onPostExecute(AuthenticationRequestResult result) 
	{	
		passResultToDelegate(result);
		Authentication.task = null;
	}
	
	public synchronized void clearDelegate()
	{
		delegate = null;
	}
}
