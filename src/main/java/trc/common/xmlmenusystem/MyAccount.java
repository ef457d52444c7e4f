/*
 * A menu item whose row is an account panel rather than a link. It shows the signed-in user's
 * email and a log-out button. For two publication types it also shows NABP and date-of-birth rows
 * with set or change buttons. Selecting the item does nothing because the panel's buttons do the
 * work, all through one click listener supplied by the hosting context. The item is excluded from
 * descriptor-based recreation.
 */
package trc.common.xmlmenusystem;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import trc.common.Publications;
import trc.common.R;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.utility.StringTable;

/**
 * The myAccount class represents the menu item to manage the current users account, including showing the current user's user name 
 * and letting the user log out.
 */
public class MyAccount extends Component
{
    public static final int MY_ACCOUNT_COMPONENT_TYPE = 8;

    /**
     * Initialization.
     */
    public MyAccount()
    {
        componentType = MY_ACCOUNT_COMPONENT_TYPE;
    }

    /**
     * Fill in the account view; the context handles the button clicks.
     */
    public void configureViewForComponent(View view, Context context)
    {
        TextView currentUserTitleLabel = (TextView) view.findViewById(R.id.MyAccountCurrentUserTitleLabel);
        currentUserTitleLabel.setText(StringTable.stringForKey("MyAccountCellCurrentUserLabel"));
        Button logOutButton = (Button) view.findViewById(R.id.MyAccountLogOutButton);
        logOutButton.setText(StringTable.stringForKey("MyAccountCellLogOutLabel"));
        // The context must implement View.OnClickListener, or this cast throws ClassCastException.
        // The same listener receives clicks from the log-out, NABP and date-of-birth buttons, so
        // it has to tell them apart, for example by view id.
        View.OnClickListener clickHandler = (View.OnClickListener) context;
        logOutButton.setOnClickListener(clickHandler);        
        
        // The email is read from the stored user data when the view is configured, so a later
        // change appears only when the view is configured again.
        UserData userData = UserDB.get_user_data();
        TextView currentUserLabel = (TextView) view.findViewById(R.id.MyAccountCurrentUserLabel);
        currentUserLabel.setText(userData.emailAddress);
        
        // Only PL and PTL show the NABP and date-of-birth rows. For other types this method leaves
        // those views at whatever visibility the layout gives them.
        if ((Publications.currentPublicationType() == Publications.PublicationType.PL) || (Publications.currentPublicationType() == Publications.PublicationType.PTL)) {
            view.findViewById(R.id.MyAccountNABPLayout).setVisibility(View.VISIBLE);
            TextView NABPLabel = (TextView) view.findViewById(R.id.MyAccountNABPLabel);
            NABPLabel.setText(StringTable.stringForKey("NABPLabel"));
            TextView currentNABPLabel = (TextView) view.findViewById(R.id.MyAccountCurrentNABPLabel);
            currentNABPLabel.setVisibility(View.VISIBLE);
            Button NABPButton = (Button) view.findViewById(R.id.MyAccountNABPButton);
            NABPButton.setOnClickListener(clickHandler);
            // A valid NABP is shown with a change button; otherwise a not-set placeholder and a
            // set button appear. The date-of-birth rows below follow the same pattern with fixed
            // English text.
            if (userData.isNABPValid() == true) {
                currentNABPLabel.setText(userData.NABP);
                NABPButton.setText(StringTable.stringForKey("NABPChangeButton"));
            } else {
                currentNABPLabel.setText(StringTable.stringForKey("NABPNotSet"));
                NABPButton.setText(StringTable.stringForKey("NABPSetButton"));            
            }
            
            // Date of birth.
            view.findViewById(R.id.MyAccountDOBLayout).setVisibility(View.VISIBLE);
            TextView DOBLabel = (TextView) view.findViewById(R.id.MyAccountDOBLabel);
            DOBLabel.setVisibility(View.VISIBLE);
            DOBLabel.setText("Date of birth:");
            TextView currentDOBLabel = (TextView) view.findViewById(R.id.MyAccountCurrentDOBLabel);
            currentDOBLabel.setVisibility(View.VISIBLE);
            Button DOBButton = (Button) view.findViewById(R.id.MyAccountDOBButton);
            DOBButton.setOnClickListener(clickHandler);
            if (userData.isDOBValid() == true) {
                currentDOBLabel.setText(userData.DOB);
                DOBButton.setText("Change DoB");
            } else {
                currentDOBLabel.setText("Not yet set.");
                DOBButton.setText("Set DoB");            
            }
        }
    }
    
    
    /**
     * This component cannot be recreated during app-start.
     */
    public boolean canBeRecreatedFromDescriptor()
    {
        return false;
    }
    
    public void didSelectComponent(Activity activity)
    {
        // Do nothing, the subviews handle access.
    }
}
