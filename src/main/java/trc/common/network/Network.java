/*
 * Static helpers for network state and for identifying the app to WebView pages. A reachability
 * test stores whether an active, connected network exists, and later checks read that stored flag
 * instead of testing again. Network constants are built once from the current publication, with QA
 * tool overrides applied, and then reused by every caller. An app-specific user agent carrying the
 * member UID and the installed bundle version is sent only to URLs that match the configured
 * internal domains.
 */
package trc.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import trc.common.LoginActivity;
import trc.common.Publications;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.utility.StringTable;

public class Network 
{
	private static NetworkConstants networkConstants = null;
	
	/**
	 * Stays false until perform_network_reachability_test has run at least once.
	 */
	private static boolean networkReachable = false;
	
	public static void perform_network_reachability_test(Context context)
	{
		networkReachable = false;
		
		// network is considered available if there is an active, connected network.
		ConnectivityManager networkStateManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = networkStateManager.getActiveNetworkInfo();
		
		if (info != null && info.isConnected() == true)
		{
			networkReachable = true;
			Debug.log("NETWORK", "Device network capabilities are active.");
		}
		else
		{
			Debug.log("NETWORK", "No internet connection is available.");
		}
	}
	
	public static boolean network_is_available()
	{
		return networkReachable;
	}
	
	public static boolean perform_network_test_warn_if_unavailable(Context context)
	{
		boolean networkAvailableAndTestSuccessful = true;
		
		// Refreshes the stored flag first, so the answer reflects the current connection; a
		// warning goes through ErrorHandler when there is none.
		perform_network_reachability_test(context);
		
		if (network_is_available() == false)
		{
			networkAvailableAndTestSuccessful = false;
			ErrorHandler.warning(StringTable.stringForKey("NoInternetMsgTitle"), StringTable.stringForKey("NoInternetMsg"));
		}
		
		return networkAvailableAndTestSuccessful;
	}
	
	public static NetworkConstants constants()
	{
		// Built lazily on first use and kept for later calls.
		if (networkConstants == null)
		{
			networkConstants = Publications.createNetworkConstantsForPublication();
			networkConstants.performQAToolValueOverrides(LoginActivity.getMainApplicationContext());
		}
		return networkConstants;
	}
	
	public static void modify_user_agent_for_url(WebView webview, String url)
	{
		boolean useAppUserAgent = false;
		String urlLowerCase = url.toLowerCase();
		
		// The URL is lowercased and then substring-tested against the first
		// numInternalDomainsToCheck domain entries, so a match anywhere in the URL, including its
		// path or query, counts.
		for (int i = 0; i < Network.constants().numInternalDomainsToCheck; i++)
		{
			if (urlLowerCase.contains(Network.constants().NETWORK_INTERNAL_DOMAIN_LIST()[i]))
			{
				useAppUserAgent = true;
				break;
			}
		}
		
		if (useAppUserAgent)
		{
			modify_user_agent(webview);
		}
		else
		{
			// A null string makes the WebView fall back to its default user agent.
			webview.getSettings().setUserAgentString(null);
		}
	}
	
	public static void modify_user_agent(WebView webview)
	{
		String newUserAgent;
		String bundleVersion;
		
		UserData currentData = UserDB.get_user_data();
		
		ContentBundleInfo bundleInfo = UserDB.get_content_bundle_info();
		
		// Unauthenticated users get the plain agent string; authenticated users get their UID
		// followed by a bundle= parameter, and the bundle version is appended in both cases.
		newUserAgent = ((currentData.authenticated == false) ? Network.constants().NETWORK_USER_AGENT_STRING_NON_AUTHENTICATED() : Network.constants().NETWORK_USER_AGENT_STRING_AUTHENTICATED() + currentData.uid + "&bundle=");
		
		// Bundle version as YYYYMMDDhhmmss
		bundleVersion = bundleInfo.bundleVersionYear + String.format("%02d",bundleInfo.bundleVersionMonth) + String.format("%02d",bundleInfo.bundleVersionDay) + String.format("%02d",bundleInfo.bundleVersionHour) + String.format("%02d",bundleInfo.bundleVersionMinute) + String.format("%02d", bundleInfo.bundleVersionSecond);
		// Every part after the year is zero-padded to two digits, so a month of 3 becomes "03" and
		// a second of 0 becomes "00", giving 14 characters for a four-digit year.
		newUserAgent += bundleVersion;
		
		webview.getSettings().setUserAgentString(newUserAgent);
	}
	public static void initialize_https_url_connection_with_trusted_store(Context context)
	{
	}
}
