package trc.common;

import android.app.Activity;

import java.util.ArrayList;

import trc.common.xmlmenusystem.ActivityFactory;

/**
 * The app's open screens, so that a fresh start can close them all.
 */
public class ActivityList
{
	/**
	 * A single list for the whole process, reached only through sharedInstance().
	 */
	private static final ActivityList instance = new ActivityList();

	private ArrayList<Activity> activities = new ArrayList<Activity>();

	public static ActivityList sharedInstance()
	{
		return instance;
	}

	public void add(Activity activity)
	{
		activities.add(activity);
	}

	public void remove(Activity activity)
	{
		activities.remove(activity);
	}

	/**
	 * Each activity finishes with the activity-flush result, which its parent and Main ignore;
	 * MainScreen turns result handling back on when it starts.
	 */
	public void closeAllActivities()
	{
		ActivityFactory.disableActivityFlushResultBehaviour = true;
		for(Activity activity : activities)
		{
			activity.setResult(ActivityFactory.ACTIVITY_FORCED_CLOSE_BY_ACTIVITY_FLUSH);
			activity.finish();
		}
		// Emptied after the loop, because removing entries inside the for-each would throw
		// ConcurrentModificationException.
		activities.clear();
	}
}
