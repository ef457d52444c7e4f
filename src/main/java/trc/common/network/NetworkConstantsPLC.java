/*
 * Configures an edition that shares its four whitelist domains with NetworkConstantsPL but points
 * its base, subscribe and forgot-password URLs at sitethree.example; everything is assigned after
 * the base constructor, so these values replace the defaults.
 */
package trc.common.network;

public class NetworkConstantsPLC extends NetworkConstants {
	public NetworkConstantsPLC() {
		//auth string
		networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=PLC";
		//crash upload
		networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
		//content bundle string
		networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=PLC&uid=";
		//base URL
		networkBaseURL = "http://www.sitethree.example/pl/";
		//upload quiz
		networkQuizUploadURL = "https://iphone.vendorhub.example/offline/quiz.aspx?s=PLC";
		//user-agent
		networkUserAgentStringAuthenticated = "Android-PLCiPhoneApp/sid=";
		networkUserAgentStringNonAuthenticated = "Android-PLCiPhoneApp/sid=&bundle=";
		//subscribe
		networkSubscribeURL = "http://www.sitethree.example/ecommerce/subscribe.aspx?s=PLC&cs=android&mobile=0&prechk=pl";

		//deeplinking URL
		networkCustomURL = "trcplc://";
		//forgot password
		networkForgotPasswordURL = "https://www.sitethree.example/pl/../mobile/logon.aspx?passcodes=1";

		//whitelist
		numInternalDomainsToCheck = 4;
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "sitetwo.example";
		networkInternalDomainList[2] = "sitethree.example";
		networkInternalDomainList[3] = networkCustomURL;
	}
}
