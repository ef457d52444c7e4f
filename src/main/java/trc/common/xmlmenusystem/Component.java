package trc.common.xmlmenusystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import trc.common.R;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.HTMLTextView;
import trc.common.utility.ImageCache;
import trc.common.utility.StringTable;

//========================================================================================================================================
// Component.java Methods
//========================================================================================================================================
public class Component {
	
	//Components are used to display menu items in the UI, as well as to perform a function respecting their type
	
	//Enumerators
	public enum RequiredLogonStatus {
		LOGIN_STATUS_PUBLIC,
		LOGIN_STATUS_LOGGEDIN,
		LOGIN_STATUS_LOGGEDOUT,
		LOGIN_STATUS_LOGGEDINONLY
	}
	
	//Variables
	public static final int COMPONENT_TYPE = 0x0;
	public int componentType = COMPONENT_TYPE;
	public RequiredLogonStatus loginStatus = RequiredLogonStatus.LOGIN_STATUS_PUBLIC;
	public String imageFileName = null;
	public String caption = null;
	public Component parent = null; //used to easily traverse the parents to return the menu and rebuild the view hierarchy after a selection X levels deep
	public boolean alterMenuComponentTracking = true; //when false, selecting this component does not update the menu's parent/next component tracking
	public boolean canBeRecreatedFromDescriptor = true; //set to false to indicate that this object cannot be restored from its descriptor element
	
	//Requirements for this component
	private static final byte DEVICE_REQUIREMENT_NONE = 0x0;
	private static final byte DEVICE_REQUIREMENT_MULTITASKING = 0x1;
	private static final byte DEVICE_REQUIREMENT_IOS = 0x2;
	private static final byte DEVICE_REQUIREMENT_ANDROID = 0x4;
	private byte deviceRequirements = DEVICE_REQUIREMENT_NONE;
	
	
	//Methods
	public void setDeviceRequirementsFromString(String requirements) {
		
		// Flags are OR-ed in, so repeated calls accumulate and unrecognised names are ignored.
		for (String requirement : requirements.split("\\|")) {
			if (requirement.equalsIgnoreCase("Multitasking"))
				deviceRequirements |= DEVICE_REQUIREMENT_MULTITASKING;
			else if (requirement.equalsIgnoreCase("iOSOnly"))
				deviceRequirements |= DEVICE_REQUIREMENT_IOS;
			else if (requirement.equalsIgnoreCase("AndroidOnly"))
				deviceRequirements |= DEVICE_REQUIREMENT_ANDROID;
		}
	
	}
	
	
	public void add(Component newComponent) {
		//abstract method
		Debug.log("MENU", "Warning:  Tried to add a component to a non-composite component.");
	}
	
	
	public void removeAllChildren() {
		//abstract method
		Debug.log("MENU", "Warning:  Tried to remove all children on a non-composite component.");
	}
	
	
	public void configureViewForComponent(View componentView, Context context) {
		//abstract method
	}
	
	
	public void configureWrapperForComponent(DynamicLengthTextCellWrapper wrapper, Context context) {
		
		if (imageFileName != null) {
			wrapper.getImageView().setVisibility(View.VISIBLE);
			
			// load the image through the image cache
			wrapper.getImageView().setBackgroundDrawable(ImageCache.imageFromCache(imageFileName));
			
		} else
			wrapper.getImageView().setVisibility(View.GONE);
		
		
		if (caption != null) {
			HTMLTextView captionView = wrapper.getTextView();
			captionView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			captionView.setHTMLText(caption);
		} else
			wrapper.getTextView().setText("");
		
		
		//Handle the different cases for displaying the padlock icon when private information lies behind this cell
		wrapper.getAccessoryView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.disclosure));
		// Public components always show the disclosure arrow; the lock appears only for
		// members-only items when the user is not authenticated.
		if (loginStatus != Component.RequiredLogonStatus.LOGIN_STATUS_PUBLIC) { //hide everything by default for public components
	        if (UserDB.get_user_data().authenticated) {
            } else {
                if (loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDIN) { //show lock for requires members only
                    wrapper.getAccessoryView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lock));
                }
            }
		}
	}
	
	
	public Component childMatchingComponent(Component matchingComponent) {
		return null;
	}
	
	
	public ArrayList<Component> children() {
		return null;
	}
	
	
	public ArrayList<Component> childrenVisibleToUser(UserData user) {
		return null;
	}
	
	
	public String generateDescriptorElement() {
		//abstract method
		return null;
	}
	
	
	public void initializeWithDescriptorElement(Component parentComponent, String descriptorElement) {
		//abstract method
	}
	
	
	public void didSelectComponent(Activity currentActivity) {
		if (!canCurrentUserSelectComponent()) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(currentActivity);
			alertBuilder.setTitle(StringTable.stringForKey("RequiresLoginMsgTitle"))
			.setMessage(StringTable.stringForKey("RequiresLoginMsg"))
			.setPositiveButton("Ok", new EmptyListener());
			AlertDialog alert = alertBuilder.create();
			alert.show();
		} else
			recordComponentSelection(currentActivity, null);
	}
	
	
	public void recordComponentSelection(Activity parentActivity, Bundle componentExtras) {
		
		// When false, the parent link and next component are left as they are, so this component
		// is not part of the saved chain it would otherwise extend.
		if (alterMenuComponentTracking) {
			parent = Menu.sharedInstance().currentComponent;
			Menu.sharedInstance().nextComponent = this;
		}
		
		ActivityFactory.pushActivityForComponent(parentActivity, this, componentExtras);
		
	}
	
	
	/**
	 * Authenticated users may select anything except logged-out-only items; others may select only
	 * public and logged-out items.
	 */
	public boolean canCurrentUserSelectComponent() { //whether the current user's login state allows selecting this component

		UserData user = UserDB.get_user_data();
		
		if (user.authenticated)
			if (loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_PUBLIC || loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDIN
					|| loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDINONLY)
				return true;
			else
				return false;
		else
			if (loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_PUBLIC || loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDOUT)
				return true;
			else
				return false;
		
	}
	
	
	public boolean isVisibleToAuthenticatedUsers() {
		if (loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDOUT)
			return false;
		return true;
	}
	
	
	public boolean isVisibleToNonAuthenticatedUsers() {
		if (loginStatus == Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDINONLY)
			return false;
		return true;
	}
	
	
	/**
	 * Multitasking or iOS-only requirements hide the component; the Android flag alone keeps it
	 * visible.
	 */
	public boolean isVisibleOnThisDevice() {
		boolean visible = true;
		if ((deviceRequirements & DEVICE_REQUIREMENT_MULTITASKING) > 0) {
			visible = false;
		}
		if ((deviceRequirements & DEVICE_REQUIREMENT_IOS) > 0) { //nonsensical in Android OS
			visible = false;
		}
		return visible;
	}
	
	
	/**
	 * Only the type is compared here; subclasses narrow this, and a null argument throws.
	 */
	public boolean isEqualTo(Component otherComponent) {
		if (otherComponent.componentType == componentType)
			return true;
		else
			return false;
	}
	
	
	public boolean canBeRecreatedFromDescriptor() {
		return canBeRecreatedFromDescriptor;
	}
	
	
	public String toString() {
		return "[Type-less Component]";
	}
	
}
