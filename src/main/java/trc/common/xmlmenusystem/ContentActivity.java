package trc.common.xmlmenusystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import trc.common.ActivityList;
import trc.common.R;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.debug.ErrorHandlerDelegate;
import trc.common.network.Updater;
import trc.common.network.UpdaterDelegate;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;

//-----------------------------------------------------
public class ContentActivity extends Activity implements View.OnKeyListener, ErrorHandlerDelegate, UpdaterDelegate
{
	protected Component componentAtActivityStart; // component that was in the view when this activity was started

	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  // Read before super.onCreate so the component that was current when this screen opened is
	  // kept for the back-key check.
	  componentAtActivityStart = Menu.sharedInstance().currentComponent;
		// save the "state" of the application (the current component)
	  
	  ActivityList.sharedInstance().add(this);

		// the subclass will clean this up pretty well...
		super.onCreate(savedInstanceState);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onPostCreate(Bundle savedInstanceStates)
	{
		// the subclass will clean this up pretty well...
		super.onPostCreate(savedInstanceStates);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	protected void onStart()
	{
		super.onStart();
		
  		// While a preserved screen stack is being restored, each started activity pushes the next
  		// saved component; otherwise the current hierarchy is saved.
  		if(ActivityFactory.isRestoringPreservedScreenStack())
  		{
  			ActivityFactory.pushNextPreservedComponent(this);
  		}
  		else
  		{
  			ActivityFactory.saveScreenHierarchy();
  		}
	}
	
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();

		// Set on every resume so the activity in the foreground receives error callbacks.
		ErrorHandler.delegate = this;  // anything requiring some authentication/authorization will need to have an error handler, since a needed component
		                               // could have been deleted out from under it during an update or something while the user is using the app
		
		Updater.setUpdaterDelegate(this);
	}
	
	//---------------------------------------------------------------------------------------------
	public void onPause()
	{
		// Cleared on pause so update prompts are not shown by an activity that is not in the
		// foreground.
		Updater.setUpdaterDelegate(null);
	
		super.onPause();
	}

	//---------------------------------------------------------------------------------------------
	protected void setCurrentScreenTitle(String caption)
	{
		HTMLTextView title = (HTMLTextView)findViewById(R.id.HTMLTextViewTitleCurrentMenu);
		
		if(caption != null)
			title.setHTMLText(caption);
		else
			title.setHTMLText("");  // if caption is null, which means we are returning a menu that is no longer defined in the system menu, just set it to blank for safety's sake
	}

	//---------------------------------------------------------------------------------------------
	protected void setPreviousScreenTitle(String previousCaption)
	{
		// Previous-screen captions are limited to 10 in length when passed to
		// setHTMLTextWithMaxLength.
		final int maxWidthForCaptionNames = 10;
		
		HTMLTextView previousTitle = (HTMLTextView)findViewById(R.id.HTMLTextViewTitlePreviousMenu);
		
		previousTitle.setHTMLTextWithMaxLength(previousCaption, maxWidthForCaptionNames);
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// If the menu's current component has moved on since this screen opened, the back
			// press is ignored so the screen stays until the load finishes.
			if(!componentAtActivityStart.isEqualTo(Menu.sharedInstance().currentComponent)) {
				// we're in the middle of a long-running content load, the user hit the back button, so our
				// component isn't matching any longer -- bypass the finish() and those functions until the load is complete
				Debug.log("MENU","Back button press in ContentActivity object, I am NOT on the right component, ignoring the back press.");
				Debug.log("MENU"," - Current component is " + Menu.sharedInstance().currentComponent.toString());
				Debug.log("MENU"," - My component is " + componentAtActivityStart.toString());
				return false;  
			}

			// we are either on the right screen, no background threads or loads are in process, or we weren't able to determine on which screen this activity was started
			Debug.log("MENU","Back button press in ContentActivity object, I am on the right component, so allowing the back press.");

			// tell the ActivityFactory directly that this activity is going back to the last menu
			ActivityFactory.handleActivityFinished(false, this);
			
			// The activity is removed from ActivityList before finish(), after the factory has
			// been told it closed.
			ActivityList.sharedInstance().remove(this);
			finish();
			// Returning false even after handling back; the activity is already finishing.
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	//For Text typing
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		return false;
	}
	//---------------------------------------------------------------------------------------------
	//
	// Begin Interface methods
	//
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------

	//---------------------------------------------------------------------------------------------
	// Interface method for ErrorHandlerDelegate
	@Override
	public void onFatalError(ErrorHandler errorHandler)
	{
		errorHandler.context = this;
		// The handler is given this activity as its context and run on the UI thread, since
		// callbacks may come from background threads.
		runOnUiThread(errorHandler);
	}

	//---------------------------------------------------------------------------------------------
	// Interface method for ErrorHandlerDelegate
	@Override
	public void onWarning(ErrorHandler errorHandler)
	{
		errorHandler.context = this;
		runOnUiThread(errorHandler);
	}

	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result code is passed to ActivityFactory; requestCode is not used.
		ActivityFactory.handleComponentActivityResult(resultCode, this);
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onNewContentBundleAvailable()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringTable.stringForKey("AutomaticAuthNewContentMsg"))
		       .setTitle(StringTable.stringForKey("AutomaticAuthNewContentTitle"))
		       .setCancelable(false)
		       .setPositiveButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleYesButton"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   
		        	   // yes, we want to proceed with the re-download, set the flag and then pretend that the user closed this activity
		        	    Updater.userChoseToProceedWithContentBundleDownload = true;
		        	    
		        	    // Treated as a user close with the flag true, so the factory can move on
		        	    // to the download instead of the previous menu.
		        	    ActivityFactory.handleActivityFinished(true, ContentActivity.this);
		               
		        	    finish();
		        	    
		        	    ActivityList.sharedInstance().remove(ContentActivity.this);
		           }
		       })
		       .setNegativeButton(StringTable.stringForKey("ConfirmDownloadNewContentBundleNoButton"), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // Declining only closes the dialog; the activity stays and the download
		                // flag is left as it was.
		                dialog.cancel();
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onUserAccountNoLongerValid()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringTable.stringForKey("AutomaticAuthUserAccountInvalidMsg"))
		       .setTitle(StringTable.stringForKey("AutomaticAuthUserAccountInvalidTitle"))
		       .setCancelable(false)
		       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   
	        	    // The account can no longer be used, so this screen is closed the same way as
	        	    // when a new bundle is accepted.
	        	    ActivityFactory.handleActivityFinished(true, ContentActivity.this);

	        	    finish();
	        	    
	        	    ActivityList.sharedInstance().remove(ContentActivity.this);
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	public void onUserAccountExpired()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(StringTable.stringForKey("AutomaticAuthUserAccountExpiredMsg"))
		       .setTitle(StringTable.stringForKey("AutomaticAuthUserAccountExpiredTitle"))
		       .setCancelable(false)
		       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.dismiss();
		        	   
	        	    ActivityFactory.handleActivityFinished(true, ContentActivity.this);

	        	    finish();
	        	    
	        	    ActivityList.sharedInstance().remove(ContentActivity.this);
		           }
		       });
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	//---------------------------------------------------------------------------------------------
	@Override 
	public void onConfigurationChanged(Configuration newConfig)
	{
		Debug.log("SYSTEM", "onConfigurationChanged() for a content activity, this will prevent the activity from being restarted");
		
	 super.onConfigurationChanged(newConfig); 
	}
	
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// Only logged; destruction goes ahead whether or not the activity is finishing.
		if(!isFinishing())
			Debug.log("SYSTEM", "onDestroy() for a content activity and isFinishing() is false, ignoring it.");

		super.onDestroy();
	}
}

//-----------------------------------------------------
