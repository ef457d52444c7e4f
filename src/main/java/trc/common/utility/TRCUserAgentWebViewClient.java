/*
 * Decides how a WebView handles a tapped link. A link whose query names a locally stored detail
 * document, issue or article opens that content as a child of the host component instead of
 * loading. Custom-URL and mono_id links go to the URLTapListener, and mp3, mp4 and 3gp links go to
 * an external player. Other links notify the listener, get a user agent for the URL and load in
 * the view.
 */
package trc.common.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import trc.common.database.ContentBundle;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.xmlmenusystem.Article;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.DetailDocument;
import trc.common.xmlmenusystem.Issue;

public class TRCUserAgentWebViewClient extends WebViewClient
{
	/**
	 * This is the Build.MODEL value for which the string table can turn zoom controls off.
	 */
	private static final String HTC_INCREDIBLE_BUILD_MODEL = "ADR6300";
	private URLTapListener listener;
	private Activity hostActivity;
	private Component hostComponent;

	public TRCUserAgentWebViewClient(URLTapListener l, Activity a, Component c)
	{
		listener = l;
		hostActivity = a;
		hostComponent = c;
	}

	/**
	 * Leaves hostComponent null, so this client never makes a local redirect.
	 */
	public TRCUserAgentWebViewClient(URLTapListener l)
	{
		listener = l;
		hostActivity = null;
	}

	public TRCUserAgentWebViewClient()
	{
		listener = null;
		hostActivity = null;
	}

	/**
	 * Reads the integer after the first match of variable, up to the next "&" or the end, so
	 * "pt=2&dd=15" with "dd=" gives 15. A missing variable or a non-integer value gives -1.
	 */
	private int valueFromURLForVariable(String urlQuery, String variable)
	{
		int returnVal = -1;
		int variableIndex = urlQuery.indexOf(variable);
		if(variableIndex != -1)
		{
			int startIndex = (variableIndex + variable.length());
			int endIndex = startIndex;
			while(endIndex < urlQuery.length() && urlQuery.charAt(endIndex) != '&')
				endIndex++;
			try
			{
				returnVal = Integer.parseInt(urlQuery.substring(startIndex, endIndex));
			}
			catch(Exception e)
			{
				returnVal = -1;
			}
		}
		return returnVal;
	}

	private boolean checkLinkForLocalRedirect(String url)
	{
		// Needs both the activity and the component from the three-argument constructor; otherwise
		// every link loads normally.
		if(hostActivity != null && hostComponent != null)
		{
			// we want to check all these in lowercase
			String urlQueryLower = url.toLowerCase();

			int pt = valueFromURLForVariable(urlQueryLower, "pt=");

			// The pt value picks the kind of content: 2 or 102 a detail document, 25 an issue, 1
			// or 101 an article. Any other value, including -1, loads normally.
			switch(pt)
			{
				case 2:
				case 102:
				{
					int dd = valueFromURLForVariable(urlQueryLower, "dd=");
					if(ContentBundle.detail_document_exits(dd))
					{
						Debug.log("URL", "User tapped a link for detail document content we store locally, pushing detail document with ID = " + dd);
						DetailDocument dummyDD = new DetailDocument(ContentBundle.get_detail_document_title(dd), Integer.toString(dd));
						hostComponent.add(dummyDD);
						dummyDD.didSelectComponent(hostActivity);
						return true;
					}
					break;
				}
				case 25:
				{
					int isStartIndex = urlQueryLower.indexOf("is=");
					if(isStartIndex != -1)
					{
						// The end of the issue code is found by scanning the original url, while
						// the code itself is cut from the lowercased copy.
						int isEndIndex = (isStartIndex + 3);
						while(isEndIndex < url.length() && url.charAt(isEndIndex) != '&')
							isEndIndex++;
						//now take the substring
						String issueCode = urlQueryLower.substring(isStartIndex + 3, isEndIndex);
						// An issue code shorter than four characters is loaded as an ordinary link.
						// For example, "1403" becomes "14-03-01 00:00:00".
						if(issueCode.length() < 4)
							break;
						String firstTwoDigits = issueCode.substring(0, 2);
						String lastTwoDigits  = issueCode.substring(2, 4);
						String formattedDate = firstTwoDigits + "-" + lastTwoDigits + "-01 00:00:00";
						if(ContentBundle.issue_exists(formattedDate))
						{
							Debug.log("URL", "User tapped a link for an issue we store locally, pushing issue screen for issue with date = " + formattedDate);
							// The Issue date is written as month/01/20 plus the year, so "1403"
							// gives "03/01/2014".
							Issue dummyIssue = new Issue("Issure for: " + issueCode, "", lastTwoDigits + "/01/20" + firstTwoDigits);
							hostComponent.add(dummyIssue);
							dummyIssue.didSelectComponent(hostActivity);
							return true;
						}
					}
					break;
				}
				case 1:
				case 101:
				{
					int articleID = valueFromURLForVariable(urlQueryLower, "dd=");
					if(ContentBundle.article_exists(articleID))
					{
						Debug.log("URL", "User tapped a link for article content we store locally, pushing article with ID = " + articleID);
						Article dummyArticle = new Article("Article", Integer.toString(articleID));
						hostComponent.add(dummyArticle);
						dummyArticle.fromSearch = true;
						dummyArticle.didSelectComponent(hostActivity);
						return true;
					}
					break;
				}
			}
		}
		// This line is also reached when pt matched but the content is not stored locally.
		return false;
	}

	/**
	 * Checks run in order and the first match wins: local redirect, custom URL, mono_id, audio,
	 * video, then ordinary link. Returning true stops the WebView loading the URL, and false lets
	 * it load.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String URLString)
	{
		if(checkLinkForLocalRedirect(URLString))
		{
			Debug.log("URL", "Redirecting to local content.");
			return true;
		}

		Debug.log("NETWORK", "shouldOverrideUrlLoading for URL = [" + URLString + "]");
		String URLStringLower = URLString.toLowerCase();
		// Matched case-sensitively on the original URL, and the link is consumed even when there
		// is no listener.
		if(URLString.contains(Network.constants().NETWORK_CUSTOM_URL()))
		{
			if(listener != null)
				listener.onCustomURLSelect(URLString);
			return(true);
		}
		if(URLStringLower.contains("mono_id="))
		{
			String[] tokens = URLStringLower.split("mono_id=");
			// A URL ending in "mono_id=" splits into one token and falls through to the later
			// checks, while a non-numeric ID makes parseInt throw out of this method.
			if(tokens.length > 1)
			{
				// The monograph ID runs from "mono_id=" to the next "&" or the end.
				int monographID = Integer.parseInt(tokens[1].split("&")[0]);
				if(listener != null)
					listener.onMonographSelect(monographID);
				return(true);
			}
		}
		if(URLStringLower.endsWith(".mp3"))
		{
			// Needs an app that handles the type; without one, startActivity throws
			// ActivityNotFoundException.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(URLString), "audio/mp3");
			view.getContext().startActivity(i);
			return(true);
		}
		else if(URLStringLower.endsWith(".mp4") || URLStringLower.endsWith(".3gp"))
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(URLString), "video/*");
			view.getContext().startActivity(i);
			return(true);
		}
		else // invoke callback to the listener
		{
			if(listener != null)
				listener.onURLSelect();
		}
		// Only links the WebView will load reach this line, including mono_id links that fell
		// through.
		Network.modify_user_agent_for_url(view, URLString);
		return(false);
	}

	/**
	 * Zoom support and built-in controls are turned on unless Build.MODEL matches
	 * HTC_INCREDIBLE_BUILD_MODEL and the string table key is "1"; a missing key reads as "0".
	 */
	public static void setZoomSettingsForWebView(WebView view)
	{
		boolean zoomControlsAvailable = true;
		if(Build.MODEL.equalsIgnoreCase(HTC_INCREDIBLE_BUILD_MODEL))
		{
			// The string table can turn zoom controls off on the HTC Incredible
			String disable = StringTable.stringForKeyOrAlternate("HTCIncredibleDisableZoom", "0");
			if(disable.equalsIgnoreCase("1"))
			{
				zoomControlsAvailable = false;
				Debug.log("SYSTEM", "Disabling zoom controls on this WebView, this is an HTC Incredible and the string table has it set to off.");
			}
		}
		if(zoomControlsAvailable)
		{
			view.getSettings().setSupportZoom(true);
			view.getSettings().setBuiltInZoomControls(true);
		}
	}
}
