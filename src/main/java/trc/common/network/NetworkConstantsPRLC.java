package trc.common.network;

/**
 * Settings for the PRLC app. Its whitelist contains the same domains as PRL, and only the custom
 * scheme entry is different.
 */
public class NetworkConstantsPRLC extends NetworkConstants {
	public NetworkConstantsPRLC() {
		//auth string
		networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=PRLC";
		//crash upload
		networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
		//content bundle string
		networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=PRLC&uid=";
		//base URL
		networkBaseURL = "http://www.sitefour.example/pl/";
		//upload quiz
		networkQuizUploadURL = "https://iphone.vendorhub.example/offline/quiz.aspx?s=PRLC";
		//user-agent
		networkUserAgentStringAuthenticated = "Android-PRLCiPhoneApp/sid=";
		networkUserAgentStringNonAuthenticated = "Android-PRLCiPhoneApp/sid=&bundle=";
		//subscribe
		networkSubscribeURL = "http://www.sitefour.example/ecommerce/subscribe.aspx?s=PRLC&cs=android&mobile=0&prechk=prl";		

		//deeplinking URL
		networkCustomURL = "trcprlc://";
		
		//forgot password
		networkForgotPasswordURL = "https://www.sitefour.example/pl/../mobile/logon.aspx?passcodes=1";

		//whitelist
		numInternalDomainsToCheck = 4;
		// A new array is required because the base array has length 3, and this list needs 4
		// entries.
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "siteone.example";
		networkInternalDomainList[2] = "sitefour.example";
		networkInternalDomainList[3] = networkCustomURL;
	}
}
