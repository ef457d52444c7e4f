package trc.common.xmlmenusystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import java.text.SimpleDateFormat;
import java.util.Date;

import trc.common.R;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.EmptyListener;
import trc.common.utility.HTMLTextView;

/**
 * The Issue class.
 * 
 * An Issue is a subscription item for users that are subscribed to an online journal/publication.
 */
public class Issue extends Composite
{
    /**
     * Component type code for issues; it must stay distinct from the other component type codes,
     * such as 9 for Login and 60 for Monograph.
     */
    public static final int ISSUE_COMPONENT_TYPE = 3;
    public Date identifier;
    public String stringIdentifier;
    public String captionSecondLine;
    /**
     * Stays -1 unless something later sets a newsletter to open; both construction paths reset it
     * to -1.
     */
    public int newsletterIDToDisplay; // ID of the newsletter detail to load, -1 if none.

    /**
     * Initialization.
     */
    public Issue()
    {
        componentType = ISSUE_COMPONENT_TYPE;
        newsletterIDToDisplay = -1;
    }

    /**
     * Initialize an issue.
     * 
     * @param issueIdentifier Date variable specifying the issue (such as 10/01/2009)
     */
    public Issue(String issueCaption, String issueCaptionSecondLine, String issueIdentifier)
    {
        // Issues built without a login status are public; access is still limited by the
        // subscription-date check at selection time.
        initialize(issueCaption, issueCaptionSecondLine, issueIdentifier, RequiredLogonStatus.LOGIN_STATUS_PUBLIC);
    }

    /**
     * Initialize an issue with a specific required login status (normally logged in only).
     * 
     * @param issueIdentifier Date variable specifying the issue (such as 10/01/2009)
     * @param loginStatus The required login status necessary to access this item.
     */
    public Issue(String issueCaption, String issueCaptionSecondLine, String issueIdentifier, RequiredLogonStatus loginStatus)
    {
        initialize(issueCaption, issueCaptionSecondLine, issueIdentifier, loginStatus);
    }

    /**
     * Do main initialization.
     */
    private void initialize(String caption, String issueCaptionSecondLine, String issueIdentifier, Component.RequiredLogonStatus loginStatus)
    {
        // Initialize superclass attributes
        newsletterIDToDisplay = -1;
        componentType = ISSUE_COMPONENT_TYPE;
        this.caption = caption;
        this.loginStatus = loginStatus;
        this.captionSecondLine = issueCaptionSecondLine;

        // Parse issueIdentifier to convert it into a date identifier for this object.
        stringIdentifier = issueIdentifier;
        // The caption and login status are set before parsing, so they are already in place if the
        // date is malformed and a fatal error is reported.
        setIdentifierFromString(issueIdentifier);
    }

    /**
     * Set the identifier date object
     */
    private void setIdentifierFromString(String issueIdentifier)
    {
        try {
            // The pattern is month first, so "10/01/2009" parses as October 1, 2009. A new
            // formatter is made on each call because SimpleDateFormat is not thread-safe.
            identifier = new SimpleDateFormat("MM/dd/yyyy").parse(issueIdentifier);
        } catch (Exception e) {
            Debug.log("MENU", "Invalid date string provided for the identifier for an Issue.  Fatal error.");
            // On a parse failure the identifier stays null; isEqualTo dereferences it and would
            // then throw.
            ErrorHandler.fatalError(36, "Invalid identifier for issue = " + issueIdentifier);
        }
    }

    /**
     * Has the issue been published already during the time that the user's account was active?
     */
    public boolean wasPublishedWhileUsersSubscriptionActive()
    {
        // The current and previous issues are available to everyone; any other issue requires an authenticated
        // user whose account was active on the issue's date.
        if (caption.equalsIgnoreCase("Current Issue") || caption.equalsIgnoreCase("Previous Issue")) {
            // These two captions are matched without regard to case and skip the account check, so
            // renaming them in the menu XML removes that exemption.
            return true;
        } else {
            UserData userData = UserDB.get_user_data();

            // The raw string identifier is passed to the user data, not the parsed Date, so both
            // must use the same MM/dd/yyyy text.
            if (userData.authenticated && userData.account_active_on_date(stringIdentifier)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Open the issue, or tell the user it is not available with this account.
     */
    public void didSelectComponent(Activity activity)
    {
        // Verify that the issue was published while the user's account was active
        if (wasPublishedWhileUsersSubscriptionActive() == false) {
            // Create dialog informing user they cannot access this content with this account.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A blocked issue shows this dialog and returns, so the default selection behavior
            // never runs for it.
            builder.setTitle("Not Available").setMessage("This issue was published while your account was inactive, you may only access back issues published while you had an active subscription to this publication.")
                   .setPositiveButton("Ok", new EmptyListener());
            AlertDialog dialog = builder.create();
            dialog.show();
            
            return;
        }

        // Ok, still default behavior.
        super.didSelectComponent(activity);
    }
    
    /**
     * Pretty print
     */
    public String toString()
    {
        return "Issue (" + identifier + ") - " + caption;
    }


    /**
     * Issues are equal when they match as components and have the same date identifier.
     */
    public boolean isEqualTo(Component b)
    {
        // The cast below relies on the component comparison in the superclass failing for anything
        // that is not an Issue.
        if ((b != null) && (super.isEqualTo(b) == true)) {
            Issue bIssue = (Issue) b;
            return (identifier.equals(bIssue.identifier));
        } else
            return false;
    }

    /**
     * Configure the wrapper for this particular component. 
     */
    public void configureWrapperForComponent(DynamicLengthTextCellWrapper wrapper, Context context)
    {
        super.configureWrapperForComponent(wrapper, context);
        
        // Show the additional caption line in gray, if there is one.
        if (captionSecondLine != null) {
            HTMLTextView textView = wrapper.getTextView();
            textView.append("\n" + captionSecondLine);
            // The span is computed from the end of the text after appending. For example, a
            // 10-character caption plus the newline and a 5-character second line gives a
            // 16-character text, so the gray span covers 11 to 16.
            int startIndex = textView.getText().length() - captionSecondLine.length();
            int endIndex = textView.getText().length();
            ((Spannable) textView.getText()).setSpan(new ForegroundColorSpan(Color.GRAY), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        // Change the accessory image if the issue wasn't published while the user's account was active.
        if (wasPublishedWhileUsersSubscriptionActive() == false) {
            // The lock image replaces the accessory background only; an issue that later becomes
            // available needs a freshly configured wrapper to lose it.
            wrapper.getAccessoryView().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lock));
        }
    }


    public String generateDescriptorElement()
    {
        // The descriptor is the raw date string, which initializeWithDescriptorElement parses
        // again.
        return stringIdentifier;
    }

    /**
     * The date must be set before childMatchingComponent is called, because matching compares
     * identifiers. If no child matches, the captions are left as they were.
     */
    public void initializeWithDescriptorElement(Component parentComponent, String descriptorElement)
    {
        // Recover the date from the descriptor and the captions from the matching menu item.
        setIdentifierFromString(descriptorElement);
        Issue sourceIssue = (Issue) parentComponent.childMatchingComponent(this);
        if (sourceIssue != null) {
            captionSecondLine = sourceIssue.captionSecondLine;
            caption = sourceIssue.caption;
        }
        stringIdentifier = descriptorElement;
    }
}
