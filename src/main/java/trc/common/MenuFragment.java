/*
 * Shows one level of the XML-driven menu as a list and handles the taps and button clicks made on
 * it. onCreateView takes the shared Menu's current component, stores it in menuComponent and
 * builds a SubMenuAdapter over the children that are visible to the stored user. onStart reports
 * that component to analytics, and onResume fills the title bar with its caption and its parent's
 * caption. Tapping a row passes the host activity to the chosen child's didSelectComponent.
 * onClick serves the logout, My Account and subscribe buttons: it edits the stored user record
 * through dialogs, opens a subscription URL, or logs out and finishes the activity with a
 * show-login result.
 */
package trc.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.Component;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.MyAccount;
import trc.common.xmlmenusystem.URL;

public class MenuFragment extends ContentFragment implements AdapterView.OnItemClickListener, View.OnClickListener{

	/**
	 * Holds the menu's visible children; it is set in onCreateView and invalidated on every
	 * onResume.
	 */
	private ListView listView;
	/**
	 * Holds the Menu's current component as it was at view creation. onStart, onResume and the
	 * subscribe click all read it, and the subscribe click adds a URL child to it.
	 */
	public Component menuComponent;
	/**
	 * Together with the next three fields, holds the widgets of the most recently inflated My
	 * Account cell. The NABP and DOB dialogs write the saved value and a new button label into
	 * them, so they stay null until that cell is first inflated.
	 */
	private TextView nabpTextView;
	private Button nabpButton;
	private TextView dobTextView;
	private Button dobButton;
	
	/**
	 * Holds the inflated menu_fragment layout. onResume and configureScreenTitleForMainScreen look
	 * up title views in it, so they must run after onCreateView.
	 */
	protected View rootView;
	
	/********************************************************************************************************************************/
	
	private class SubMenuAdapter extends BaseAdapter{

		/**
		 * Holds the result of childrenVisibleToUser for the stored user, or null when the adapter
		 * was built without a menu; every count and lookup treats null as an empty list.
		 */
		private ArrayList<Component> menuChildren;

		public SubMenuAdapter(Component menu) {
			super();
			
			// A null menu is accepted and gives an adapter with zero rows instead of an exception.
			if (menu != null){
				menuChildren = menu.childrenVisibleToUser(UserDB.get_user_data());
			} else {
				Debug.log("MENU SCREEN", "Initializing ListView for menu screen, this menu has no children!");
				
				menuChildren = null;
			}
		}

		/**
		 * This must return false because isEnabled turns off the My Account row, and ListView only
		 * asks isEnabled row by row when this returns false.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			// If our menu has children, then we're not empty. Otherwise, we are.

			return (menuChildren == null || menuChildren.size() == 0);
		}

		@Override
		public boolean isEnabled(int position) {
			
			boolean componentEnabled = true;
			
			// Get the component for this line...
			
			Component component = (Component) this.getItem(position);
			
			// The My Account row is disabled as a whole, so ListView never delivers it to
			// onItemClick.
			if (component.componentType == MyAccount.MY_ACCOUNT_COMPONENT_TYPE){  // gross
				return(false);
			}
			
			return(componentEnabled);
			
		}

		@Override
		public int getCount() {
			
			if (menuChildren != null ){
				return(menuChildren.size());
			} else {
				return(0);
			}
			
		}

		@Override
		public Object getItem(int position) {

			// Return the menu at position.
			
			if ( (menuChildren != null ) && (position < menuChildren.size()) ){
				return(menuChildren.get(position));
			} else {
				Debug.log("MENU SCREEN", "Request for the child of this submenu at position " + position + ", invalid position.");
				return(null);
			}
		}

		/**
		 * Every row reports id 0; onItemClick ignores the id and works from the position.
		 */
		@Override
		public long getItemId(int position) {
			
			return(0);
			
		}

		/**
		 * Type 1 marks the My Account cell and type 0 marks every other row, so the ListView only
		 * recycles a view into a row of the same kind.
		 */
		@Override
		public int getItemViewType(int position) {
			
			// Query the backing semantic and return
			
			Component component = (Component) this.getItem(position);
			
			if (component.componentType == MyAccount.MY_ACCOUNT_COMPONENT_TYPE){  // gross
				return(1);
			} else {
				return(0);
			}
			
		}

		@Override
		public int getViewTypeCount() {
			// We have two types, one for regular menu content and a special type for "MyAccount".
			
			return(2);
		}

		@Override
		public View getView(int position, View view, ViewGroup parentView) {

			if (menuChildren == null || menuChildren.size() < position){
				return(null);
			}
			
			// Get the component of interest.
			
			Component component = menuChildren.get(position);
			
			// Recycled views arrive matched by getItemViewType. A non-null view here is therefore
			// always a myaccountcell, and one in the else branch always carries a wrapper tag.
			if (component.componentType == MyAccount.MY_ACCOUNT_COMPONENT_TYPE){  // gross.
				
				// Only a freshly inflated cell refreshes the four My Account fields; a recycled
				// cell keeps the widgets found earlier.
				if (view == null){
					
					view = getActivity().getLayoutInflater().inflate(R.layout.myaccountcell, parentView, false);
					
					nabpTextView = (TextView) view.findViewById(R.id.MyAccountCurrentNABPLabel);
					nabpButton = (Button) view.findViewById(R.id.MyAccountNABPButton);
					
					dobTextView = (TextView) view.findViewById(R.id.MyAccountCurrentDOBLabel);
					dobButton = (Button) view.findViewById(R.id.MyAccountDOBButton);
					
				}
				
				// configureViewForComponent runs on new and recycled views alike, so the cell is
				// rebound on every call.
				component.configureViewForComponent(view, MenuFragment.this.getActivity());
				
			} else {
			
				DynamicLengthTextCellWrapper wrapper = null;
				
				// A new cell stores its wrapper as the view tag, so a recycled cell reuses that
				// wrapper instead of building another.
				if(view == null){

					view = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parentView, false);

					wrapper = new DynamicLengthTextCellWrapper(view);
					view.setTag(wrapper);

				} else {
					wrapper = (DynamicLengthTextCellWrapper)view.getTag();
				}

				component.configureWrapperForComponent(wrapper, MenuFragment.this.getActivity());
				
			}
			
			return(view);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated without attaching it, because the fragment framework attaches the
		// returned view itself.
		rootView =  inflater.inflate(R.layout.menu_fragment, container, false);
		
		boolean foundNDMainMenu = false;
		
		// The logo header replaces the normal title bar only on the main menu of an ND or NDC
		// publication; every other screen keeps MenuTitleLinearLayout.
		if ((Publications.currentPublicationType() == Publications.PublicationType.ND || Publications.currentPublicationType() == Publications.PublicationType.NDC) &&
				(Menu.sharedInstance().isCurrentComponentMainMenu())
			){
			
			RelativeLayout titleLogoLayout = (RelativeLayout) rootView.findViewById(R.id.NDMenuTitleLogoLayout);
			titleLogoLayout.setVisibility(View.VISIBLE);
			
			LinearLayout hiddenLayout = (LinearLayout) rootView.findViewById(R.id.MenuTitleLinearLayout);
			hiddenLayout.setVisibility(View.GONE);
			
			ImageView logoImage = (ImageView) rootView.findViewById(R.id.NDMenuTitleLogoLayoutLogoImage);
			logoImage.setImageResource(Publications.currentMenuLogoResource());
			
			foundNDMainMenu = true;
		}
		
		UserData user = UserDB.get_user_data();
		
		// The subscribe button lives in the logo layout on the ND main menu, otherwise in the regular title bar.

		Button subscribeButton;
		
		// The flag picks which of the two buttons acts as the subscribe button, since the visible
		// header differs.
		if (foundNDMainMenu == true){
			subscribeButton = (Button) rootView.findViewById(R.id.logoSubscribeButton);
		} else {
			subscribeButton = (Button) rootView.findViewById(R.id.MenuSubscribeButton);
		}
		
		// Signed-in users never see the subscribe button; for everyone else it gets its label and
		// sends its clicks to onClick.
		if(user.authenticated == false){
			
			subscribeButton.setText(StringTable.stringForKey("SubscribeButtonLabel"));
			subscribeButton.setVisibility(View.VISIBLE);
			subscribeButton.setOnClickListener(this);

		} else {
			
			subscribeButton.setVisibility(View.GONE);
			
		}
		
		listView = (ListView)rootView.findViewById(android.R.id.list);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		
		// Create the menu adapter from the current menu component.
		
		menuComponent = Menu.sharedInstance().currentComponent;
		
		// The adapter is built once per view creation from the component that is current at this
		// moment.
		listView.setAdapter(new SubMenuAdapter(menuComponent));
		
		return(rootView);
		
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		// The page view is reported on every start, so coming back to this screen from a child
		// screen counts again.
		TRCGoogleAnalytics.trackSubmenuPageView(menuComponent);
	}
	
	@Override
	public void onResume(){
		
		super.onResume();
		
		// Dynamic updating...
		
		Component currentMenu = menuComponent;
		
		// When menuComponent is null, the title views keep the text they had when inflated.
		if (currentMenu != null){
			
			HTMLTextView htmlTextView = (HTMLTextView) rootView.findViewById(R.id.HTMLTextViewTitleCurrentMenu);
			htmlTextView.setHTMLText(currentMenu.caption);

			// The previous-menu label is filled only for a component that has a parent, with 10
			// passed as its maximum length.
			if (currentMenu.parent != null){
				htmlTextView = (HTMLTextView) rootView.findViewById(R.id.HTMLTextViewTitlePreviousMenu);
				htmlTextView.setHTMLTextWithMaxLength(currentMenu.parent.caption, 10);
			}
		}
		
		// This forces the visible rows to rebind, so the cells show user data that changed while
		// the screen was away.
		listView.invalidateViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent){
		
		// We bubble up if we don't handle...
		
		return false;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		UserData user = UserDB.get_user_data();
				
		// The position is mapped onto the adapter's own list, the rows on screen.
		Component component = (Component) parent.getItemAtPosition(position);
	
		Debug.log("SUBMENU", "User tapped item at index " + position + ", with caption = [" +component.caption + "]");		
		
		// The tapped component decides what happens next; the fragment only supplies the host
		// activity.
		component.didSelectComponent(this.getActivity());
	}

	@Override
	public void onClick(View view) {
		
		// Clicks come from the logout button, the "MyAccount" cell buttons or the subscribe button.
		
		if (view.getId() == R.id.MyAccountLogOutButton){
			
			Debug.log("MENU", "Log out button pressed.");
			
			logoutAndShowLoginScreen();
			
		} else if (view.getId() == R.id.MyAccountNABPButton){
			
			// The NABP dialog uses a digits-only entry box as its body and a disabled, transparent
			// EditText as its custom title.
			final EditText input = new EditText(getActivity());

			input.setText("", TextView.BufferType.EDITABLE);
			input.setInputType(InputType.TYPE_CLASS_PHONE);
			input.setKeyListener(new DigitsKeyListener());
			
			final EditText titleView = new EditText(getActivity());
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			titleView.setText(StringTable.stringForKey("NABPEnterID"));
			titleView.setEnabled(false);
			titleView.setBackgroundColor(Color.TRANSPARENT);
			titleView.setTextColor(Color.WHITE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		        	String nabpString = input.getText().toString();
		        	
		        	// An empty entry is also shorter than 6 and lands here, so only entries of 6
		        	// to 10 characters reach the save branch. For example, 12345 shows this alert
		        	// and 1234567 is saved.
		        	if(nabpString != null && (nabpString.length() < 6 || nabpString.length() > 10)){
		        		
		        		AlertDialog.Builder invalidNABPAlertBuilder = new AlertDialog.Builder(getActivity());
		        		
						invalidNABPAlertBuilder.setMessage("NABP e-Profile numbers must be from 6 to 10 characters long.")
							.setTitle("Invalid NABP e-Profile Number")
							.setPositiveButton("Ok", new EmptyListener());
						
						// 3. Get the AlertDialog from create()
						AlertDialog invalidNABPAlert = invalidNABPAlertBuilder.create();
		        		
						invalidNABPAlert.show();
		        		
		        	} else if(nabpString != null && nabpString.length() > 0){
			            // The user record is read, changed and written back through UserDB. The My
			            // Account cell fields then show the new value at once.
			            UserData user = UserDB.get_user_data();
			            user.NABP = nabpString;
			            UserDB.set_user_data(user);
			        	
			            nabpTextView.setText(nabpString);
			        	nabpButton.setText(StringTable.stringForKey("NABPChangeButton"));
			        	
	
			            Debug.log("MyAccount", "Set user NABP to: " + nabpString);
		        	}

		        }
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    });
			
			builder.setView(input);

			builder.setCustomTitle(titleView);

			builder.show();
			
		} else if (view.getId() == R.id.MyAccountDOBButton){
			// The DOB dialog has the same shape as the NABP dialog, but its entry box has no
			// digits-only filter; the format is checked when Ok is pressed.
			final EditText input = new EditText(getActivity());

			input.setText("", TextView.BufferType.EDITABLE);

			final EditText titleView = new EditText(getActivity());
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			titleView.setText(StringTable.stringForKey("Enter your date of birth: (MM/DD)"));
			titleView.setEnabled(false);
			titleView.setBackgroundColor(Color.TRANSPARENT);
			titleView.setTextColor(Color.WHITE);
					
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {

		        	String dobString = input.getText().toString();
		        	
		        	// Any entry that is empty or fails UserData.isValidDOBString gets the format
		        	// alert, and the stored DOB is left unchanged.
		        	if(dobString != null && dobString.length() > 0 && UserData.isValidDOBString(dobString)){
			            UserData user = UserDB.get_user_data();
			            user.DOB = dobString;
			            UserDB.set_user_data(user);
			        	
			            dobTextView.setText(dobString);
			        	dobButton.setText("Change DoB");
			        	
	
			            Debug.log("MyAccount", "Set user DOB to: " + dobString);
		        	} else {
		        		AlertDialog.Builder invalidDOBAlertBuilder = new AlertDialog.Builder(getActivity());
		        		
		        		EmptyListener emptyListener = new EmptyListener();
		        		
						invalidDOBAlertBuilder.setTitle("Invalid Format")
							.setMessage("Invalid.  Please enter your date of birth with the format MM/DD.")
							.setPositiveButton("Ok", emptyListener);
						
						// 4. Show the alert
						invalidDOBAlertBuilder.show();
		        		
		        	}
		        	
		        }
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    });
			
			builder.setView(input);

			builder.setCustomTitle(titleView);

			builder.show();
		} else if (view.getId() == R.id.MenuSubscribeButton || view.getId() == R.id.logoSubscribeButton){
			
			// The subscription URL is created only when the network test returns true; otherwise
			// nothing more happens here.
			if (Network.perform_network_test_warn_if_unavailable(getActivity())){

				// 1.  Create the URL object.

				String urlName = StringTable.stringForKey("SubscribeButtonLabel");

				// A URL component for the subscribe address is built here and marked so that it
				// cannot be recreated from a descriptor. It is then added as a child of the
				// current menu and selected.
				URL subscriptionURL = new URL(urlName, Network.constants().NETWORK_SUBSCRIBE_URL());
				subscriptionURL.canBeRecreatedFromDescriptor = false;

				menuComponent.add(subscriptionURL);

				// 3. Perform the URL selection stuff.

				subscriptionURL.recordComponentSelection(this.getActivity(), null);

			}
			
		}
	}

	/**
	 * Signs the user out and clears shared state in a fixed order: the user session, the menu, the
	 * content database, and then the activity. setResult comes before finish so that the calling
	 * activity receives the show-login code.
	 */
	public void logoutAndShowLoginScreen(){
		// Go back and get the user to log in.
		
		UserDB.log_out();				
		
		Menu.dumpMenu();
		
		ContentBundle.close_content_database();
		
		// Snap to login.  Result code 3 asks the caller to show the login screen again.
		
		getActivity().setResult(ActivityFactory.ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN);
		getActivity().finish();

		// Remove it from the activity list.
		
		ActivityList list = ActivityList.sharedInstance();
		
		// The finished activity is also removed from the shared ActivityList.
		list.remove(getActivity());
		
	}
	
	/**
	 * Hides the previous-menu label and its separator, then centers the current title. It reads
	 * rootView, so it may only be called after onCreateView.
	 */
	public void configureScreenTitleForMainScreen(){
		
		View previousMenuTitleTextView = rootView.findViewById(R.id.HTMLTextViewTitlePreviousMenu);
		previousMenuTitleTextView.setVisibility(View.GONE);
		
		View previousMenuTitleImageView = rootView.findViewById(R.id.ImageTitleSeparator);
		previousMenuTitleImageView.setVisibility(View.GONE);
		
		
		HTMLTextView currentTitle = (HTMLTextView)rootView.findViewById(R.id.HTMLTextViewTitleCurrentMenu);
		// The two Gravity flags share no bits, so adding them gives the same value as OR-ing them.
		currentTitle.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
		
	}
	
}
