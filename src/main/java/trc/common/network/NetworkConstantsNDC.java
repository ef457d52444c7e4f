/*
 * Gives a second edition its own auth, bundle, user-agent, subscribe and deep-link values on top
 * of the base defaults, which the base constructor sets before this body runs; the quiz upload and
 * stream URLs are not replaced.
 */
package trc.common.network;

public class NetworkConstantsNDC extends NetworkConstants {
	public NetworkConstantsNDC() {
		//auth string
		networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=NDC";
		//crash upload
		networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
		//content bundle string
		networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=NDC&uid=";
		//base URL
		networkBaseURL = "http://www.sitefive.example/";
		//user-agent
		networkUserAgentStringAuthenticated = "Android-NDCiPhoneApp/sid=";
		networkUserAgentStringNonAuthenticated = "Android-NDCiPhoneApp/sid=&bundle=";
		//subscribe
		networkSubscribeURL = "http://www.sitefive.example/ecommerce/subscribe.aspx?s=NDC&cs=iphone&mobile=0&prechk=ndweb";		
		//deeplinking URL
		networkCustomURL = "trcndc://";
		//forgot password
		networkForgotPasswordURL = "https://www.sitefive.example/pl/../mobile/logon.aspx?passcodes=1";

		//whitelist
		numInternalDomainsToCheck = 5;
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "sitefive.example";
		networkInternalDomainList[2] = "sitesix.example";
		networkInternalDomainList[3] = "siteseven.example";
		// The scheme goes last and must be read after networkCustomURL is set above; read any
		// earlier, it would still be the base value.
		networkInternalDomainList[4] = networkCustomURL;
	}
}
