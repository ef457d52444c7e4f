/*
 * Runs an adverse event report form inside a WebView and keeps the report's data in an
 * AdverseEvent. Two HTML templates are read once into memory. Each time the page is shown,
 * loadWebView copies one of them, replaces its <<TOKEN>> placeholders with current values and
 * loads the result. The page's script reports edits by calling public setters on this object,
 * which is exposed under the name adverseEventActivity; the setters write into event, or into
 * newProduct while a product is being added. Medication, condition and product lookups open a
 * Search screen, and onResume or loadWebView folds its result (searchString, searchPID,
 * searchProductType) into the report.
 */
package trc.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

import trc.common.database.AdverseEvent;
import trc.common.database.AdverseEventProduct;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.debug.Debug;
import trc.common.network.AdverseEventUploadAsyncTaskDelegate;
import trc.common.network.Network;
import trc.common.utility.EmptyListener;
import trc.common.utility.StringTable;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ActivityFactory;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.NatMedWatch;
import trc.common.xmlmenusystem.Search;

/**
 * Serves as the listener for its own Submit button and as the delegate told of the upload result.
 * The setters below only store values and never reload the page; only onResume, addProductComplete
 * and cancelAddProduct re-render it.
 */
public class AdverseEventFragment extends ContentFragment implements View.OnClickListener, URLTapListener, AdverseEventUploadAsyncTaskDelegate
{
	private WebView webView;
	private Button submitButton;
	/**
	 * The report being built. onCreateView replaces it with a new instance, so entered data is
	 * kept only for the life of this view.
	 */
	private AdverseEvent event;
	/**
	 * Non-null only between addProduct and either addProductComplete or cancelAddProduct;
	 * loadWebView uses it to choose between the product page and the event page.
	 */
	private AdverseEventProduct newProduct;
	/**
	 * Raw templates whose placeholders stay intact, so every reload fills a fresh copy and values
	 * from an earlier fill never linger.
	 */
	private String originalHTML;
	private String productHTML;
	private ProgressDialog progressDialog;
	
	/**
	 * Public so a search result can be stored here from outside. onResume reads searchString for
	 * medication and condition searches, and loadWebView reads it as the product name.
	 */
	public String searchString; 
	public String searchPID;
	public String searchProductType;
	
	/**
	 * Menu component that owns this screen; each search is added to it as a child before being
	 * opened.
	 */
	private NatMedWatch component;
	
	/**
	 * Set when a medication or condition search is launched; the next onResume appends the result
	 * to the matching list and clears the flag.
	 */
	private boolean searchingMedications;
	private boolean searchingConditions;
	
	/**
	 * Builds the view, configures the web view, resets the report and reads both templates; the
	 * page itself is first filled and loaded by onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		// Use the Natural MedWatch component from the menu structure.
		try { component = (NatMedWatch)Menu.sharedInstance().currentComponent; }
		catch(Exception e) { component = (NatMedWatch)(Menu.sharedInstance().currentComponent.parent); }
		
		// Keep a reference to ourselves in our component.
		component.fragment = this;
		
		// Get the root view from our layout XML file.
		View rootView = inflater.inflate(R.layout.adverseevent_fragment, container, false);
		
		// Get our web view and set up the standard settings for all of our web views.
		webView = (WebView)rootView.findViewById(R.id.AdverseEventWebView);
		webView.setWebViewClient(new TRCUserAgentWebViewClient(this));
		// Lets the page load resources by local file path.
		webView.getSettings().setAllowFileAccess(true);
		TRCUserAgentWebViewClient.setZoomSettingsForWebView(webView);
		
		// Enable JavaScript and disable caching.
		webView.getSettings().setJavaScriptEnabled(true);
		// Every load fetches network resources afresh instead of reusing cached copies, in step
		// with a page that is rebuilt on each resume.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// JS alerts are handled by the default chrome client behaviour.
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result)
			{
				return super.onJsAlert(view, url, message, result);
			}
		});
		
		// Figure out and use a zoom size to make the event HTML fit the screen.
		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		final int replaceWidth = 480;
		// For a 1080-pixel-wide display, zoomSize is 1080 / 480 = 2.25, giving an initial scale of
		// 225 percent so that 480 page pixels span the whole width. The float cast keeps the
		// fraction that integer division would drop.
		float zoomSize = width / (float)replaceWidth;
		// The int cast truncates, so a 1000-pixel display gives 208.33 and sets 208 percent.
		webView.setInitialScale((int)(zoomSize * 100));
		
		// Expose this fragment to the HTML's JavaScript.
		webView.addJavascriptInterface(this, "adverseEventActivity");
		
		// We need a submit button as well, which will validate and submit the completed event.
		submitButton = (Button)rootView.findViewById(R.id.SubmitEventButton);
		// The fragment handles the click itself; onClick checks the view id to pick the Submit
		// button.
		submitButton.setOnClickListener(this);
		
		// Reset everything to defaults for a new adverse event.
		searchString = null;
		// Starting from a fresh event means any rebuild of this view discards earlier entries.
		this.event = new AdverseEvent();
		this.newProduct = null;
		this.searchingMedications = false;
		// Clearing the flags stops a stale search result from being appended on the first
		// onResume.
		this.searchingConditions = false;

		// Load and keep our HTML in memory.
		loadOriginalHTML();
		
		// Nothing is loaded into the web view yet; onResume fills the template and loads it.
		return rootView;
	}
	
	/**
	 * Runs on first display and again when the user comes back from a search screen. It merges any
	 * pending search result into the event, then always re-renders the page from the event's
	 * values.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		ContentFragmentActivity fragAct = (ContentFragmentActivity)this.getActivity();
		fragAct.setCurrentScreenTitle( "Natural MedWatch" );
		// Only a component with a parent sets a previous screen title; otherwise that title is
		// left as it was.
		if ( this.component.parent != null )
		{
			fragAct.setPreviousScreenTitle( this.component.parent.caption );	
		}
		
		if ( this.searchingMedications )
		{
			// A null result is treated as empty, so the append below adds nothing.
			if ( searchString == null )
				searchString = "";
			
			// With currentMedications "aspirin" and searchString "ginkgo", the field becomes
			// "aspirin, ginkgo". An empty field takes the result as is, and an empty result leaves
			// a non-empty field unchanged.
			if ( this.event.currentMedications.equals( "" ) )
			{
				this.event.currentMedications = this.searchString;
			}
			else if ( this.searchString.length() > 0 )
			{
				this.event.currentMedications += ", " + this.searchString;
			}
			
			// Clearing the flag keeps a later resume from appending the same result a second time.
			this.searchingMedications = false;
		}
		
		if ( this.searchingConditions )
		{
			if ( searchString == null )
				searchString = "";
			
			// Same merge rule as for medications: results are comma-separated and empty results
			// are skipped.
			if ( this.event.currentConditions.equals( "" ) )
			{
				this.event.currentConditions = this.searchString;
			}
			else if ( this.searchString.length() > 0 )
			{
				this.event.currentConditions += ", " + this.searchString;
			}
	
			this.searchingConditions = false;
		}
		   
		// Rebuilds the page so that merged search results and values stored by the setters both
		// appear.
		this.loadWebView();
	}
	
	/**
	 * Chooses the product page while newProduct is set and the event page otherwise, then fills
	 * its placeholders. The page is loaded with the network base URL, so relative links in it
	 * resolve against that address.
	 */
	private void loadWebView()
	{
		String html;
		
		if ( this.newProduct != null )
		{
			// We're getting more information for a product, 1 product at a time.
			Debug.log("NatMedWatch", "Filliing in HTML with product values.");
			
			// Fill the new product with the search results.
			this.newProduct.productName = this.searchString;
			// The search fields are copied into the product on each load while it is pending, so
			// they must hold the chosen product when this runs.
			this.newProduct.productType = this.searchProductType;
			this.newProduct.pid = this.searchPID;
			
			// Only the product name is filled; the detail fields start blank and are set through
			// the product setters further down.
			html = this.fillHTMLWithAddProductValues(productHTML);
		}
		else
		{
			// Fill in our cached HTML values with the current event values.
			Debug.log("NatMedWatch", "Filling in HTML with event values.");
			html = this.fillHTMLWithValues(originalHTML);
		}
		
		// Load the HTML.
		this.webView.loadDataWithBaseURL( Network.constants().NETWORK_BASE_URL(), html, "text/html", "utf-8", null);
	}
	
	/**
	 * Asks before leaving. Returning true tells the caller the Back key was handled, so nothing
	 * else acts on it; any other key returns false for normal handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			Debug.log("NatMedWatch", "Back button press, confirming retreat with user.");
			
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Discard Report")
					.setMessage("Are you sure you want to discard this adverse event report? All data entered will be lost.")
					.setPositiveButton("Discard Report", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// The factory is told first, the activity is then removed from
									// the shared list, and finish closes it; the same three steps
									// end the screen after an upload.
									ActivityFactory.handleActivityFinished(false, getActivity());
									ActivityList.sharedInstance().remove(getActivity());
									getActivity().finish();
								}
							})
					.setNegativeButton("Cancel", null)
					.show();
			
			// Back is consumed even if the user then cancels the dialog, which keeps the report
			// open.
			return true;
		}

		// Otherwise, press our back button normally.
		return false;
	}

	/**
	 * Only the Submit button is acted on. validateEvent returns null for a complete report and
	 * otherwise the message shown to the user.
	 */
	@Override
	public void onClick(View view)
	{
		if ( view.getId() == R.id.SubmitEventButton )
		{
			String errorString = this.event.validateEvent();
			if ( errorString == null )
			{
				// Show a progress dialog while the report is uploading.
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setIndeterminate(true);
				// Not cancellable, so the spinner stays up until onAdverseEventUploadComplete
				// dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Uploading adverse event report, please wait...");
				progressDialog.show();
				
				// Passing this makes onAdverseEventUploadComplete the receiver of the result.
				this.event.submitReport(this);
			}
			else
			{
				// A failing report is left as entered, so the user can correct it and press Submit
				// again.
				new AlertDialog.Builder(getActivity())
						.setTitle("Event Not Valid")
						.setMessage(errorString)
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	}
	
	@Override
	public void onMonographSelect(int id)
	{
		// Do nothing, we don't do monograph links.
	}
	
	@Override
	public void onCustomURLSelect(String customURL)
	{
		// Do nothing, custom URLs are not handled here.
	}
	
	/**
	 * Starts adding a product. The new product makes the next loadWebView show the product page,
	 * and loadWebView then copies searchString, searchPID and searchProductType into it.
	 */
	public void addProduct()
	{
		// Create a new product, which we'll add to when the user taps to search for a product.
		this.newProduct = new AdverseEventProduct();
		
		Debug.log("NatMedWatch", "addProduct() called from HTML, bringing up search screen for natural product.");
		
		Search search = new Search(StringTable.stringForKey("NatMedWatchAddProduct"), Search.SearchType.SEARCH_TYPE_INTERACTION);
		search.isSimpleProductSearch = true;
		// This flag is set only for product searches; the medication search below leaves it unset.
		search.ignoreDrugs = true;
		component.add(search);
		search.didSelectComponent(this.getActivity());
	}
	
	/**
	 * Only <<PRODUCT>> gets a value, HTML-escaped, and the other placeholders are blanked. A
	 * missing product or product name yields an empty string rather than a null replacement.
	 */
	private String fillHTMLWithAddProductValues(String HTMLString)
	{
			return HTMLString.replace("<<PRODUCT>>", this.newProduct == null ? "" : this.newProduct.productName == null ? "" : htmlText(this.newProduct.productName))
										.replace("<<LOT_NUMBER>>", "")
										.replace("<<DOSE>>", "")
										.replace("<<BEGIN_DATE>>", "")
										.replace("<<END_DATE>>", "")
										.replace("<<DURATION>>", "")
										.replace("<<EXPIRATION>>", "")
										.replace("<<NDC_NUMBER>>", "")
										.replace("<<REASON>>", "");
	}
	
	/**
	 * Escapes markup characters, so "a<b" becomes "a&lt;b" and shows as text; null is returned
	 * unchanged.
	 */
	private static String htmlText(String value)
	{
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * Replaces each placeholder in the event template with the event's values. Text is
	 * HTML-escaped, except labData and otherDetails, which are percent-encoded with Uri.encode, so
	 * a space arrives as %20. Each choice becomes checked="yes" on the matching input and an empty
	 * string on the others. The yes/no/na fields compare exact lowercase strings, so a value such
	 * as "Yes" leaves all three boxes unchecked.
	 */
	private String fillHTMLWithValues(String HTMLString)
	{
		// Fill in standard name and contact info and information at the top.
		String resultString = HTMLString.replace("<<FIRST_NAME>>", htmlText(this.event.firstName))
									    .replace("<<LAST_NAME>>", htmlText(this.event.lastName))
									    .replace("<<PRODUCT_MANUFACTURER_YES>>", this.event.isProductManufacturer ? "checked=\"yes\"" : "")
									    .replace("<<PRODUCT_MANUFACTURER_NO>>", this.event.isProductManufacturer ? "" : "checked=\"yes\"")
									    .replace("<<HEALTH_PROFESSIONAL_YES>>", this.event.isHealthProfessional ? "checked=\"yes\"" : "")
									    .replace("<<HEALTH_PROFESSIONAL_NO>>", this.event.isHealthProfessional ? "" : "checked=\"yes\"")
										.replace("<<PROFESSION_INDEX>>", Integer.toString(this.event.professionIndex))
									    .replace("<<PHONE>>", htmlText(this.event.phone))
									    .replace("<<EMAIL>>", htmlText(this.event.email))
									    .replace("<<ADDRESS>>", htmlText(this.event.address))
									    .replace("<<CITY>>", htmlText(this.event.city))
									    .replace("<<ZIP_CODE>>", htmlText(this.event.zipCode))
									    .replace("<<OTHER_CONTACT_INFO>>", htmlText(this.event.otherContactInfo))
									    .replace("<<PERSONAL_REPORT_YES>>", this.event.isSelfReport ? "checked=\"yes\"" : "")
									    .replace("<<PERSONAL_REPORT_NO>>", this.event.isSelfReport ? "" : "checked=\"yes\"")
									    .replace("<<MALE>>", this.event.gender.equalsIgnoreCase("M") ? "checked=\"yes\"" : "")
									    .replace("<<FEMALE>>", this.event.gender.equalsIgnoreCase("F") ? "checked=\"yes\"" : "")
									    .replace("<<AGE>>", htmlText(this.event.age));
								
		// Use the correct ethnicity.

		boolean foundEthnicity = false;
		// The six fixed labels are compared in turn, ignoring case. The first match checks its
		// box, and every other box is replaced with an empty string; with ethnicity "asian", only
		// RACE_ASIAN is checked.
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("American Indian or Alaska native"))
		{
			resultString = resultString.replace("<<RACE_INDIAN>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_INDIAN>>", "");
			
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("Asian"))
		{
			resultString = resultString.replace("<<RACE_ASIAN>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_ASIAN>>", "");
			
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("Black or African American"))
		{
			resultString = resultString.replace("<<RACE_BLACK>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_BLACK>>", "");
			
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("Hispanic or Latino"))
		{
			resultString = resultString.replace("<<RACE_HISPANIC>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_HISPANIC>>", "");
			
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("Native Hawaiian or Other Pacific Islander"))
		{
			resultString = resultString.replace("<<RACE_HAWAIIAN>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_HAWAIIAN>>", "");
			
		if (!foundEthnicity && this.event.ethnicity.equalsIgnoreCase("White"))
		{
			resultString = resultString.replace("<<RACE_WHITE>>", "checked=\"yes\"");
			foundEthnicity = true;
		}
		else
			resultString = resultString.replace("<<RACE_WHITE>>", "");
									   
		// Once we know the race (or 'other', fill in those selections and the 'other' text field.
		if (!foundEthnicity)
		{
			// An ethnicity that matches none of the labels, including an empty one, checks Other
			// and puts the raw text, escaped, in its field.
			resultString = resultString.replace("<<RACE_OTHER>>", "checked=\"yes\"")
									   .replace("<<RACE_OTHER_TEXT>>", htmlText(this.event.ethnicity));
		}
		else
		{
			resultString = resultString.replace("<<RACE_OTHER>>", "")
									   .replace("<<RACE_OTHER_TEXT>>", "");
		}

		// Exactly one unit box is checked; kilograms is checked whenever weightIsLbs is false.
		resultString = resultString.replace("<<WEIGHT>>", htmlText(this.event.weight))
									.replace("<<WEIGHT_LBS>>", this.event.weightIsLbs ? "checked=\"yes\"" : "")
									.replace("<<WEIGHT_KGS>>", this.event.weightIsLbs ? "" : "checked=\"yes\"")
									.replace("<<HEIGHT>>", htmlText(this.event.height))
									.replace("<<MILITARY_YES>>", this.event.isMilitaryPersonnel ? "checked=\"yes\"" : "")
									.replace("<<MILITARY_NO>>", this.event.isMilitaryPersonnel ? "" : "checked=\"yes\"");

		// Now use the correct branch of military personnel.
		
		String airForceStr = "", armyStr = "", coastGuardStr = "", marineStr = "", navyStr = "";
		// All five strings start empty, so at most one branch is checked. The default case also
		// writes MilitaryBranchNotApplicable back into the event, so rendering can change the
		// report.
		switch(this.event.militaryBranch)
		{
		case AirForce:
			airForceStr = "checked=\"yes\"";
			break;
			
		case Army:
			armyStr = "checked=\"yes\"";
			break;
			
		case CoastGuard:
			coastGuardStr = "checked=\"yes\"";
			break;
			
		case Marines:
			marineStr = "checked=\"yes\"";
			break;
			
		case Navy:
			navyStr = "checked=\"yes\"";
			break;
			
		default:
			// No branch selected, so mark the branch as not applicable.
			event.militaryBranch = AdverseEvent.MilitaryBranches.MilitaryBranchNotApplicable;
			break;
		}
		
		resultString = resultString.replace("<<AIR_FORCE>>", airForceStr)
								.replace("<<ARMY>>", armyStr)
								.replace("<<COAST_GUARD>>", coastGuardStr)
								.replace("<<MARINES>>", marineStr)
								.replace("<<NAVY>>", navyStr);
		
		resultString = resultString.replace("<<MILITARY_INSTALLATION>>", htmlText(this.event.militaryInstallation))
								.replace("<<MILITARY_DEPLOY>>", htmlText(this.event.deploymentLocation));
							
		//
		// Natural Product list section of our form.
		//
		// For each product the user specified, add it to the product list table.
		String productListString = "";
		// One table row per product, with the name escaped; with no products the placeholder
		// becomes an empty string.
		Iterator <AdverseEventProduct> iter = this.event.adverseEventProducts.iterator();
		while(iter.hasNext())
		{
			AdverseEventProduct p = iter.next();
			
			productListString += "<tr><td colspan=\"2\"><label>" + htmlText(p.productName) + "</label></td></tr>";
		}
		
		// Put the complete list of products into the table.
		resultString = resultString.replace("<<PRODUCT_LIST>>", productListString);
		
		// Medications and conditions hold the comma-joined lists built by onResume or set by the
		// page.
		resultString = resultString.replace("<<CURRENT_MEDICATIONS>>", htmlText(this.event.currentMedications))
								.replace("<<CURRENT_CONDITIONS>>", htmlText(this.event.currentConditions))
								.replace("<<OTHER_MEDICAL_INFO>>", htmlText(this.event.medicalRecordComments));
							
		// Fill in the oucome values for the event.
		resultString = resultString.replace("<<DEATH>>", this.event.death ? "checked=\"yes\"" : "")
								.replace("<<DATE_OF_DEATH>>", htmlText(this.event.dateOfDeath))
								.replace("<<LIFE_THREATENING>>", this.event.lifeThreatening ? "checked=\"yes\"" : "")
								.replace("<<HOSPITALIZATION>>", this.event.hospitalization ? "checked=\"yes\"" : "")
								.replace("<<MEDICAL_INTERVENTION>>", this.event.medicalIntervention ? "checked=\"yes\"" : "")
								.replace("<<DISABILITY>>", this.event.disability ? "checked=\"yes\"" : "")
								.replace("<<BIRTH_DEFECT>>", this.event.birthDefect ? "checked=\"yes\"" : "")
								.replace("<<OTHER_EVENT>>", this.event.otherEvent ? "checked=\"yes\"" : "")
								.replace("<<EVENT_DATE>>", htmlText(this.event.eventDate))
								.replace("<<EVENT_DESCRIPTION>>", htmlText(this.event.eventDescription))
								.replace("<<LAB_DATA>>", Uri.encode(this.event.labData))
								.replace("<<SYMPTOMS_YES>>", this.event.didSymptomsResolve.equals("yes") ? "checked=\"yes\"" : "")
								.replace("<<SYMPTOMS_NO>>", this.event.didSymptomsResolve.equals("no") ? "checked=\"yes\"" : "")
								.replace("<<SYMPTOMS_NA>>", this.event.didSymptomsResolve.equals("na") ? "checked=\"yes\"" : "")
								.replace("<<SYMPTOMS_RESOLVED>>", htmlText(this.event.symptomsResolveComments))
								.replace("<<RECUR_YES>>", this.event.didEventRecur.equals("yes") ? "checked=\"yes\"" : "")
								.replace("<<RECUR_NO>>", this.event.didEventRecur.equals("no") ? "checked=\"yes\"" : "")
								.replace("<<RECUR_NA>>", this.event.didEventRecur.equals("na") ? "checked=\"yes\"" : "")
								.replace("<<EVENT_RECUR>>", htmlText(this.event.eventRecurComments))
								.replace("<<OTHER_DETAILS>>", Uri.encode(this.event.otherDetails))
								.replace("<<FOLLOWUP_YES>>", this.event.isOkToFollowUp ? "checked=\"yes\"" : "")
								.replace("<<FOLLOWUP_NO>>", this.event.isOkToFollowUp ? "" : "checked=\"yes\"")
								.replace("<<DISCLOSE_YES>>", this.event.isOkToDiscloseName ? "checked=\"yes\"" : "")
								.replace("<<DISCLOSE_NO>>", this.event.isOkToDiscloseName ? "" : "checked=\"yes\"")
								.replace("<<AGREE>>", event.isOkToShareInformation ? "checked=\"yes\"" : "");
									 
		return resultString;
	}

	/**
	 * Reads both templates into memory. Each is taken from the installed content bundle when
	 * ContentBundle reports the file there, under the files directory and the current bundle
	 * folder; otherwise it comes from the app's assets. On an IOException the failure is logged
	 * and a short error page is appended instead.
	 */
	private void loadOriginalHTML()
	{
		// Load the basic information page for creating an adverse event.
    	StringBuilder contents = new StringBuilder();
    	try
    	{
			BufferedReader input = null;
	    	
	    	// We could load this from a file...
	    	if (ContentBundle.content_bundle_file_exists("adverseevent.html"))
	    	{
	    		String assetFileStr;
	    		if (UserDB.get_content_bundle_info().bundleInstalledOnSDCard)
	    		{
		    		assetFileStr = getActivity().getApplicationContext().getFilesDir() + File.separator +
		    				Publications.currentContentBundleFolder() + File.separator + "adverseevent.html";
		    	}
	    		else
	    		{
		    		assetFileStr = getActivity().getFilesDir().getAbsolutePath() + File.separator +
		    				Publications.currentContentBundleFolder() + File.separator + "adverseevent.html";
	    		}
	    		input = new BufferedReader(new FileReader(assetFileStr));
	    	}
	    	else
	    	{
	    		// Or, load it from assets otherwise.
	    		input = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("adverseevent.html")));
	    	}
	    	
	    	// Convert the input stream to a string, so it can be loaded.
			String line;
			// readLine strips line endings, so each line is rejoined with '\n'; a last line
			// without an ending gains one.
			while ((line = input.readLine()) != null)
			{
			    contents.append(line);
			    contents.append('\n');
			}
			input.close();
	    }
		catch (IOException e)
    	{
			Debug.log("NatMedWatch", "Failed to read the adverse event HTML file: " + e.getLocalizedMessage());
    		// The fallback page lets the web view show a message instead of an empty page.
    		contents.append("<html><body><h1>Failed To Load Event Reporting HTML</h1><br><br><p>Unfortunately we were unable to load the HTML form for reporting an adverse event from your device.  Please contact our support for more help.</p></body></html>");
    	}
		// Kept unfilled; loadWebView fills a copy of it on each load.
		this.originalHTML = contents.toString();
		
		// Cache all of the product info that we'll use on the second screen.
		contents = new StringBuilder();
		// A fresh builder keeps the event template out of this one; the product template follows
		// the same bundle-or-assets rule.
		try
    	{
			BufferedReader input = null;
			
	    	if (ContentBundle.content_bundle_file_exists("addproduct.html"))
	    	{
	    		String assetFileStr;
	    		if (UserDB.get_content_bundle_info().bundleInstalledOnSDCard)
	    		{
		    		assetFileStr = getActivity().getApplicationContext().getFilesDir() + File.separator +
		    				Publications.currentContentBundleFolder() + File.separator + "addproduct.html";
	    		}
	    		else
	    		{
		    		assetFileStr = getActivity().getFilesDir().getAbsolutePath() + File.separator +
		    				Publications.currentContentBundleFolder() + File.separator + "addproduct.html";
	    		}
	    		input = new BufferedReader(new FileReader(assetFileStr));
	    	}
	    	else
	    	{
				input = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("addproduct.html")));
	    	}
	    	
			String line;
			while ((line = input.readLine()) != null)
			{
			    contents.append(line);
			    contents.append('\n');
			}
			input.close();
	    }
		catch (IOException e)
		{
			Debug.log("NatMedWatch", "Failed to read the add product HTML file: " + e.getLocalizedMessage());
    		contents.append("<html><body><h1>Failed To Load Product Information HTML</h1><br><br><p>Unfortunately we were unable to load the HTML form for reporting an adverse event info about natural products from your device.  Please contact our support for more help.</p></body></html>");
    	}

		this.productHTML = contents.toString();
	}

	// Everything we need to keep up with in our AdverseEvent.
	public void firstNameChanged(String firstName)
	{
		this.event.firstName = firstName;
	}
	
	public void lastNameChanged(String lastName)
	{
		this.event.lastName = lastName;
	}
	
	public void productManufacturerChanged(boolean isProductManufacturer)
	{
		this.event.isProductManufacturer = isProductManufacturer;
	}
	
	public void healthProfessionalChanged(boolean isHealthProfessional)
	{
		this.event.isHealthProfessional = isHealthProfessional;
	}
	
	/**
	 * The index is stored with the name so that getSelectedProfessionIndex can return it, and
	 * fillHTMLWithValues writes it into <<PROFESSION_INDEX>>.
	 */
	public void professionChanged(String profession, int index)
	{
		Debug.log("NatMedWatch", "Changed profession to: " + profession + ", index to " + index);
		this.event.profession = profession;
		this.event.professionIndex = index;
	}
	
	public int getSelectedProfessionIndex()
	{
		return this.event.professionIndex;
	}
	
	public void phoneChanged(String phone)
	{
		this.event.phone = phone;
	}
	
	public void emailChanged(String email)
	{
		this.event.email = email;
	}
	
	public void addressChanged(String address)
	{
		this.event.address = address;
	}
	
	public void cityChanged(String city)
	{
		this.event.city = city;
	}
	
	public int getSelectedStateIndex()
	{
		return this.event.stateIndex;
	}
	
	public void stateChanged(String state, int index)
	{
		// We need to pass in the state name (full) and index, so we can reload the picker to the correct selection.
		this.event.state = state;
		this.event.stateIndex = index;
	}
	
	public void zipChanged(String zipCode)
	{
		this.event.zipCode = zipCode;
	}
	
	public void otherContactInfoChanged(String otherContactInfo)
	{
		this.event.otherContactInfo = otherContactInfo;
		Debug.log("NatMedWatch", "Other contact info = " + this.event.otherContactInfo);
	}
	
	public void setPersonalReport(boolean isSelfReport)
	{
		this.event.isSelfReport = isSelfReport;
	}
	
	/**
	 * Only M or F is ever stored; fillHTMLWithValues checks the matching box by that letter.
	 */
	public void setMale(boolean male)
	{
		if (male)
			this.event.gender = "M";
		else
			this.event.gender = "F";
	}
	
	public void setAge(String age)
	{
		this.event.age = age;
	}
	
	/**
	 * Stored as ethnicity and matched by fillHTMLWithValues against its six labels; anything else
	 * is shown as Other.
	 */
	public void setRace(String race)
	{
		this.event.ethnicity = race;
	}
	
	public void setWeight(String weight)
	{
		this.event.weight = weight;
	}
	
	public void setWeightIsLbs(boolean isLbs)
	{
		this.event.weightIsLbs = isLbs;
	}
	
	public void setHeight(String height)
	{
		this.event.height = height;
	}
	
	/**
	 * Turning military off wipes the branch and related fields, so turning it back on starts them
	 * blank; turning it on changes nothing else.
	 */
	public void setIsMilitaryReport(boolean isMilitary)
	{
		this.event.isMilitaryPersonnel = isMilitary;
		
		if (!this.event.isMilitaryPersonnel)
		{
			// If the user specified they aren't military personnel, reset all current values.
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.MilitaryBranchNotApplicable;
			this.event.deploymentLocation = "";
			this.event.militaryInstallation = "";
			this.event.purchaseLocation = "";
			this.event.productPrescribedByHealthProfessional = false;
		}
	}
	
	public boolean getIsMilitaryReport()
	{
		return this.event.isMilitaryPersonnel;
	}
	
	/**
	 * Indexes 0 to 4 map to AirForce, Army, CoastGuard, Marines and Navy in that order; any other
	 * index, such as -1, gives MilitaryBranchNotApplicable.
	 */
	public void setMilitaryBranch(int branch)
	{
		// Convert the radio button index to a military branch.
		switch (branch)
		{
		case 0:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.AirForce;
			break;
			
		case 1:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.Army;
			break;
			
		case 2:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.CoastGuard;
			break;
			
		case 3:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.Marines;
			break;
			
		case 4:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.Navy;
			break;
			
		default:
			this.event.militaryBranch = AdverseEvent.MilitaryBranches.MilitaryBranchNotApplicable;
			break;
		}
	}
	
	public void setMilitaryInstallation(String installation)
	{
		this.event.militaryInstallation = installation;
	}
	
	public void setDeploymentLocation(String location)
	{
		this.event.deploymentLocation = location;
	}
	
	public int getPurchaseLocationIndex()
	{
		return this.event.purchaseLocationIndex;
	}
	
	public void setPurchaseLocation(String location, int index)
	{
		// We need to pass in the location name and index, so we can reload the picker to the correct selection.
		this.event.purchaseLocation = location;
		this.event.purchaseLocationIndex = index;
	}	
	
	/**
	 * The flag is set before the search opens so that the next onResume appends searchString to
	 * currentMedications. newProduct stays null, so the event page is shown again.
	 */
	public void addMedication()
	{
		Debug.log("NatMedWatch", "addMedication() called from HTML, bringing up search screen for medications.");

		// Bring up a search controller, indicating that we want to add medications.
		this.searchingMedications = true;
		Search search = new Search(StringTable.stringForKey("NatMedWatchAddProduct"), Search.SearchType.SEARCH_TYPE_INTERACTION);
		search.isSimpleProductSearch = true;
		component.add(search);
		search.didSelectComponent(this.getActivity());
	}
	
	/**
	 * Replaces the whole list, including entries appended by onResume.
	 */
	public void setMedications(String medications)
	{
		this.event.currentMedications = medications;
	}
	
	public void addCondition()
	{
		Debug.log("NatMedWatch", "addCondition() called from HTML, bringing up search screen for conditions.");

		// Bring up a search controller, indicating that we want to add conditions.
		this.searchingConditions = true;
		// Conditions use the effectiveness search type rather than the interaction type used for
		// products and medications.
		Search search = new Search(StringTable.stringForKey("NatMedWatchAddProduct"), Search.SearchType.SEARCH_TYPE_EFFECTIVENESS);
		search.isSimpleProductSearch = true;
		component.add(search);
		search.didSelectComponent(this.getActivity());
	}
	
	public void setConditions(String conditions)
	{
		this.event.currentConditions = conditions;
	}
	
	public void setOtherMedicalRecordInfo(String info)
	{
		this.event.medicalRecordComments = info;
	}
	
	/**
	 * Toggles instead of setting, so each checkbox change must call it exactly once; a second call
	 * flips the value back.
	 */
	public void deathClicked()
	{
		this.event.death = !this.event.death;
	}
	
	public void setDateOfDeath(String date)
	{
		this.event.dateOfDeath = date;
	}
	
	public void lifeThreateningClicked()
	{
		this.event.lifeThreatening = !this.event.lifeThreatening;
	}
	
	public void hospitalizationClicked()
	{
		this.event.hospitalization = !this.event.hospitalization;
	}

	public void medicalInterventionClicked()
	{
		this.event.medicalIntervention = !this.event.medicalIntervention;
	}
	
	public void birthDefectClicked()
	{
		this.event.birthDefect = !this.event.birthDefect;
	}
	
	public void otherEventClicked()
	{
		this.event.otherEvent = !this.event.otherEvent;
	}
	
	public void disabilityClicked()
	{
		this.event.disability = !this.event.disability;
	}
	
	public void setEventDate(String date)
	{
		this.event.eventDate = date;
	}
	
	public void setEventDescription(String description)
	{
		this.event.eventDescription = description;
	}
	
	/**
	 * Stored raw; fillHTMLWithValues percent-encodes it rather than HTML-escaping it.
	 */
	public void setLabData(String labData)
	{
		this.event.labData = labData;
	}
	
	/**
	 * fillHTMLWithValues checks a box only for exactly yes, no or na.
	 */
	public void setSymptomsDidResolve(String str)
	{
		this.event.didSymptomsResolve = str;
	}
	
	public void setSymptomsResolved(String comment)
	{
		this.event.symptomsResolveComments = comment;
	}
	
	public void setDidRecur(String str)
	{
		this.event.didEventRecur = str;
	}
	
	public void setEventRecurComments(String comment)
	{
		this.event.eventRecurComments = comment;
	}
	
	/**
	 * Like labData, this is rendered with Uri.encode.
	 */
	public void setOtherDetails(String otherDetails)
	{
		this.event.otherDetails = otherDetails;
	}
	
	public void setFollowUp(boolean okToFollowUp)
	{
		this.event.isOkToFollowUp = okToFollowUp;
	}
	
	public void setDiscloseName(boolean discloseName)
	{
		this.event.isOkToDiscloseName = discloseName;
	}
	
	/**
	 * Toggles, like the outcome checkboxes.
	 */
	public void agreeClicked()
	{
		this.event.isOkToShareInformation = !this.event.isOkToShareInformation;
	}
	
	//
	// Everything we need to adjust the newProduct natural product information and add it to our adverse event.
	//
	public void setLotNumber(String lotNumber)
	{
		// These setters write into newProduct, which exists only between addProduct and either
		// addProductComplete or cancelAddProduct.
		this.newProduct.lotNumber = lotNumber;
	}
	
	public void setDose(String dose)
	{
		this.newProduct.dose = dose;
	}
	
	public void setBeginDate(String beginDate)
	{
		this.newProduct.beginDate = beginDate;
	}
	
	public void setEndDate(String endDate)
	{
		this.newProduct.endDate = endDate;
	}
	
	public void setDuration(String duration)
	{
		this.newProduct.duration = duration;
	}
	
	public void setExpiration(String expiration)
	{
		this.newProduct.expiration = expiration;
	}
	
	public void setNDCNumber(String NDCNumber)
	{
		// The NDC number is stored in uniqueIdentifier.
		this.newProduct.uniqueIdentifier = NDCNumber;
	}
	
	public void setReason(String reason)
	{
		// The reason is stored as the product's indication.
		this.newProduct.indication = reason;
	}
	
	/**
	 * Checks the product's three dates. If all pass, it appends the product to the event and
	 * returns to the event page; if a check fails, the product stays pending on its page.
	 */
	public void addProductComplete()
	{
		// The page's script calls this on the WebView's own thread, so the checks and their
		// warnings run again on the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					addProductComplete();
				}
			});
			// Returning after posting makes the checks and alerts run once, on the UI thread.
			return;
		}
		
		// Make sure the entered dates are all valid before we add the product.
		if (this.newProduct.beginDate != null && this.newProduct.beginDate.length() > 0)
		{
			if (!StringTable.is_valid_mm_dd_yy_string(this.newProduct.beginDate))
			{
				new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Invalid Date")
					.setMessage("Invalid start date for product.")
					.setPositiveButton("Ok", new EmptyListener())
					.show();
				
				return;
			}
		}
		
		if (this.newProduct.endDate != null && this.newProduct.endDate.length() > 0)
		{
			if (!StringTable.is_valid_mm_dd_yy_string(this.newProduct.endDate))
			{
				new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Invalid Date")
					.setMessage("Invalid end date for product.")
					.setPositiveButton("Ok", new EmptyListener())
					.show();
				
				return;
			}
		}
		
		if (this.newProduct.expiration != null && this.newProduct.expiration.length() > 0)
		{
			if (!StringTable.is_valid_mm_dd_yy_string(this.newProduct.expiration))
			{
				new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Invalid Date")
					.setMessage("Invalid expiration date for product.")
					.setPositiveButton("Ok", new EmptyListener())
					.show();
				
				return;
			}
		}
		
		Debug.log("NatMedWatch", "Adding product to the event, then reloading event HTML.");
		// Products are appended in order, which is the order fillHTMLWithValues lists them in.
		this.event.adverseEventProducts.add(this.newProduct);
		// Clearing newProduct makes loadWebView show the event page. Clearing searchString stops
		// this name from being copied into a later product whose search leaves it unset.
		this.newProduct = null;
		this.searchString = null;
		
		// Load the event page once again.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The method is already on the UI thread here, so runOnUiThread runs the reload at
				// once rather than queuing it.
				loadWebView();
			}
		});
	}
	
	/**
	 * Discards the pending product and any values set on it, leaving the event's product list as
	 * it was.
	 */
	public void cancelAddProduct()
	{
		Debug.log("NatMedWatch", "Tossing out product, then reloading event HTML.");
		this.newProduct = null;
		this.searchString = null;
		
		// Load the event page once again.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the UI thread, since this method can be called from page script on
				// another thread, as the comment in addProductComplete notes.
				loadWebView();
			}
		});
	}
	
	//
	// Methods to implement AdverseEventUploadAsyncTaskDelegate.
	//
	@Override
	public void onAdverseEventUploadComplete(UploadResult result)
	{
		// Dismisses the spinner first, then reports the outcome. In both handled cases, Ok leaves
		// the screen and Cancel keeps it open with the report intact for editing and resubmission;
		// any other result only dismisses the spinner.
		Debug.log("NatMedWatch", "AdverseEventActivity.onAdverseEventUploadComplete()");
		
		this.progressDialog.dismiss();
		this.progressDialog = null;
		
		switch(result)
		{
		case UPLOAD_FAILED_SAVED:
		{
			// The report is kept on the device in this case, and the message tells the user it
			// will be retried.
			new AlertDialog.Builder( this.getActivity() )
					.setIcon( android.R.drawable.ic_dialog_alert )
					.setTitle("Not Uploaded")
					.setMessage("Unable to upload adverse event report at this time.  The report has been saved on your device, and this app will continue attempts to submit the report automatically untill successfully uploaded.  Press Ok to finish, or Cancel to modify the report and resubmit.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{	@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Same exit sequence as the Back confirmation.
									ActivityFactory.handleActivityFinished(false, getActivity());
									ActivityList.sharedInstance().remove(getActivity());
									getActivity().finish();
								}
							})
					.setNegativeButton("Cancel", null)
					.show();
		}
		break;
			
		case UPLOAD_SUCCESSFUL:
		{
			new AlertDialog.Builder(this.getActivity() )
					.setIcon( android.R.drawable.ic_dialog_alert )
					.setTitle("Success")
					.setMessage("Successfully uploaded adverse event report. Press Ok to finish, or Cancel to modify the report and resubmit.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{	@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Same exit sequence as the Back confirmation.
									ActivityFactory.handleActivityFinished(false, getActivity());
									ActivityList.sharedInstance().remove(getActivity());
									getActivity().finish();
								}
							})
					.setNegativeButton("Cancel", null)
					.show();
		}
		break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onURLSelect()
	{
		// Do nothing.
	}
}
