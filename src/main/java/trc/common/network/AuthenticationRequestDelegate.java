/*
 * Callbacks and credential getters for the authentication flow. AuthenticationRequestAsyncTask
 * calls the two credential getters on its worker thread and onAuthenticationRequestFinished on the
 * UI thread.
 */
package trc.common.network;

public interface AuthenticationRequestDelegate 
{
	public void onDisplayLoginError(String failureTitleString, String failureMessageString);
	public void onAuthenticationRequestFinished(AuthenticationRequestResult result);
	public void onAuthenticationRequestStart();
	public void onAuthenticationFailure(Authentication.LoginFailureReasons failureReason);
	public void onAuthenticationUpdate(boolean showHTMLSubscribeOption, boolean showMobileSubscribeOption, int membershipDaysRemaining, String mobileSubscriptionProductIdentifier);
	public void onNotifyUserImminentAccountExpiry();
	
	public String getAuthRequestEmailAddress();
	public String getAuthRequestPassword();
}
