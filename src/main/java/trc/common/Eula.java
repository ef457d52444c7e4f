package trc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Scanner;

import trc.common.debug.Debug;

/**
 * The end-user license agreement (assets/eula.txt), shown until the user accepts it once.
 */
public class Eula
{
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * True when the agreement was accepted before. Otherwise the agreement is shown: accepting
	 * records it and calls the activity's onEulaAgreedTo(), refusing finishes the activity.
	 */
	public static boolean show(final Activity activity)
	{
		// Acceptance is kept in the preferences file that
		// Publications.currentSharedPreferencesFile() names.
		final SharedPreferences preferences = activity.getSharedPreferences(Publications.currentSharedPreferencesFile(), Activity.MODE_PRIVATE);
		if(preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
			return true;

		String text = null;
		try
		{
			// The \\A delimiter makes next() return the whole file as one token. If reading fails,
			// text stays null and the dialog still opens, with a null message.
			text = new Scanner(activity.getAssets().open("eula.txt"), "UTF-8").useDelimiter("\\A").next();
		}
		catch(Exception e)
		{
			Debug.log("SYSTEM", "Unable to read the license agreement: " + e.getLocalizedMessage());
		}

		new AlertDialog.Builder(activity)
			.setTitle("License Agreement")
			.setMessage(text)
			.setCancelable(false)
			.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
					((OnEulaAgreedTo) activity).onEulaAgreedTo();
				}
			})
			.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
		return false;
	}
}
