/*
 * Holds one suspected product on an adverse event report; AdverseEvent writes each field as a
 * child tag of a Product element when it exports XML.
 */
package trc.common.database;

public class AdverseEventProduct {
	public String productName;
	public String lotNumber;
	public String dose;
	public String beginDate;
	public String endDate;
	public String duration;
	public String expiration;
	public String uniqueIdentifier;
	public String indication;
	public String pid;
	public String productType;
	
	/**
	 * Every field starts as an empty string, so a field left unset exports as an empty tag.
	 */
	public AdverseEventProduct() {
		productName = "";
		lotNumber = "";
		dose = "";
		beginDate= "";
		endDate = "";
		duration = "";
		expiration = "";
		uniqueIdentifier = "";
		indication = "";
		pid = "";
		productType = "";
	}
	
}
