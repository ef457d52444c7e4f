/*
 * Replaces the base defaults for this edition, including the quiz upload URL, after the base
 * constructor has run; the QA override method in the base class can still change some of these
 * URLs later if it is called.
 */
package trc.common.network;

public class NetworkConstantsPL extends NetworkConstants {
	public NetworkConstantsPL() {
		//auth string
		networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=PL";
		//crash upload
		networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
		//content bundle string
		networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=PL&uid=";
		//base URL
		networkBaseURL = "http://www.sitetwo.example/pl/";
		//upload quiz
		networkQuizUploadURL = "https://iphone.vendorhub.example/offline/quiz.aspx?s=PL";
		//user-agent
		networkUserAgentStringAuthenticated = "Android-PLiPhoneApp/sid=";
		networkUserAgentStringNonAuthenticated = "Android-PLiPhoneApp/sid=&bundle=";
		//subscribe
		networkSubscribeURL = "http://www.sitetwo.example/ecommerce/subscribe.aspx?s=PL&cs=android&mobile=0&prechk=pl";

		//deeplinking URL
		networkCustomURL = "trcpl://";
		//forgot password
		networkForgotPasswordURL = "https://www.sitetwo.example/pl/../mobile/logon.aspx?passcodes=1";

		//whitelist
		numInternalDomainsToCheck = 4;
		// Four slots, matching numInternalDomainsToCheck; a count larger than the number of
		// entries filled below would leave null slots in the list.
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "sitetwo.example";
		networkInternalDomainList[2] = "sitethree.example";
		networkInternalDomainList[3] = networkCustomURL;
	}
}
