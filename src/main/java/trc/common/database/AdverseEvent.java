package trc.common.database;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

import trc.common.debug.Debug;
import trc.common.network.AdverseEventUploadAsyncTask;
import trc.common.network.AdverseEventUploadAsyncTaskDelegate;
import trc.common.utility.AsyncTaskHelper;

/**
 * Holds one adverse event report as entered, turns it into XML, stores that XML through UserDB and
 * starts the upload of stored reports. It is also its own upload delegate, which only logs the
 * result.
 */
public class AdverseEvent implements AdverseEventUploadAsyncTaskDelegate {
	public enum MilitaryBranches {
			AirForce, 
			Army, 
			CoastGuard, 
			Marines,
			Navy,
			MilitaryBranchNotApplicable

	}
	
	
	//Member UID for DB membership
	public String memberUID;
	
	//These variables map to the contact information section of the adverse event report.
	public String firstName;
	public String lastName;
	public String profession;
	public String phone;
	public String email;
	public String address;
	public String city;
	public String state;
	public String zipCode;
	public String otherContactInfo;
	public int professionIndex;
	public int stateIndex;
	
	//These variables map to the patient information section of the adverse event report.
	public String age;
	public String gender;
	public String ethnicity;
	public String weight;
	public boolean weightIsLbs;
	public String height;
	public String currentConditions;
	public String currentMedications;
	public String medicalRecordComments;
	public String militaryInstallation;
	public String deploymentLocation;
	
	
	//These variables map to the event information section of the adverse event report.
	public String eventDescription;
	public String dateOfDeath;
	public String eventDate;
	public String labData;
	public String symptomsResolveComments;
	public String eventRecurComments;
	public String otherDetails;
	
	public boolean isProductManufacturer;
	public boolean isHealthProfessional;
	public boolean isOkToFollowUp;
	public boolean isOkToDiscloseName;
	public boolean isOkToShareInformation;
	public boolean isSelfReport;
	public boolean isMilitaryPersonnel;
	public MilitaryBranches militaryBranch;
	public boolean productPrescribedByHealthProfessional;
	public String purchaseLocation;
	
	public int purchaseLocationIndex;
	
	public boolean death;
	public boolean lifeThreatening;
	public boolean hospitalization;
	public boolean medicalIntervention;
	public boolean disability;
	public boolean birthDefect;
	public boolean otherEvent;
	
	public String didSymptomsResolve;
	public String didEventRecur;
	
	public ArrayList<AdverseEventProduct> adverseEventProducts;

	//Description:
	//	Constructor for AdverseEvent reports. Gathers initial information, such as the user's UID and initializes variables
	//	to default values.
	//
	//Parameters:
	//	None.
	//
	//Returns:
	//	Newly created AdverseEvent object.
	public AdverseEvent() {
		UserData user;
		// Assumes get_user_data never returns null. memberUID is set only for an authenticated
		// user and stays null otherwise.
		user = UserDB.get_user_data();
		
		if (user.authenticated) {
			memberUID = user.uid;
		}
		firstName = "";
		lastName = "";
		profession = "";
		professionIndex = 0;
		phone = "";
		email = "";
		address = "";
		city = "";
		state = "";
		stateIndex = 0;
		zipCode = "";
		otherContactInfo = "";
		age = "";
		gender = "";
		ethnicity = "";
		weight = "";
		// Weight is entered as free text, and this flag only picks the unit suffix added during
		// export.
		weightIsLbs = true;
		height = "";
		currentConditions = "";
		currentMedications = "";
		medicalRecordComments = "";
		militaryInstallation = "";
		deploymentLocation = "";
		eventDescription = "";
		dateOfDeath = "";
		eventDate = "";
		labData = "";
		symptomsResolveComments = "";
		eventRecurComments = "";
		otherDetails = "";
		
		isProductManufacturer = false;
		isHealthProfessional = false;
		isOkToFollowUp = false;
		isOkToDiscloseName = false;
		isOkToShareInformation = false;
		isSelfReport = false;
		isMilitaryPersonnel = false;
		// Reports start with no branch, so the XML MilitaryBranch element is empty unless the user
		// picks one.
		militaryBranch = MilitaryBranches.MilitaryBranchNotApplicable;
		productPrescribedByHealthProfessional = false;
		purchaseLocation = "";
		purchaseLocationIndex = 0;
		
		death = false;
		lifeThreatening = false;
		hospitalization = false;
		medicalIntervention = false;
		disability = false;
		birthDefect = false;
		otherEvent = false;
		
		didSymptomsResolve = "";
		didEventRecur = "";
		
		
		// This overrides the empty gender assigned above, so a new report defaults to male.
		gender = "Male";
		adverseEventProducts = new ArrayList<AdverseEventProduct>();
	}
	
	//Description:
	//	Creates an XML file in string format
	//	with information entered in the AdverseEvent object and its subsequent
	//	AdverseEventProducts.
	//
	//Parameters:
	//	None.
	//
	//Returns:
	//	String containing the XML version of the AdverseEvent object. NULL if the method
	//	fails.
	private String exportToXML() {
		// setMale() stores "M" or "F" and a new report starts as "Male"; any other gender, including
		// empty, is sent as "F".
		String patientGender = "F";
		if (IFNULL(gender, "").equalsIgnoreCase("male") || IFNULL(gender, "").equalsIgnoreCase("M")) {
			patientGender = "M";
		}
		
		String patientWeight;
		if (weightIsLbs) {
			// The unit is always appended, so an empty weight still exports as " lbs" or " kg".
			patientWeight = IFNULL(weight, "") + " lbs";
		}
		else {
			patientWeight = IFNULL(weight, "") + " kg";
		}
		
		// Only a case-insensitive "yes" maps to 1. "no", empty and null all map to 0.
		int symptomsResolve = 0;
		if ((didSymptomsResolve != null) && (didSymptomsResolve.equalsIgnoreCase("yes"))) {
			symptomsResolve = 1;
		}
		
		int eventRecur = 0;
		if ((didEventRecur != null) && (didEventRecur.equalsIgnoreCase("yes"))) {
			eventRecur = 1;
		}
		
		String militaryBranchName = "";
		
		// This switch reads the field. A null branch would throw a NullPointerException here,
		// before the try block.
		switch (this.militaryBranch) {
			case AirForce:
				militaryBranchName = "Air Force";
				break;
				
			case Army:
				militaryBranchName = "Army";
				break;
				
			case CoastGuard:
				militaryBranchName = "Coast Guard";
				break;
				
			case Marines:
				militaryBranchName = "Marines";
				break;
				
			case Navy:
				militaryBranchName = "Navy";
				break;
				
			default:
				// MilitaryBranchNotApplicable falls through to here and keeps the empty string.
				break;
		}
		
		
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		
		try {
			xmlSerializer.setOutput(writer);
			//1.) This initializes a new xml document
			xmlSerializer.startDocument(null, null);
			
			//2.) This is how a tag is opened.
			xmlSerializer.startTag(null, "AdverseEvent");
			{
				// memberUID is null for an unauthenticated user, whose report carries an empty member id.
				addTagWithText(xmlSerializer, "MemberUID", IFNULL(memberUID, ""));
				addTagWithText(xmlSerializer, "FirstName", IFNULL(firstName, ""));
				addTagWithText(xmlSerializer, "LastName", IFNULL(lastName, ""));
				addTagWithText(xmlSerializer, "ProductManufacturer", isProductManufacturer ? "1" : "0");
				addTagWithText(xmlSerializer, "HealthProfessional", isHealthProfessional ? "1" : "0");
				addTagWithText(xmlSerializer, "Profession", IFNULL(profession, ""));
				addTagWithText(xmlSerializer, "Phone", IFNULL(phone, ""));
				addTagWithText(xmlSerializer, "Email", IFNULL(email, ""));
				addTagWithText(xmlSerializer, "Address", IFNULL(address, ""));
				addTagWithText(xmlSerializer, "City", IFNULL(city, ""));
				addTagWithText(xmlSerializer, "State", IFNULL(state, ""));
				addTagWithText(xmlSerializer, "ZipCode", IFNULL(zipCode, ""));
				addTagWithText(xmlSerializer, "OtherContactInfo", IFNULL(otherContactInfo, ""));
				addTagWithText(xmlSerializer, "FollowUp", isOkToFollowUp ? "1" : "0");
				addTagWithText(xmlSerializer, "DiscloseName", isOkToDiscloseName ? "1" : "0");
				addTagWithText(xmlSerializer, "PatientAge", IFNULL(age, ""));
				addTagWithText(xmlSerializer, "SelfReport", isSelfReport ? "1" : "0");
				addTagWithText(xmlSerializer, "PatientGender", patientGender);
				addTagWithText(xmlSerializer, "PatientEthnicity", IFNULL(ethnicity, ""));
				addTagWithText(xmlSerializer, "PatientWeight", patientWeight);
				addTagWithText(xmlSerializer, "PatientHeight", IFNULL(height, ""));
				addTagWithText(xmlSerializer, "CurrentConditions", IFNULL(currentConditions, ""));
				addTagWithText(xmlSerializer, "CurrentMedications", IFNULL(currentMedications, ""));
				addTagWithText(xmlSerializer, "EventDescription", IFNULL(eventDescription, ""));
				addTagWithText(xmlSerializer, "Death", death ? "1" : "0");
				addTagWithText(xmlSerializer, "DeathDate", IFNULL(dateOfDeath, ""));
				addTagWithText(xmlSerializer, "LifeThreatening", lifeThreatening ? "1" : "0");
				addTagWithText(xmlSerializer, "Hospitalization", hospitalization ? "1" : "0");
				addTagWithText(xmlSerializer, "MedicalIntervention", medicalIntervention ? "1" : "0");
				addTagWithText(xmlSerializer, "Disability", disability ? "1" : "0");
				addTagWithText(xmlSerializer, "BirthDefect", birthDefect ? "1" : "0");
				addTagWithText(xmlSerializer, "OtherEvent", otherEvent ? "1" : "0");
				addTagWithText(xmlSerializer, "EventDate", IFNULL(eventDate, ""));
				addTagWithText(xmlSerializer, "LabData", IFNULL(labData, ""));
				addTagWithText(xmlSerializer, "SymptomsResolve", Integer.toString(symptomsResolve));
				addTagWithText(xmlSerializer, "SymptomsResolveComments", IFNULL(symptomsResolveComments, ""));
				addTagWithText(xmlSerializer, "EventRecur", Integer.toString(eventRecur));
				addTagWithText(xmlSerializer, "EventRecurComments", IFNULL(eventRecurComments, ""));
				addTagWithText(xmlSerializer, "OtherDetails", IFNULL(otherDetails, ""));
				addTagWithText(xmlSerializer, "MilitaryBranch", militaryBranchName);
				addTagWithText(xmlSerializer, "MilitaryInstallation", IFNULL(militaryInstallation, ""));
				addTagWithText(xmlSerializer, "MilitaryDeployLocation", IFNULL(deploymentLocation, ""));
				addTagWithText(xmlSerializer,  "MilitaryPrescription",  productPrescribedByHealthProfessional ? "1" : "0");
				addTagWithText(xmlSerializer,  "MilitaryPurchaseLocation",  IFNULL(purchaseLocation, ""));
				addTagWithText(xmlSerializer, "OtherInformationMedicalRecord", IFNULL(medicalRecordComments, ""));
				// One Product element is written per product, in list order, after all of the
				// event fields.
				for(AdverseEventProduct product : adverseEventProducts) {
					xmlSerializer.startTag(null,  "Product");
					{
						addTagWithText(xmlSerializer, "ProductType", IFNULL(product.productType, ""));
						addTagWithText(xmlSerializer, "ProductID", IFNULL(product.pid, ""));
						addTagWithText(xmlSerializer, "ProductName", IFNULL(product.productName, ""));
						addTagWithText(xmlSerializer, "LotNumber", IFNULL(product.lotNumber, ""));
						addTagWithText(xmlSerializer, "Dose", IFNULL(product.dose, ""));
						addTagWithText(xmlSerializer, "BeginDate", IFNULL(product.beginDate, ""));
						addTagWithText(xmlSerializer, "EndDate", IFNULL(product.endDate, ""));
						addTagWithText(xmlSerializer, "Duration", IFNULL(product.duration, ""));
						addTagWithText(xmlSerializer, "Expiration", IFNULL(product.expiration, ""));
						addTagWithText(xmlSerializer, "UniqueIdentifier", IFNULL(product.uniqueIdentifier, ""));
						addTagWithText(xmlSerializer, "Indication", IFNULL(product.indication, ""));
					}
					xmlSerializer.endTag(null,  "Product");
				}
				
				
			}
			//3.) This is how to close a tag
			xmlSerializer.endTag(null, "AdverseEvent");
			xmlSerializer.endDocument();
		}
		catch(Exception e) {
			Debug.log("NatMedWatch", "Exception while generating event XML: " + e.getLocalizedMessage());
			return null;
		}
		
		// This logs the full report XML, including contact and patient details.
		Debug.log("XMLTest", "Generated XML = " + writer.toString());
		return writer.toString();
	}
	
	//Description:
	//	Helper method for creating XML tags.
	//
	//Parameters:
	//	XmlSerializer xmlSerializer -> An XML serializer used for adding new tags.
	//	String tagName -> The name of the tag to be added.
	//	String text -> The text to be added between the openning and closing tags.
	//
	//Returns:
	//	None.
	private void addTagWithText(XmlSerializer xmlSerializer, String tagName, String text) throws IOException {
		xmlSerializer.startTag(null, tagName);
		xmlSerializer.text(text);
		xmlSerializer.endTag(null, tagName);
	}
	
	/**
	 * The XML is saved before the upload starts, so a failed upload leaves the report stored for a
	 * later submitAdverseEventReports call. Nothing is saved if the export fails, and the delegate
	 * is told UPLOAD_FAILED.
	 */
	public void submitReport(AdverseEventUploadAsyncTaskDelegate delegate) {
		String eventXML = exportToXML();
		
		if (eventXML == null) {
			Debug.log("NatMedWatch", "XML is null, not submitting adverse event report.");
			delegate.onAdverseEventUploadComplete(UploadResult.UPLOAD_FAILED);
			return;
		}
		
		// Store the report in the user database, then upload the stored reports.
		UserDB.save_adverse_event_xml(eventXML);
		
		submitAdverseEventReports(delegate);
	}
	
	/**
	 * Uploads whatever reports are stored, not just the current one. The app can call it without
	 * an event instance.
	 */
	public static void submitAdverseEventReports(AdverseEventUploadAsyncTaskDelegate delegate) {
		AsyncTaskHelper.executeTask(new AdverseEventUploadAsyncTask(),  delegate);
	}
	
	/**
	 * Returns a message to show the user, or null when the report may be submitted. Consent is
	 * checked before products, so only the first problem is reported.
	 */
	public String validateEvent() {
		if (!isOkToShareInformation) {
			return "Please check the box to confirm you have read and understand the confidentiality notice.";
		}
		if (adverseEventProducts.size() == 0) {
			return "Please enter the natural product(s) involved in this event.  Press the 'Add suspected products' button to enter product information.";
		}
		return null;
	}

	@Override
	public void onAdverseEventUploadComplete(UploadResult result) {
		Debug.log("NatMedWatch", "AdverseEvent.onAdverseEventUploadComplete() for auto-submission reports on app load.");
	}
	
	/**
	 * Returns object1 unless it is null, in which case it returns object2.
	 */
	private String IFNULL(String object1, String object2) {
		if (object1 == null) {
			return object2;
		}
		return object1;
	}
}
