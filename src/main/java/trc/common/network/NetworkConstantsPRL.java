/*
 * Keeps all base URLs and widens the whitelist from three entries to four.
 */
package trc.common.network;

public class NetworkConstantsPRL extends NetworkConstants {
	public NetworkConstantsPRL() {
		//whitelist
		numInternalDomainsToCheck = 4;
		networkInternalDomainList = new String[numInternalDomainsToCheck];
		networkInternalDomainList[0] = "vendorhub.example";
		networkInternalDomainList[1] = "siteone.example";
		networkInternalDomainList[2] = "sitefour.example";
		networkInternalDomainList[3] = networkCustomURL;
	}
}
