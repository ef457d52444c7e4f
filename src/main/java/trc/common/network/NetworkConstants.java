package trc.common.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import trc.common.Publications;

/**
 * Default settings, matching the PRL app. Subclasses change the protected fields in their own
 * constructors. Those constructors run after this one, so anything this constructor builds from a
 * field uses the base value, not the subclass value.
 */
public class NetworkConstants {
	// base defaults

	//host used to test network reachability
	protected String networkReachabilityTestDomain = "iphone.vendorhub.example";
	
	//this class includes functionality to POST/RESPOND with XML. Set this string to set a XML header to be sent out in the FIRST line of that XML message
	//this XML header must contain the entire tag, just like you see below. Its best practice to use a double quote ("), not a single quote.
	protected String XMLHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	//POST string/tags
	//root
	protected String authPostOfflineAppDeviceInfoTag = "OfflineAppDeviceInfo";

	//children of root (these should be listed in desired order)
	//device info 
	protected String authPostPlatformTag = "Platform";
	protected String authPostOSVersionTag = "OSVersion";
	protected String authPostUDIDTag = "UDID";
	protected String authPostAppVersionTag = "AppVersion";

	//response string/tags
	//root
	protected String authResponseOfflineAppAuthResponseTag = "OfflineAppAuthResponse";

	//children
	protected String authResponseStatusTag = "Status";
	protected String authResponseMemberUniqueIDTag = "MemberUniqueID";
	protected String authResponseMemberExpirationTag = "MemberExpiration";
	protected String authResponseDataVersionOnServerTag = "DataVersionOnServer";
	protected String authResponseErrorMessageTag = "ErrorMessage";
	protected String authResponseBundleSizeTag = "DataBundleSize";
	protected String authResponseMemberNMBEREnabled = "MemberNMBEREnabled";
	protected String authResponseBundleChecksum = "DataBundleChecksum";
	//may not be used by all apps
	protected String authResponseNABPTag = "NABP";
	protected String authResponseDOBTag = "DOB";
	
	//auth string
	protected String networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=PRL";
	//crash upload
	protected String networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
	//content bundle string
	protected String networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=PRL&uid=";
	//base URL
	protected String networkBaseURL = "http://www.siteone.example/pl/";
	//upload quiz
	protected String networkQuizUploadURL = "https://iphone.vendorhub.example/offline/quiz.aspx?s=PRL";
	//user-agent
	protected String networkUserAgentStringAuthenticated = "Android-PRLiPhoneApp/sid=";
	protected String networkUserAgentStringNonAuthenticated = "Android-PRLiPhoneApp/sid=&bundle=";
	//subscribe
	protected String networkSubscribeURL = "http://www.siteone.example/ecommerce/subscribe.aspx?s=PRL&cs=android&mobile=0&prechk=prl";

	//deeplinking (android only)
	protected String networkCustomURL = "trcprl://";
	
	//in-app full version of document view
	protected String networkDetailDocumentFullVersionURL = "../mobile/logon.aspx?bu=%%2Fpl%%2FArticleDD.aspx%%3Fpt%%3D3%%26fpt%%3D31%%26dd%%3D%d%%26mobile%%3D0";
	
	//whitelist
	protected int numInternalDomainsToCheck = 3;
	/**
	 * The array is sized from numInternalDomainsToCheck when it is created. A subclass that
	 * changes the count must also build a new array of that size, or the count and the array
	 * length will not match.
	 */
	protected String[] networkInternalDomainList = new String[numInternalDomainsToCheck];
	protected String networkForgotPasswordURL;

	//adverse event URL
	protected String networkAdverseEventURL;

	//stream URL
	protected String networkStreamURL;

	public NetworkConstants() {//default to PRL stuff
		///////network URLs	
		//generic network/URLs - subclasses can override and substitute these
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "siteone.example";
		// This holds the scheme string as it is right now. If a subclass later changes
		// networkCustomURL, this entry does not follow it, which is why subclasses rebuild the
		// list themselves.
		networkInternalDomainList[2] = networkCustomURL;
		
		networkForgotPasswordURL = "https://www.siteone.example/pl/../mobile/logon.aspx?passcodes=1";
		networkAdverseEventURL = "http://iphone.vendorhub.example/offline/adverseevent.aspx";
		networkStreamURL = "http://streams.vendorhub.example/ce/documents/";
	}
	
	/**
	 * override network URLs with values stored in the QA tool's SharedPreferences
	 * @param context
	 */
	public void performQAToolValueOverrides(Context context) {
		String overrideString;

		// The two app types read different QA keys. Only newsletter apps read "PL Voices Stream"
		// and "Quiz Upload", and only the other apps read "Natural MedWatch". Keys from the other
		// branch are ignored.
		if (Publications.isNewsletterApp()) {
			//authentication
			overrideString = getSharedPrefValueForValueName("Authentication", context);
			// A null result means the key was missing, empty or unreadable, so the built-in
			// default stays in place.
			if (overrideString!=null) networkAuthURL = overrideString;

			//content bundle
			overrideString = getSharedPrefValueForValueName("Content Bundle", context);
			if (overrideString!=null) networkContentBundleURL = overrideString;

			//base URL
			overrideString = getSharedPrefValueForValueName("Base URL", context);
			if (overrideString!=null) networkBaseURL = overrideString;
			
			//stream
			overrideString = getSharedPrefValueForValueName("PL Voices Stream", context);
			if (overrideString!=null) networkStreamURL = overrideString;

			//upload quiz
			overrideString = getSharedPrefValueForValueName("Quiz Upload", context);
			if (overrideString!=null) networkQuizUploadURL = overrideString;
			

			//subscribe
			overrideString = getSharedPrefValueForValueName("Subscribe", context);
			if (overrideString!=null) networkSubscribeURL = overrideString;

		} else {
			//authentication
			overrideString = getSharedPrefValueForValueName("Authentication", context);
			if (overrideString!=null) networkAuthURL = overrideString;

			//content bundle
			overrideString = getSharedPrefValueForValueName("Content Bundle", context);
			if (overrideString!=null) networkContentBundleURL = overrideString;

			//base URL
			overrideString = getSharedPrefValueForValueName("Base URL", context);
			if (overrideString!=null) networkBaseURL = overrideString;

			//subscribe
			overrideString = getSharedPrefValueForValueName("Subscribe", context);
			if (overrideString!=null) networkSubscribeURL = overrideString;
			
			//adverse event
			overrideString = getSharedPrefValueForValueName("Natural MedWatch", context);
			if (overrideString!=null) networkAdverseEventURL = overrideString;
		}
	}

	/**
	 * return the QA tool's SharedPreferences value for a given value name
	 * @param name - the key associated with that value
	 * @param context
	 * @return the value, or null if it is empty or cannot be read
	 */
	public String getSharedPrefValueForValueName(String name, Context context) {
		// Returns null for a missing key, an empty value, or any exception, so callers only need
		// to check for null.
		String stringToReturn;
		
		try {
			// The flags value of 0 only requests a plain package context. If the QA tool package
			// is not installed, createPackageContext throws, and the catch below returns null.
			Context QAToolApkContext = context.createPackageContext("com.trc.qatool", 0);
			// The preference file name is chosen per publication. Each app therefore reads only
			// its own group of overrides from the QA tool.
			SharedPreferences shPref = QAToolApkContext.getSharedPreferences(Publications.currentSharedPreferencesQAToolIdentifier(), Activity.MODE_PRIVATE);
			
			stringToReturn = shPref.getString(name, "");
			
			// An empty string counts as "no override", so a QA entry cannot set a URL to "".
			if (stringToReturn.equals(""))//return null if empty
				return null;
			
		} catch (Exception e) {
			// Any failure while reading, including a missing package or a security error, counts
			// as "no override" instead of failing startup.
			return null;
		}
		return stringToReturn;
	}
	
	
	public String NETWORK_REACHABILITY_TEST_DOMAIN() {
		return networkReachabilityTestDomain;
	}
	
	public String XML_HEADER() {
		return XMLHeader;
	}
	public String AUTH_POST_OFFLINE_APP_DEVICE_INFO_TAG() {
		return authPostOfflineAppDeviceInfoTag;
	}
	public String AUTH_POST_PLATFORM_TAG() {
		return authPostPlatformTag;
	}
	public String AUTH_POST_OSVERSION_TAG() {
		return authPostOSVersionTag;
	}
	public String AUTH_POST_UDID_TAG() {
		return authPostUDIDTag;
	}
	public String AUTH_POST_APPVERSION_TAG() {
		return authPostAppVersionTag;
	}
	public String AUTH_RESPONSE_OFFLINE_APP_AUTH_RESPONSE_TAG() {
		return authResponseOfflineAppAuthResponseTag;
	}
	public String AUTH_RESPONSE_STATUS_TAG() {
		return authResponseStatusTag;
	}
	public String AUTH_RESPONSE_MEMBER_UNIQUE_ID_TAG() {
		return authResponseMemberUniqueIDTag;
	}
	public String AUTH_RESPONSE_MEMBER_EXPIRATION_TAG() {
		return authResponseMemberExpirationTag;
	}
	public String AUTH_RESPONSE_DATA_VERSION_ON_SERVER_TAG() {
		return authResponseDataVersionOnServerTag;
	}
	public String AUTH_RESPONSE_ERROR_MESSAGE_TAG() {
		return authResponseErrorMessageTag;
	}

	public String AUTH_RESPONSE_BUNDLE_SIZE_TAG() {
		return authResponseBundleSizeTag;
	}
	
	public String AUTH_RESPONSE_NMBER_ENABLED() {
		return authResponseMemberNMBEREnabled;
	}
	
	public String AUTH_RESPONSE_BUNDLE_CHECKSUM() {
		return authResponseBundleChecksum;
	}
	public String AUTH_RESPONSE_NABP_TAG() {
		return authResponseNABPTag;
	}
	
	public String AUTH_RESPONSE_DOB_TAG() {
		return authResponseDOBTag;
	}
	
	public String NETWORK_AUTH_URL() {
		return networkAuthURL;
	}
	public String NETWORK_CRASH_URL() {
		return networkCrashURL;
	}
	public String NETWORK_CONTENT_BUNDLE_URL() {
		return networkContentBundleURL;
	}
	public String NETWORK_BASE_URL() {
		return networkBaseURL;
	}
	public String NETWORK_QUIZ_UPLOAD_URL() {
		return networkQuizUploadURL;
	}
	public String NETWORK_USER_AGENT_STRING_AUTHENTICATED() {
		return networkUserAgentStringAuthenticated;
	}
	public String NETWORK_USER_AGENT_STRING_NON_AUTHENTICATED() {
		return networkUserAgentStringNonAuthenticated;
	}	
	public String NETWORK_SUBSCRIBE_URL() {
		return networkSubscribeURL;
	}
	public String NETWORK_CUSTOM_URL() {
		return networkCustomURL;
	}
	/**
	 * This is a format template, not a usable URL. In it "%%" stands for a literal "%" and "%d"
	 * stands for the document key.
	 */
	public String NETWORK_DETAIL_DOCUMENT_FULL_VERSION_URL() {
		return networkDetailDocumentFullVersionURL;
	}
	/**
	 * generate detail document full version URL via DD (Document Detail primary key) and replacing URL's %d placeholder with the DD
	 * @param documentPrimaryKey
	 * @return the detail document full version URL
	 */
	public String generate_detail_document_full_version_URL_for_detail_doc(
			int documentPrimaryKey) {
		// Example: a key of 42 gives
		// "../mobile/logon.aspx?bu=%2Fpl%2FArticleDD.aspx%3Fpt%3D3%26fpt%3D31%26dd%3D42%26mobile%3D0".
		// The result is relative, so it must be resolved against a base URL.
		return String.format(NETWORK_DETAIL_DOCUMENT_FULL_VERSION_URL(), documentPrimaryKey);
	}
	/**
	 * This count must equal the length of NETWORK_INTERNAL_DOMAIN_LIST(), because every
	 * constructor sets both together.
	 */
	public int NUM_INTERNAL_DOMAINS_TO_CHECK() {
		return numInternalDomainsToCheck;
	}
	/**
	 * Returns the array this object holds, not a copy, so changes made by a caller affect every
	 * later reader.
	 */
	public String[] NETWORK_INTERNAL_DOMAIN_LIST() {
		return networkInternalDomainList;
	}
	public String NETWORK_FORGOT_PASSWORD_URL() {
		return networkForgotPasswordURL;
	}
	public String NETWORK_ADVERSE_EVENT_URL() {
		return networkAdverseEventURL;
	}
	public String NETWORK_STREAM_URL() {
		return networkStreamURL;
	}
}
