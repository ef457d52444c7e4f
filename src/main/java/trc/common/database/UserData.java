package trc.common.database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;

/**
 * 
 * This object contains data on a user, in addition to a BOOL to determine if there is data.
 * 
 *
 */
public class UserData {
	
	// If this is YES, then there is user data.
	// Otherwise ignore the contents.
	public boolean authenticated;
	
	// The authenticated user's unique identifier
	public String uid;
	
	public String emailAddress;
	
	public String password;
	
	/**
	 * Expiration date fields; all of them are -1 when not initialized.
	 */
	public int expirationMonth;  // JAN = 0, ...
	public int expirationDay;
	public int expirationYear;
	
	public boolean nmberEnabled;
	
	public String infoText;  // May be NULL.
	
	
	// Subscription ranges for the user: start date mapped to its expiration date.
	public Hashtable<Date, Date> subscriptionRanges;
	
	
	// NABP code field.
	public String NABP;
	
	// Date of Birth
	public String DOB;
		
	
	// Default Constructor of invalid state:
	public UserData() {
		authenticated = false;
		uid = null;
		emailAddress = null;
		password = null;
		expirationMonth = -1;
		expirationDay = -1;
		expirationYear = -1;
		nmberEnabled = false;
		infoText = null;
		subscriptionRanges = null;
		
		NABP = null;
		DOB = null;
	}
	
	
	
	// This is for general users; expiration_date is in MM/dd/yyyy format
	public UserData(String user_id, String expiration_date, String email, String pass, boolean my_authenticated, boolean nm_number_enabled) {
		authenticated = my_authenticated;
		emailAddress = email;
		password = pass;
		uid = user_id;
		
		// The pattern expects two-digit month first, e.g. "03/15/2025" gives month 2, day 15, year
		// 2025.
		SimpleDateFormat user_date_format = new SimpleDateFormat("MM/dd/yyyy");
		
		// If parsing fails the expiration fields keep their default value 0 rather than -1, and
		// construction continues after the fatal error is reported.
		try {
			Date pdf_expiration_date = null;
			pdf_expiration_date = user_date_format.parse(expiration_date);

			GregorianCalendar thePDFGreg = new GregorianCalendar();
			thePDFGreg.setTime(pdf_expiration_date);

			expirationMonth = thePDFGreg.get(Calendar.MONTH);  // JAN = 0, ...
			expirationDay = thePDFGreg.get(Calendar.DAY_OF_MONTH);
			expirationYear = thePDFGreg.get(Calendar.YEAR);
			
			
		}
		catch (Exception e) {
			Debug.log("SYSTEM", "Invalid date string provided for the user expiration date.  Fatal error.");
			ErrorHandler.fatalError(20, "Invalid expiration date for account with UID = " + uid + " (" + expiration_date + ")");
		}
		
		nmberEnabled = nm_number_enabled;
	
		
		// NDC stuff just init'd
		NABP = null;
		DOB = null;
		
	}
	

	
	// Check whether the given MM/dd/yyyy date falls within any of the user's subscription ranges
	public boolean account_active_on_date(String date_string) {
		// No ranges means the account is never active, whatever the date.
		if (subscriptionRanges == null)
			return false;
				
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			Date our_date = sdf.parse(date_string);			// Convert this from our date_string input to an actual date
			
			// Keys are copied to an array before iterating, so the loop does not walk the live key
			// set.
			Object keys[] = subscriptionRanges.keySet().toArray();
			for (Object o : keys)
			{
				Date start_date = (Date) o;
				Date end_date = subscriptionRanges.get(start_date);
				
				int startcomp = our_date.compareTo(start_date);  // Bigger iff our_date falls after start_date
				int endcomp = our_date.compareTo(end_date);
				
				// Both ends are inclusive: a date equal to the start or to the expiration counts
				// as active.
				if (startcomp == 0 || endcomp == 0 || (startcomp > 0 && endcomp < 0)) {
					return true;
				}
			}
			

			
		}
		catch (Exception e) {
			Debug.log("USER", "Failed to parse given date in account_active_on_date(): " + date_string);
		}
		
		// Reached when no range matches, and also when the string fails to parse, so a bad date
		// reads as inactive.
		return false;
	}
	
	
	/**
	 * Check whether the given date falls within any of the user's subscription ranges.
	 * @return
	 */
	public boolean account_active_on_date(Date today_date) {
		if (subscriptionRanges == null)
			return false;
				
		// Key is start_date, Object is the corresponding expiration date
		Object keys[] = subscriptionRanges.keySet().toArray();
		for (Object o : keys)
		{
			Date start_date = (Date) o;
			Date end_date = subscriptionRanges.get(o);
			
			int startcomp = today_date.compareTo(start_date);  // Bigger iff today_date falls after start_date
			int endcomp = today_date.compareTo(end_date);

			// Same inclusive test as the string overload; a null end date in the table would throw
			// here.
			if (startcomp == 0 || endcomp == 0 || (startcomp > 0 && endcomp < 0)) {
				return true;
				
			}
		}
		
		return false;
	}
	
	// True when an NABP code is present.
	public boolean isNABPValid() {
		if (NABP != null && NABP.length() > 0) {
			return true;
		}
		return false;
	}
	
	// True when a date of birth is present.
	public boolean isDOBValid() {
		if (DOB != null && DOB.length() > 0) {
			return true;
		}
		return false;
	}
	
	// Handy little helper function to check that a DOB string has a valid month/day format.
	public static boolean isValidDOBString(String dobString) {
		// A null argument throws here; a non-numeric part such as "ab/12" returns false.
		String[] components = dobString.split("/");
		if (components != null && components.length == 2) {
			try {
				int month = Integer.parseInt(components[0]);
				int day = Integer.parseInt(components[1]);
				// Only ranges are checked, so "2/31" passes; the day is not matched to the month.
				if (month > 0 && month < 13 && day > 0 && day < 32) {
					return true;
				}
			}
			catch (NumberFormatException e) {
				return false;
			}
		}
		return false;
	}
	
}
