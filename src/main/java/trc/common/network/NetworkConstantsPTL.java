/*
 * Points one edition at siteeight.example for its base, subscribe and forgot-password URLs and at
 * its own auth, bundle and quiz endpoints, replacing the defaults that the base constructor sets
 * first.
 */
package trc.common.network;

public class NetworkConstantsPTL extends NetworkConstants {
	public NetworkConstantsPTL() {
		//auth string
		networkAuthURL = "https://iphone.vendorhub.example/offline/auth.aspx?s=PTL";
		//crash upload
		networkCrashURL = "http://www.vendorhub.example/offline/crash.aspx";
		//content bundle string
		networkContentBundleURL = "https://iphone.vendorhub.example/offline/data.aspx?s=PTL&uid=";
		//base URL
		networkBaseURL = "http://www.siteeight.example/pl/";
		//upload quiz
		networkQuizUploadURL = "https://iphone.vendorhub.example/offline/quiz.aspx?s=PTL";
		//user-agent
		networkUserAgentStringAuthenticated = "Android-PTLiPhoneApp/sid=";
		networkUserAgentStringNonAuthenticated = "Android-PTLiPhoneApp/sid=&bundle=";
		//subscribe
		networkSubscribeURL = "http://www.siteeight.example/ecommerce/subscribe.aspx?s=PTL&cs=android&mobile=0&prechk=ptl";

		//deeplinking URL
		networkCustomURL = "trcptl://";
		//forgot password
		networkForgotPasswordURL = "https://www.siteeight.example/pl/../mobile/logon.aspx?passcodes=1";

		//whitelist
		numInternalDomainsToCheck = 3;
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "siteeight.example";
		networkInternalDomainList[2] = networkCustomURL;

	}
}
