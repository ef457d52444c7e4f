/*
 * Shows the sign-in screen and passes the user's actions to the login and browse flows inherited
 * from LoginActivity. Each onResume tests network reachability and inflates either the online or
 * the offline layout. It records that layout's root id in mBGID and then applies the publication
 * background through loadDesignatedBG, which needs mBGID set first. The Login button and the Enter
 * key read both text fields, disable the buttons and call login, and the authentication callbacks
 * enable them again. onCreate can instead start authentication at once from stored user data when
 * the launching intent asks for automatic login.
 */
package trc.common;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.network.Authentication;
import trc.common.network.Network;
import trc.common.utility.StringTable;

public class LoginScreenActivity extends LoginActivity implements View.OnClickListener, View.OnKeyListener {
    /**
     * Root layout id of whichever layout was loaded last; the online and offline layouts use
     * different ids, so loadDesignatedBG must run after one of the load methods.
     */
    int mBGID;

    private void loadOnlineLayout() {
        Debug.log("Login Screen", "Loading online layout.");
        // setContentView replaces the whole view hierarchy, so every text, hint and listener below
        // is set again on each resume, and both input fields start empty each time.
        setContentView(R.layout.loginscreen);
        mBGID = R.id.LoginScreenLayout;
        TextView tv_caption = (TextView) findViewById(R.id.LoginScreenTextViewCaption);

        if(Publications.isOPSSVariant())
            tv_caption.setText("OPSS has teamed up with NMCD to provide Warfighters with unbiased information and ratings on supplements, natural medicines, and alternative therapies.");
        else
            tv_caption.setText(StringTable.stringForKey("PleaseLoginMessage"));

        TextView tv_text = (TextView) findViewById(R.id.LoginScreenTextViewEmail);
        tv_text.setText(StringTable.stringForKey("EmailAddressLabel"));

        tv_text = (TextView) findViewById(R.id.LoginScreenTextViewPassword);
        tv_text.setText(StringTable.stringForKey("PasswordLabel"));

        tv_text = (TextView) findViewById(R.id.LoginScreenTextBrowse);
        if(Publications.isOPSSVariant())
            tv_text.setTypeface(tv_text.getTypeface(), Typeface.ITALIC);
        tv_text.setText(StringTable.stringForKey("BrowseContentMessage"));

        EditText et = (EditText) findViewById(R.id.LoginScreenEditTextEmail);
        et.setText("");
        if(Publications.isOPSSVariant())
            et.setHint("user@address.mil");
        else
            et.setHint("user@address.com");

        et = (EditText) findViewById(R.id.LoginScreenEditTextPassword);
        et.setText("");
        // Only the password field gets the key listener, so Enter in the email field does not
        // start a login.
        et.setOnKeyListener(this);

        // The click-here text is wired only when Publications.isOPSSVariant() is true; onClick
        // checks the same condition before handling that id.
        if(Publications.isOPSSVariant()){
            tv_text = (TextView) findViewById(R.id.LoginScreenTextClickHere);
            tv_text.setOnClickListener(this);
        }

        Button b = (Button) findViewById(R.id.LoginScreenButtonLogin);
        b.setText(StringTable.stringForKey("LoginButtonLabel"));
        b.setOnClickListener(this);
        b.setEnabled(true);

        b = (Button) findViewById(R.id.LoginScreenButtonForgotPassword);
        b.setText(StringTable.stringForKey("ForgotPasswordButtonLabel"));
        b.setOnClickListener(this);
        b.setEnabled(true);
        
        b = (Button) findViewById(R.id.LoginScreenButtonBrowse);
        b.setText(StringTable.stringForKey("BrowseButtonLabel"));
        b.setOnClickListener(this);
        b.setEnabled(true);
    }

    private void loadOfflineLayout() {
        Debug.log("Login Screen", "Loading offline layout.");
        setContentView(R.layout.loginscreenoffline);
        mBGID = R.id.LoginScreenLayoutOffline;

        TextView tv = (TextView) findViewById(R.id.LoginScreenTextBrowseOffline);
        // Offline, browsing is offered only when a valid content bundle exists; otherwise the
        // message explains that there is no content and the browse button is hidden.
        if (ContentBundle.validContentBundleExists()) {
            tv.setText(StringTable.stringForKey("BrowseContentMessageOffline"));
            
            Button b = (Button) findViewById(R.id.LoginScreenButtonBrowse);
            b.setText(StringTable.stringForKey("BrowseButtonLabel"));
            b.setOnClickListener(this);
        } else {
            tv.setText(StringTable.stringForKey("FatalNotOnlineNoContent"));
            
            Button b = (Button) findViewById(R.id.LoginScreenButtonBrowse);
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            b.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * The background comes from Publications.currentBGResource; a logo value of -1 means no logo,
     * and GONE then removes the image view from the layout so it takes no space.
     */
    private void loadDesignatedBG(){
    	LinearLayout ll = (LinearLayout) findViewById(mBGID);
    	ImageView logo = (ImageView) findViewById(R.id.LoginScreenLogo);
    	ll.setBackgroundDrawable(getResources().getDrawable(Publications.currentBGResource()));
    	int bgLogo = Publications.currentBGLogo();
    	if(bgLogo != -1)
    		logo.setImageDrawable(getResources().getDrawable(bgLogo));
    	else {
    		logo.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.log("LOGINSCREEN", "LOGINSCREEN onCreate()");
        super.onCreate(savedInstanceState);
        setTitle(StringTable.stringForKey("WelcomeMessage"));

        Bundle extras = getIntent().getExtras();

        // The stage is set to the plain login screen first and raised to the auto-login stage
        // below only when automatic login is requested.
        StartupProcess.setStartupProcessStage(StartupProcess.StartupProcessStages.SHOW_LOGIN_SCREEN);
        
        // Start login process here with account email address/password from database if "start_login_automatically" extra is "true"
        if (extras != null) {
            String autoLogin = extras.getString("start_login_automatically");
            // Only the exact string "true" triggers automatic login; a missing extra yields null
            // and falls through to the else branch.
            if (autoLogin != null && autoLogin.equals("true")) {
                Debug.log("LOGINSCREEN", "Instructed to start login process automatically, doing so now.");
                StartupProcess.setStartupProcessStage(StartupProcess.StartupProcessStages.SHOW_LOGIN_SCREEN_AUTO_LOGIN);
                UserData d = UserDB.get_user_data();
                // The stored credentials are copied into the inherited request fields before the
                // request starts.
                emailAddressUsedForRequest = d.emailAddress;
                passwordUsedForRequest = d.password;
                // The delegate is set before start_login_process so that authentication callbacks
                // reach this activity.
                Authentication.delegate = this;
                Authentication.start_login_process(d.emailAddress, d.password);
            } else {
                // The preserved screen stack is cleared only when extras exist without auto-login;
                // with no extras at all it is left untouched.
                Debug.log("LOGINSCREEN", "Clearing the preserved screen stack at the login screen to ensure no crossover between view types.");
                UserDB.clear_preserved_screen_stack_XML();
            }
        }

        // Registered in the shared activity list; in this class it is removed only on the
        // fatal-error path in onResume.
        ActivityList.sharedInstance().add(this);
    }

    @Override
    protected void onStart() {
        Debug.log("LOGINSCREEN", "LOGINSCREEN onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Debug.log("LOGINSCREEN", "LOGINSCREEN onPause()");
        super.onPause();

        // Clearing the delegate while paused stops errors from being routed to this activity;
        // onResume sets it again unless a fatal error is pending.
        ErrorHandler.delegate = null;
    }
    
    @Override
    public void onResume() {
        Debug.log("LOGINSCREEN", "LOGINSCREEN onResume()");

        super.onResume();

        // The reachability test runs before availability is read, and the layout is chosen anew on
        // every resume, so a change in connectivity while paused switches layouts.
        Network.perform_network_reachability_test(this);
        if (Network.network_is_available()) {
            loadOnlineLayout();
        } else {
            loadOfflineLayout();
        }
        
        loadDesignatedBG();

        // In fatal error state the screen still builds its layout, then finishes and leaves the
        // activity list instead of becoming the error delegate.
        if (ErrorHandler.fatalErrorState) {
            finish();
            ActivityList.sharedInstance().remove(this);
        } else {
            ErrorHandler.delegate = this;
        }
        
        
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN starts one login per Enter press rather than one for the down
        // event and one for the up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            Debug.log("Login Screen", "Done button pressed on the keyboard, starting login process.");
            
            EditText et1 = (EditText) findViewById(R.id.LoginScreenEditTextEmail);
            EditText et2 = (EditText) findViewById(R.id.LoginScreenEditTextPassword);
            setAllButtonsEnabled(false);
            login(et1.getText().toString(), et2.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the text field still handles the key as
        // usual.
        return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Debug.log("Login Screen", "Back button press in login screen.");
        }
      
        // Back is only logged; the default handling still runs.
        return super.onKeyDown(keyCode, event);
    }

    /*
     * OnClickListener
     */

    @Override
    public void onClick (View v) {
        // Dispatch is by view id. Forgot password leaves the buttons enabled because it only opens
        // a browser page.
        if (v.getId() == R.id.LoginScreenButtonBrowse) {
            Debug.log("Login Screen", "Browse button pressed.");
            setAllButtonsEnabled(false);
            browse();
        } else if (v.getId() == R.id.LoginScreenButtonForgotPassword) {
            Debug.log("Login Screen", "Forgot password button pressed.");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Network.constants().NETWORK_FORGOT_PASSWORD_URL())));
        } else if (v.getId() == R.id.LoginScreenButtonLogin) {
            Debug.log("Login Screen", "Login button pressed.");

            EditText et1 = (EditText) findViewById(R.id.LoginScreenEditTextEmail);
            EditText et2 = (EditText) findViewById(R.id.LoginScreenEditTextPassword);
            setAllButtonsEnabled(false);
            login(et1.getText().toString(), et2.getText().toString());
        }else if(Publications.isOPSSVariant() && v.getId()== R.id.LoginScreenTextClickHere){
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse("http://www.info-portal.example/landing"));
			startActivity(i);
        }
    }
    
    /**
     * Each lookup is null-checked, so this works with a layout that lacks any of the three
     * buttons.
     */
    private void setAllButtonsEnabled(boolean enabled) {
        Button b = (Button) findViewById(R.id.LoginScreenButtonLogin);
        if (b != null) {
            b.setEnabled(enabled);
        }

        b = (Button) findViewById(R.id.LoginScreenButtonForgotPassword);
        if (b != null) {
            b.setEnabled(enabled);
        }
        
        b = (Button) findViewById(R.id.LoginScreenButtonBrowse);
        if (b != null) {
            b.setEnabled(enabled);
        }
    }
    
    @Override
    public void onAuthenticationFailure(Authentication.LoginFailureReasons reason) {
        super.onAuthenticationFailure(reason);
        // The buttons are enabled again after a failure so the user can retry.
        setAllButtonsEnabled(true);
    }
    
    @Override
    public void onDisplayLoginError(String failureTitleString, String failureMessageString) {
        // Every failure shown here re-enables the buttons too.
        super.onDisplayLoginError(failureTitleString, failureMessageString);
        // Calls the inherited display first, then enables the buttons.
        setAllButtonsEnabled(true);
    }
    
    @Override
    public void onAuthenticationUpdate(boolean authenticationSuccessful,
                                       boolean moveOnToRetrieveUpdates,
                                       int percentProgressComplete,
                                       String progressMessage) {
        super.onAuthenticationUpdate(authenticationSuccessful, moveOnToRetrieveUpdates, percentProgressComplete, progressMessage);
        // The buttons come back only on a successful update; unsuccessful updates leave them as
        // they are.
        if (authenticationSuccessful) {
            setAllButtonsEnabled(true);
        }
    }
    
	@Override
	protected boolean isLoginScreenActivity() {
		// Overrides the inherited query to report that this activity is the login screen.
		return true;
	}
}
