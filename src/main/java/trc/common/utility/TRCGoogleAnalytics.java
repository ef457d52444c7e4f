/*
 * Records analytics page views and events, naming the login, logout and quiz events and building
 * page names from submenu paths. Each item is saved to the user database only while the network is
 * unavailable, and with a network these calls store nothing here.
 */
package trc.common.utility;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

import trc.common.database.UserDB;
import trc.common.network.Network;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.SubMenu;

public class TRCGoogleAnalytics
{
	private static GoogleAnalytics googleAnalytics = null;
	private static Tracker defaultTracker = null;

	private static void trackEvent(String category, String action, String label, Long value)
	{
		// Events are saved with a null page name, and page views with null event fields.
		if(!Network.network_is_available())
			UserDB.save_google_analytics_item(null, category, action, label, value);
	}

	public static void trackPageView(String pageName)
	{
		if(!Network.network_is_available())
			UserDB.save_google_analytics_item(pageName, null, null, null, null);
	}

	public static void trackUserLogIn(String userTypeString)
	{
		trackEvent("My Account", "Log In", userTypeString, -1L);
	}

	public static void trackUserLogOut()
	{
		trackEvent("My Account", "Log Out", "", -1L);
	}

	public static void trackSubmitQuiz(Date month, Long score)
	{
		// The month comes first, then the four-digit year, so March 2014 gives "032014".
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMyyyy");
		trackEvent("CE", "Submitted", dateFormat.format(month), score);
	}

	public static void trackSubmenuPageView(Component component)
	{

		// Components of any other type are not tracked.
		if(component.componentType == SubMenu.SUBMENU_COMPONENT_TYPE)
		{
			SubMenu submenu = (SubMenu)component;

			// Build the full path title by walking up the submenu parents
			// (for example: "/Webcast submenu/Some submenu/Some subsubmenu")
			String fullPathTitle = submenu.caption;
			// The walk stops at the first parent that is not a submenu, so "C" under "B" under "A"
			// gives the page name "/A/B/C".
			while (submenu != null)
			{
				SubMenu parent = (submenu.parent != null && submenu.parent.componentType == SubMenu.SUBMENU_COMPONENT_TYPE) ? (SubMenu)submenu.parent : null;
				if (parent != null) {
					fullPathTitle = parent.caption + "/" + fullPathTitle;
				}
				submenu = parent;
			}

			String pageName = "/" + fullPathTitle;
			trackPageView(pageName);
		}
	}

	public static void initialize(String trackingID, Context context)
	{
	}
}
