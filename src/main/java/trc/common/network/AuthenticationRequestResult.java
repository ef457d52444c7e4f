package trc.common.network;

import java.util.Date;
import java.util.Hashtable;

/**
 * Plain data holder filled in by the authentication request; fields left untouched keep their Java
 * defaults or null.
 */
public class AuthenticationRequestResult 
{
	public int status;
	
	public String infoText = null;
	
	public Hashtable<Date, Date> subscriptionRanges = null;

	/**
	 * The error message returned with the result, if there was any error.
	 */
	public String errorMessage = null;
	
	public int bundleSize;
	public String memberUID;
	public boolean NMBEREnabled;
	public String bundleChecksum;
	public String memberExpirationDate;
	/**
	 * The version ID as provided by the server.
	 */
	public String dataVersionOnServer;
	
	public String NABP = null;
	
	public String DOB = null;
	
	/**
	 * Set false before the request is attempted, so it stays false whenever the request is
	 * skipped.
	 */
	public boolean requestExecutedSuccessfully;
}
