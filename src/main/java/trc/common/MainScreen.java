package trc.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.network.Updater;
import trc.common.utility.StringTable;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Menu;

/**
 * Home menu screen; on each start it restores saved screens once and starts the update check, then
 * reacts to update outcomes.
 */
public class MainScreen extends MenuActivity {
	/**
	 * Static so that the preserved screen hierarchy is restored only on the first start of this
	 * screen in the process, not on later starts.
	 */
	public static boolean shouldRestoreScreenHierarchy = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.log("Main Screen", "MAIN SCREEN onCreate()");
		super.onCreate(savedInstanceState);
		
		// Now that the MenuFragment instance (which is created by super.onCreate) exists, call its
		// method to configure the title area of the main screen properly.
		
		MenuFragment menu_fragment = (MenuFragment)fragment;
		// This must follow super.onCreate, because the menu fragment it casts is only looked up
		// there.
		menu_fragment.configureScreenTitleForMainScreen();
	}

	@Override
	protected void onStart() {
		Debug.log("Main Screen", "MAIN SCREEN onStart()");
		super.onStart();
		
	    // Reset on every start so activity results flow normally again once the main screen is
	    // visible.
	    ActivityFactory.disableActivityFlushResultBehaviour = false;

		LoginActivity.isPendingShowMainScreenRequest = false;
		
		UserData d = UserDB.get_user_data();
		// The expiration warning is shown only for an authenticated user.
		if(d.authenticated)
			UserDB.check_and_warn_for_account_expiration(this, d);
		
		// Every time the main screen is started, we check to see if the preserved screens stack 
		// from a previous activation of the application needs to be loaded/restored.
        
		if (shouldRestoreScreenHierarchy) {
            ActivityFactory.restoreScreenHierarchy(this);
            shouldRestoreScreenHierarchy = false;
		}
		
        // Check for updates.
        
        Updater.user = d;
        // The user must be handed to Updater before updating starts.
        Updater.startUpdating();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        
        // An invalid or expired account takes priority: the user is logged out and the content
        // download check is skipped.
        if (Updater.userAccountExpired || Updater.userAccountNoLongerValid) {
            handleInvalidAccount();
            return;
        }
        
        if (Updater.newContentAvailable && Updater.userChoseToProceedWithContentBundleDownload) {
            handleNewContentUserWantsToDownload();
        }
	}
    
    private void handleInvalidAccount() {
        // If the user account is no longer valid or has expired, the user is logged out and sent to the login screen.
        logoutAndShowLoginScreen();
    }
    
    /**
     * The menu is taken down before the content database is closed so no menu still reads from it.
     */
    private void handleNewContentUserWantsToDownload() {
        // Tear down the menu system before closing the content database.
        Menu.dumpMenu();
        
        ContentBundle.close_content_database();

        // Set the result code to the code that indicates that new content is to be downloaded, and finish.

        setResult(ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN_START_LOGIN_PROCESS);
        finish();

        // Removed from the shared activity list so it is no longer tracked once finishing.
        ActivityList.sharedInstance().remove(this);
    }
    
    @Override
    public void onNewContentBundleAvailable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringTable.stringForKey("AutomaticAuthNewContentMsg"))
               .setTitle(StringTable.stringForKey("AutomaticAuthNewContentTitle"))
               .setCancelable(false)
               .setPositiveButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleYesButton"), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       Updater.userChoseToProceedWithContentBundleDownload = true;
                       handleNewContentUserWantsToDownload();
                       return;
                   }
               })
               .setNegativeButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleNoButton"), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // Declining only closes the dialog; the download flag stays as it was.
                       dialog.cancel();
                   }
               });
        builder.create().show();
    }

    @Override
    public void onUserAccountNoLongerValid() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringTable.stringForKey("AutomaticAuthUserAccountInvalidMsg"))
               .setTitle(StringTable.stringForKey("AutomaticAuthUserAccountInvalidTitle"))
               .setCancelable(false)
               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       handleInvalidAccount();
                   }
               });
        builder.create().show();
    }
    
    @Override
    public void onUserAccountExpired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringTable.stringForKey("AutomaticAuthUserAccountExpiredMsg"))
               .setTitle(StringTable.stringForKey("AutomaticAuthUserAccountExpiredTitle"))
               .setCancelable(false)
               .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                       handleInvalidAccount();
                   }
               });
        builder.create().show();
    }
}
