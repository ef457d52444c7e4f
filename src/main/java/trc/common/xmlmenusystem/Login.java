package trc.common.xmlmenusystem;

import android.app.Activity;

import trc.common.MenuActivity;
import trc.common.utility.StringTable;

/**
 * The Login class represents the menu item for users to log into the app.
 */
public class Login extends Component
{
    public static final int LOGIN_COMPONENT_TYPE = 9;

    /**
     * Initialization.
     */
    public Login()
    {
        componentType = LOGIN_COMPONENT_TYPE;

        // The caption comes from the string table rather than the menu XML, because Menu creates
        // this item in code.
        caption = StringTable.stringForKey("LogInCellLabel");
    }

    public void didSelectComponent(Activity activity)
    {
        // Display the login view.
        ((MenuActivity)activity).logoutAndShowLoginScreen();
    }

    /**
     * This component cannot be recreated during app-start.
     */
    public boolean canBeRecreatedFromDescriptor()
    {
        // The login item is added by Menu after parsing, so a saved descriptor cannot rebuild it.
        return false;
    }

    /**
     * Pretty print
     */
    public String toString()
    {
        return "Log In";
    }

}
