/*
 * Shows one brand product's monograph. On resume it starts an asynchronous details lookup for the
 * menu's current Monograph component and shows a progress dialog. The task's completion callback
 * fills the header web view, the rating image and the certification badges, and builds a list
 * adapter of typed rows. Two buttons switch between an ingredients view (labels plus web view) and
 * a details view (the list). Row, image and link taps add a child component to monographComponent
 * and open it, and onResume clears those children. The task field also marks that a load is
 * running: onResume sets it, onPause and the completion callback clear it, and results are used
 * only while it is non-null and not cancelled.
 */
package trc.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import trc.common.database.BrandIngredientInformation;
import trc.common.database.ContentBundle;
import trc.common.database.InteractionItem;
import trc.common.database.MonographDetailsAsyncTask;
import trc.common.database.MonographDetailsAsyncTaskDelegate;
import trc.common.database.MonographResultDetails;
import trc.common.database.NatDatDB;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.network.Network;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.DynamicLengthTextCellWrapper;
import trc.common.utility.HTMLTextView;
import trc.common.utility.StringTable;
import trc.common.utility.TRCUserAgentWebViewClient;
import trc.common.utility.URLTapListener;
import trc.common.xmlmenusystem.ConsumerEffectivenessMonograph;
import trc.common.xmlmenusystem.ContentFragment;
import trc.common.xmlmenusystem.ContentFragmentActivity;
import trc.common.xmlmenusystem.Menu;
import trc.common.xmlmenusystem.Monograph;
import trc.common.xmlmenusystem.MonographDetails;
import trc.common.xmlmenusystem.URL;

/**
 * Acts as the details task's delegate, as the URL tap listener for the header web view's client,
 * and as the click listener for the buttons, the rating image and the list rows.
 */
public class BrandMonographFragment extends ContentFragment implements MonographDetailsAsyncTaskDelegate, URLTapListener, View.OnClickListener, AdapterView.OnItemClickListener {
	// Instance variables
	private	Monograph 					monographComponent;
	/**
	 * Stays null until a load completes. A non-null value stops onResume from starting another
	 * load.
	 */
	private	MonographResultDetails		resultDetails;
	/**
	 * Only meaningful while task is non-null. onPause and the completion callback dismiss it
	 * alongside clearing task.
	 */
	private	ProgressDialog				dialog;
	private	WebView						webView;
	/**
	 * Non-null only while a load is running. onPause and the completion callback both check it.
	 */
	private	MonographDetailsAsyncTask	task;
	private	ListView					listView;
	/**
	 * Null until results arrive, and rebuilt from scratch on each completed load.
	 */
	private	BrandIngredientsListAdapter	listAdapter;
	private View	rootView;
	private	TextView	nmberLabel;
	private	ImageView	nmberImage;
	private	ImageView	canadaImage;
	private	ImageView	uspImage;
	private	TextView	certificationsLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Grab the component from the menu
		try {
			// The cast throws when the current component is not a Monograph, and the catch falls
			// back to its parent. The fallback cast is not guarded, so a parent that is also not a
			// Monograph throws out of onCreateView.
			monographComponent = (Monograph)Menu.sharedInstance().currentComponent;
		} catch(Exception e) {
			Debug.log("SEARCH", "In BrandMonographActivity.onCreate() current component is not a Monograph component, grabbing from current component's parent.");
			monographComponent = (Monograph) Menu.sharedInstance().currentComponent.parent;
		}

		// Load the views
		View v = inflater.inflate(R.layout.brandmonograph_fragment, container, false);
		rootView = v;
		((TextView)v.findViewById(R.id.brandIngredientsLabel)).setText(StringTable.stringForKey("BrandFieldIngredients"));
		nmberLabel = (TextView)v.findViewById(R.id.nmberLabel);
		// The label starts visible. The completion callback hides it together with the rating
		// image when no rating applies.
		nmberLabel.setText(StringTable.stringForKey("NMBERRowLabel"));
		certificationsLabel = (TextView)v.findViewById(R.id.certificationsLabel);
		certificationsLabel.setText("Regulated Product Information:");
		((TextView)v.findViewById(R.id.brandMonographNameLabel)).setText(monographComponent.productName);
		
		// Set the initial member variable values
		resultDetails = null;
		// Together with the line above, a newly created view always starts without results, so the
		// following onResume starts a fresh load.
		task = null;
		
		// Setup event listeners
		((ImageView)v.findViewById(R.id.IngredientsButton)).setOnClickListener(this);
		((ImageView)v.findViewById(R.id.DetailsButton)).setOnClickListener(this);
		// The image is kept as a field because the completion callback changes its picture and
		// visibility. onClick recognises taps on it by its id.
		nmberImage = (ImageView) v.findViewById(R.id.nmberImage);
		nmberImage.setOnClickListener(this);
		listView = (ListView) v.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		webView = (WebView)v.findViewById(R.id.WebView);
		// The client receives this fragment as its URLTapListener, so taps on links in the header
		// HTML come back to onURLSelect, onCustomURLSelect or onMonographSelect.
		webView.setWebViewClient(new TRCUserAgentWebViewClient(this));
        TRCUserAgentWebViewClient.setZoomSettingsForWebView(webView);
        
        // Grab the certification image views
		canadaImage = (ImageView)v.findViewById(R.id.canadaImage);
		// Both badge views are kept so the completion callback can show or hide them, and can
		// position the second one relative to the first.
		uspImage = (ImageView)v.findViewById(R.id.uspImage);
		
        return v;
    }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set the title
		ContentFragmentActivity fragmentActivity = (ContentFragmentActivity)getActivity();
		fragmentActivity.setCurrentScreenTitle(monographComponent.caption);
		// A component with no parent leaves the previous-screen title unchanged.
		if(monographComponent.parent != null)
			fragmentActivity.setPreviousScreenTitle(monographComponent.parent.caption);
		
		// Remove any sub-components from the current component
		monographComponent.removeAllChildren();
		
		// Start the asynchronous task to grab the monograph content
		if(resultDetails == null) {
			// The dialog is shown before the task starts. It is dismissed either in onPause or
			// when the results come back.
			dialog = ProgressDialog.show(getActivity(), "", StringTable.stringForKey("LoadingBrandMonograph"));
			// The second argument is true only when the component's table is TABLE_BRAND.
			task = new MonographDetailsAsyncTask(monographComponent.primaryKey, monographComponent.table == NatDatDB.Tables.TABLE_BRAND);
			AsyncTaskHelper.executeTask(task, this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key code.
		return false;
	}
	
	// Methods for pausing the screen
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancel the loading task and dismiss the progress dialog if they exist
		if(task != null) {
			// Cancelling and nulling task means a completion callback that arrives later fails the
			// guard and is ignored. Because resultDetails is still null, the next onResume
			// restarts the load and shows a new dialog.
			task.cancel(true);
			task = null;
			dialog.dismiss();
		}
	}

	// Delegate callbacks from the MonographDetailsAsyncTask
	@Override
	public void onMonographDetailSearchComplete(MonographResultDetails resultDetails) {
		// A null or cancelled task means the screen was paused after this load started, so these
		// results are dropped.
		if(task != null && task.isCancelled() == false) {
			Debug.log("SEARCH", "Monograph result details search complete!  Reloading list view with results.");
			
			// Stop the task
			task = null;
			dialog.dismiss();
			
			// Get the results
			this.resultDetails = resultDetails;
			
			// Handle the link text
			String linkText = (String)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldLinkText.toInt()];
			// The link text is loaded as HTML with the network base URL, so relative links in it
			// resolve against that URL.
			webView.loadDataWithBaseURL(Network.constants().NETWORK_BASE_URL(), linkText, "text/html", "utf-8", null);
			
			// Set whether or not the nmber should be displayed
			UserData user = UserDB.get_user_data();
			boolean showNMBER = false;
			// A rating is shown only to authenticated users with nmberEnabled set. -1 skips the
			// switch, values 1 to 10 pick an image, and any other value falls to default and hides
			// it. For example, 7 shows nmber7 while 0 or 11 hides both the image and the label.
			if(user.authenticated == true && user.nmberEnabled == true) {
				Integer rating = (Integer)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldRating.toInt()];
				if(rating != -1) {
					showNMBER = true;
					switch (rating) {
					case 1:
						nmberImage.setImageResource(R.drawable.nmber1);
						break;
					case 2:
						nmberImage.setImageResource(R.drawable.nmber2);
						break;
					case 3:
						nmberImage.setImageResource(R.drawable.nmber3);
						break;
					case 4:
						nmberImage.setImageResource(R.drawable.nmber4);
						break;
					case 5:
						nmberImage.setImageResource(R.drawable.nmber5);
						break;
					case 6:
						nmberImage.setImageResource(R.drawable.nmber6);
						break;
					case 7:
						nmberImage.setImageResource(R.drawable.nmber7);
						break;
					case 8:
						nmberImage.setImageResource(R.drawable.nmber8);
						break;
					case 9:
						nmberImage.setImageResource(R.drawable.nmber9);
						break;
					case 10:
						nmberImage.setImageResource(R.drawable.nmber10);
						break;
					default:
						showNMBER = false;
						break;
					}
				}
			}
			if(showNMBER) {
				nmberImage.setVisibility(View.VISIBLE);
				nmberLabel.setVisibility(View.VISIBLE);
			} else {
				nmberImage.setVisibility(View.GONE);
				nmberLabel.setVisibility(View.GONE);
			}
			
			// Figure out what certification images to display
			boolean showCanadaImage = true;
			// The Canada badge appears when either text field is non-empty or CLTested equals 1.
			// The casts expect both text fields to be non-null Strings.
			if(((String)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaDINHM.toInt()]).length() > 0 ||
					((String)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaNPN.toInt()]).length() > 0 ||
					((Integer)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCLTested.toInt()]) == 1) {
				canadaImage.setVisibility(View.VISIBLE);
				canadaImage.setImageResource(R.drawable.canada_npn_small);
				certificationsLabel.setVisibility(View.VISIBLE);
			} else {
				canadaImage.setVisibility(View.GONE);
				showCanadaImage = false;
			}
			
			// Any positive USPVerified value shows the badge. certificationsLabel is made visible
			// here or in the Canada branch, and is not hidden anywhere in this method.
			if(((Integer)this.resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldUSPVerified.toInt()]) > 0) {
				certificationsLabel.setVisibility(View.VISIBLE);
				uspImage.setVisibility(View.VISIBLE);
				uspImage.setImageResource(R.drawable.usp_small);
				
				// The layout rules of this have to be set manually since the rules differ depending on whether or not the
				// canada image is displayed.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) uspImage.getLayoutParams();
				// With the Canada badge shown, the USP badge sits to its left. Otherwise it is
				// aligned to the parent's left edge.
				if(showCanadaImage == true) {
					params.addRule(RelativeLayout.LEFT_OF, R.id.canadaImage);
				} else {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				
				// Update the USP layout
				uspImage.setLayoutParams(params);
			} else {
				uspImage.setVisibility(View.GONE);
			}
			
			
			// Set the list adapter
			listAdapter = new BrandIngredientsListAdapter(this.resultDetails);
			listView.setAdapter(listAdapter);
		} else
			Debug.log("SEARCH", "Not using results from onMonographDetailSearchComplete() because loading task was cancelled or is null.");
	}
	
	// Table data source
	private class BrandIngredientsListAdapter extends BaseAdapter {
		/**
		 * Holds the results the rows are built from. getView and userDidSelect read certification
		 * and comment fields straight from it.
		 */
		private MonographResultDetails		resultDetails;
		/**
		 * cellType and cellContents are parallel lists, so index i in both describes one row. The
		 * codes are: 0 section header (String), 1 disclaimer (String), 2 rating (Integer), 3
		 * Canada row, 4 USP row, 5 ingredient (BrandIngredientInformation), 6 interaction
		 * (InteractionItem), 7 comments (label String).
		 */
		private ArrayList<Integer> cellType;
		private	ArrayList<Object> cellContents;
		private	int	brandRating;

		// Setup the summary data
		public BrandIngredientsListAdapter(MonographResultDetails details) {
			resultDetails = details;

			// Calculate everything
			cellType = new ArrayList<Integer>();
			cellContents = new ArrayList<Object>();

			// Grab the user data
			UserData user = UserDB.get_user_data();

			// Rating
			brandRating = (Integer)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldRating.toInt()];
			// The first rating, Canada, USP or comments row to be added puts a single
			// MonographBrands header before itself. For example, with no rating but both
			// certifications, the rows are header, 3, 4.
			boolean sectionAdded = false;
			// Only ratings from 1 to 10 get a row. This matches the image cases in getView, which
			// has no default for other values.
			if(user.authenticated == true && user.nmberEnabled == true && brandRating > 0 && brandRating < 11)
			{
				cellType.add(0);
				cellContents.add(StringTable.stringForKey("MonographBrands"));
				cellType.add(2);
				cellContents.add(brandRating);
				sectionAdded = true;
			}

			// Canada Regulation
			if(((String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaDINHM.toInt()]).length() > 0 ||
					((String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaNPN.toInt()]).length() > 0 ||
					((Integer)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCLTested.toInt()]) == 1) {
				if(sectionAdded == false) {
					cellType.add(0);
					cellContents.add(StringTable.stringForKey("MonographBrands"));
					sectionAdded = true;
				}
				cellType.add(3);
				// The value 3 is only a placeholder. getView reads the Canada numbers from
				// resultDetails instead.
				cellContents.add(3);
			}
			
			// USP Certification
			if((Integer)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldUSPVerified.toInt()] > 0) {
				if(sectionAdded == false) {
					cellType.add(0);
					cellContents.add(StringTable.stringForKey("MonographBrands"));
					sectionAdded = true;
				}
				cellType.add(4);
				cellContents.add(4);
			}

			// Add the comments
			String comment = (String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldComments.toInt()];
			// A null or empty comment adds no row and no header.
			if(comment != null &&  comment.length() > 0) {
				if(sectionAdded == false) {
					cellType.add(0);
					cellContents.add(StringTable.stringForKey("MonographBrands"));
					sectionAdded = true;
				}
				cellType.add(7);
				cellContents.add(StringTable.stringForKey("BrandFieldComments"));
			}
			
			// Add all of the ingredients, their effectiveness, safety, and adverse reactions...but only if the effectiveness, safety, adverse reactions text is not null or empty
			addAllIngredientsWithValuesFromArray(resultDetails.ingredientEffectivenessResults, StringTable.stringForKey("ProductFieldEffectiveness"), StringTable.stringForKey("AndroidBrandIngredientEffectivenessDisclaimer"));
			addAllIngredientsWithValuesFromArray(resultDetails.ingredientSafetyResults, StringTable.stringForKey("ProductFieldSafety"), StringTable.stringForKey("AndroidBrandIngredientSafetyDisclaimer"));
			addAllIngredientsWithValuesFromArray(resultDetails.ingredientAdverseReactionResults, StringTable.stringForKey("ProductFieldAdverseReaction"), StringTable.stringForKey("AndroidBrandIngredientAdverseReactionDisclaimer"));
			
			// Add all of the drug interactions
			if(resultDetails.ingredientInteractions.numInteractionRows() > 0) {
				cellType.add(0);
				cellContents.add(StringTable.stringForKey("ProductFieldDrugInteraction"));
				cellType.add(1);
				cellContents.add(String.format(StringTable.stringForKey("AndroidBrandIngredientInteractionDisclaimer"), resultDetails.name));
				for(int i = 0; i < resultDetails.ingredientInteractions.numInteractionRows(); i++) {
					cellType.add(6);
					cellContents.add(resultDetails.ingredientInteractions.getInteractionItem(i));
				}
			}
		}
		
		// Method to add all the ingredients that have a non-empty, non-null value from a BrandIngredientInformation array
		private void addAllIngredientsWithValuesFromArray(ArrayList<BrandIngredientInformation> array, String sectionTitle, String sectionDisclaimer) {
			// The header and disclaimer are added just before the first entry with a value. For
			// example, entries with values "", "text" and null produce a header, a disclaimer, and
			// one row for the second entry.
			boolean sectionAdded = false;
			for(BrandIngredientInformation info : array) {
				if(info.value != null && info.value.length() > 0) {
					if(sectionAdded == false) {
						cellType.add(0);
						cellContents.add(sectionTitle);
						cellType.add(1);
						cellContents.add(String.format(sectionDisclaimer, resultDetails.name));
						sectionAdded = true;
					}
					cellType.add(5);
					cellContents.add(info);
				}
			}
		}
		
		// Disable all items except the select ones
		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each row.
			return false;
		}

		@Override
		public boolean isEmpty() {
			if(cellContents.size() == 0)
				return true;
			return false;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Enable only the cells that we want the user to be able to touch
			switch(cellType.get(position)) {
			// These enabled types are exactly the ones userDidSelect handles. Headers, disclaimers
			// and certification rows do not react to taps.
			case 2:		// Brand Rating
			case 5:		// Ingredient rating
			case 6:		// Interaction
			case 7:		// Comments
				return true;
			default:
				return false;
			}
		}
		
		// Setup the view
		@Override
		public int getCount() {
			return cellContents.size();
		}

		@Override
		public Object getItem(int position) {
			return cellContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's type code is returned as its id, so ids repeat across rows.
			return cellType.get(position);
		}
		
		@Override
		public int getViewTypeCount() {
			// Codes 0 to 7 give eight view types. A new row code needs this count raised so that
			// getItemViewType stays below it.
			return 8;
		}
		
		// Tell the list view what state each of the cells are in
		@Override
		public int getItemViewType(int position) {
			// The list recycles a view only into a row with the same type, so the convertView
			// branches below always receive a view of the matching layout.
			return cellType.get(position);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			
			// Behavior for each different type of cell
			switch(cellType.get(position)) {
			case 0:		// Section header
				if(convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.groupedtablesectionheadercell, parent, false);
					convertView.setBackgroundResource(R.color.lightGrayColor);
				}
				v = convertView;
				
				// For the top cell, hide the image view since there should not be a separator
				ImageView img = ((ImageView)v.findViewById(R.id.GroupedTableSectionHeaderImage));
				// The first row needs no separator above it, and recycled headers need the image
				// turned back on.
				if(position == 0)
					img.setVisibility(View.GONE);
				else
					img.setVisibility(View.VISIBLE);
				
				HTMLTextView tv = (HTMLTextView)v.findViewById(R.id.HTMLTextView);
				tv.setTextColor(Color.BLACK);
				tv.setHTMLText((String)cellContents.get(position));
				break;
			case 1:		// Disclaimer cell
				DynamicLengthTextCellWrapper wrapper;
				if (convertView == null) {
					v = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
					// The wrapper is stored as the tag so a recycled disclaimer view skips the
					// lookups. The styling below is applied only once, at inflation.
					wrapper = new DynamicLengthTextCellWrapper(v, true);
					v.setTag(wrapper);
					
					wrapper.getImageView().setVisibility(View.GONE);
					wrapper.getAccessoryView().setVisibility(View.GONE);
					wrapper.getTextView().setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
					wrapper.getTextView().setTextColor(Color.RED);
				} else {
					v = convertView;
					wrapper = (DynamicLengthTextCellWrapper)v.getTag();
				}
				wrapper.getTextView().setHTMLText((String)cellContents.get(position));
				break;
			case 2:		// NMBER display cell
				convertView = getActivity().getLayoutInflater().inflate(R.layout.brandmonographnmbercell, parent, false);
				v = convertView;

				// Set the text
				((TextView)v.findViewById(R.id.textLabel)).setText(StringTable.stringForKey("NMBERRowLabelPad"));

				// Set the image
				ImageView imgView = (ImageView)v.findViewById(R.id.NMBERImage);
				Integer rating = (Integer)cellContents.get(position);
				// Only 1 to 10 reach this point because the constructor filters the rating, so no
				// default case is needed.
				switch (rating) {
				case 1:
					imgView.setImageResource(R.drawable.nmber1);
					break;
				case 2:
					imgView.setImageResource(R.drawable.nmber2);
					break;
				case 3:
					imgView.setImageResource(R.drawable.nmber3);
					break;
				case 4:
					imgView.setImageResource(R.drawable.nmber4);
					break;
				case 5:
					imgView.setImageResource(R.drawable.nmber5);
					break;
				case 6:
					imgView.setImageResource(R.drawable.nmber6);
					break;
				case 7:
					imgView.setImageResource(R.drawable.nmber7);
					break;
				case 8:
					imgView.setImageResource(R.drawable.nmber8);
					break;
				case 9:
					imgView.setImageResource(R.drawable.nmber9);
					break;
				case 10:
					imgView.setImageResource(R.drawable.nmber10);
					break;
				}
				break;
			case 3:		// Canadian Regulation Cell
				convertView = getActivity().getLayoutInflater().inflate(R.layout.brandcell, parent, false);
				v = convertView;
				
				// Hide the NMBER
				ImageView nmberImage = (ImageView)v.findViewById(R.id.NMBERImage);
				nmberImage.setVisibility(View.GONE);
				ImageView accessoryView = (ImageView)v.findViewById(R.id.CellAccessoryView);
				accessoryView.setVisibility(View.GONE);
				
				// Set the name
				((TextView)v.findViewById(R.id.BrandName)).setText(StringTable.stringForKey("BrandRegulatedProductInfoCAN"));
				
				// Get the verification number
				TextView verificationTextView = (TextView)v.findViewById(R.id.ManufacturerName);
				String verificationText;
				String NPN = (String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaNPN.toInt()];
				// NPN is preferred over DINHM. For example, an NPN of " 12 " shows as "NPN (12)".
				// When both are empty, the row exists only because CLTested is 1, and the text
				// view keeps its layout text.
				if(NPN.length() >0) {
					verificationText = "NPN (" + NPN.trim() + ")";
					verificationTextView.setText(verificationText);
				}
				else {
					String DIN = (String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldCanadaDINHM.toInt()];
					if(DIN.length() >0) {
						verificationText = "DINMH (" + DIN.trim() + ")";
						verificationTextView.setText(verificationText);
					}
				}
				break;
			case 4:		// USP Certification cell
				convertView = getActivity().getLayoutInflater().inflate(R.layout.brandcell, parent, false);
				v = convertView;

				// Hide the NMBER
				nmberImage = (ImageView)v.findViewById(R.id.NMBERImage);
				nmberImage.setVisibility(View.GONE);
				accessoryView = (ImageView)v.findViewById(R.id.CellAccessoryView);
				accessoryView.setVisibility(View.GONE);
				
				// Replace the certified image
				ImageView certifiedImage = (ImageView)v.findViewById(R.id.CertifiedImage);
				// The USP row reuses the brand cell layout. Its certified image is swapped and its
				// second line is hidden.
				certifiedImage.setImageResource(R.drawable.usp_small);
				
				// Setup the name
				((TextView)v.findViewById(R.id.BrandName)).setText(StringTable.stringForKey("BrandRegulatedProductInfoUSP"));
				
				// Hide the manufacturer name
				((TextView)v.findViewById(R.id.ManufacturerName)).setVisibility(View.GONE);
				break;
			case 5:		// Ingredients
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
					wrapper = new DynamicLengthTextCellWrapper(convertView, true);
					convertView.setTag(wrapper);
					
					// Unlike the disclaimer row, the accessory view stays visible here because
					// this row can be tapped.
					wrapper.getImageView().setVisibility(View.GONE);
				} else
					wrapper = (DynamicLengthTextCellWrapper)convertView.getTag();
				// Only the ingredient name is shown. userDidSelect opens its value.
				wrapper.getTextView().setHTMLText(((BrandIngredientInformation)cellContents.get(position)).name);
				v = convertView;
				break;
			case 6:		// Ingredient interactions
				v = ((InteractionItem)cellContents.get(position)).generateViewForContext(getActivity());
				break;
			case 7:		// Brand comment cell
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.dynamiclengthtextcell, parent, false);
					wrapper = new DynamicLengthTextCellWrapper(convertView, true);
					convertView.setTag(wrapper);
					
					wrapper.getImageView().setVisibility(View.GONE);
				} else
					wrapper = (DynamicLengthTextCellWrapper)convertView.getTag();
				// The row always shows the label text, and the comment itself opens on tap.
				wrapper.getTextView().setHTMLText(StringTable.stringForKey("BrandFieldComments"));
				v = convertView;
				break;	
			default:
				// The constructor never adds codes outside 0 to 7.
				v = convertView;
				break;
			}
			
			return v;
		}
		
		// Handle user events
		public void userDidSelect(int position) {
			// This local shadows the cellType list field, which is why the list is reached through
			// this.
			int cellType = this.cellType.get(position);
			switch(cellType) {
			case 2:			// NMBER rating cell
			{
				// The URL component is added as a child of monographComponent before opening.
				// onResume later clears the children.
				URL component = new URL("NMBER", StringTable.stringForKey("NMBERURL"));
				monographComponent.add(component);
				component.didSelectComponent(getActivity());
				break;
			}
			case 5:
			{
				BrandIngredientInformation info = (BrandIngredientInformation)cellContents.get(position);
				// For the NDC publication, effectiveness rows open a
				// ConsumerEffectivenessMonograph for the ingredient's product. All other rows open
				// a MonographDetails of the value, titled by type, and an unknown type gets an
				// empty title.
				if(Publications.currentPublicationType() == Publications.PublicationType.NDC && info.type == BrandIngredientInformation.Type.EFFECTIVENESS) {
					ConsumerEffectivenessMonograph component = new ConsumerEffectivenessMonograph(ContentBundle.get_product_monograph(info.productID), StringTable.stringForKey("ProductFieldEffectiveness"));
					monographComponent.add(component);
					component.didSelectComponent(getActivity());
				} else {
					String title;
					switch (info.type) {
					case EFFECTIVENESS:
						title = StringTable.stringForKey("ProductFieldEffectiveness");
						break;
					case SAFETY:
						title = StringTable.stringForKey("ProductFieldSafety");
						break;
					case ADVERSE_REACTIONS:
						title = StringTable.stringForKey("ProductFieldAdverseReaction");
						break;
					default:
						title = "";
						break;
					}
					
					// Unlike the other branches, this component is opened without being added to
					// monographComponent.
					MonographDetails details = new MonographDetails(info.value, title);
					details.caption = info.name;
					details.didSelectComponent(getActivity());
				}
				
				break;
			}
			case 6:			// Something that might expand or contract the list items...so it has to be reloaded
			{
				// didSelect may change the size of the item's generated view. invalidateViews
				// redraws the rows without changing the row count.
				InteractionItem item = (InteractionItem)(cellContents.get(position));
				item.didSelect();
				listView.invalidateViews();
				break;
			}
			case 7:		// Brand comments
			{
				// The full comment text comes from resultDetails, because cellContents only holds
				// the label for this row.
				MonographDetails details = new MonographDetails((String)resultDetails.monographFields[MonographResultDetails.BrandFields.BrandFieldComments.toInt()], StringTable.stringForKey("BrandFieldComments"));
				details.caption = resultDetails.name;
				details.didSelectComponent(getActivity());
				break;
			}
			}
		}
	}
	
	// Delegate callbacks from the link in the header text view
	@Override
	public void onURLSelect() { }
	@Override
	public void onCustomURLSelect(String urlString) { }
	@Override
	public void onMonographSelect(int tableID) {
		Debug.log("MONO", "User tapped a product link in the ingredients box, bringing up product monograph.");
		// The product's table id comes from the tapped link. The new component takes its
		// productName as its caption and is added as a child before opening.
		Monograph component = new Monograph(tableID);
		component.caption = component.productName;
		monographComponent.add(component);
		component.didSelectComponent(getActivity());
	}

	// Delegate listener callbacks
	@Override
	public void onClick(View v) {
		// Tapping the rating image opens the same URL component that the rating row in the list
		// opens.
		if(v.getId() == R.id.nmberImage) {
			URL component = new URL("NMBER", StringTable.stringForKey("NMBERURL"));
			monographComponent.add(component);
			component.didSelectComponent(getActivity());
		} else if (v.getId() == R.id.DetailsButton) {
			displayDetailsView();
		} else if (v.getId() == R.id.IngredientsButton) {
			displayIngredientsView();
		}
	}
	
	/**
	 * The ingredients view hides the list, shows the name label, ingredients label, web view and
	 * certification layout, and swaps both button images to mark the active view.
	 */
	private void displayIngredientsView() {
		((LinearLayout)rootView.findViewById(R.id.screenLayout)).setBackgroundColor(getResources().getColor(R.color.monographDetailsBG));
		listView.setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.brandMonographNameLabel)).setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.brandIngredientsLabel)).setVisibility(View.VISIBLE);
		((WebView)rootView.findViewById(R.id.WebView)).setVisibility(View.VISIBLE);
		((LinearLayout)rootView.findViewById(R.id.brandImageLabelLayout)).setVisibility(View.VISIBLE);
		((ImageView)rootView.findViewById(R.id.IngredientsButton)).setImageResource(R.drawable.list);
		((ImageView)rootView.findViewById(R.id.DetailsButton)).setImageResource(R.drawable.natdat_details_off);
	}
	
	private void displayDetailsView() {
		((LinearLayout)rootView.findViewById(R.id.screenLayout)).setBackgroundColor(Color.WHITE);
		listView.setVisibility(View.VISIBLE);
		// Redrawing here makes the rows lay out now that the hidden list has become visible.
		listView.invalidateViews();
		((TextView)rootView.findViewById(R.id.brandMonographNameLabel)).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.brandIngredientsLabel)).setVisibility(View.GONE);
		((WebView)rootView.findViewById(R.id.WebView)).setVisibility(View.GONE);
		((LinearLayout)rootView.findViewById(R.id.brandImageLabelLayout)).setVisibility(View.GONE);
		((ImageView)rootView.findViewById(R.id.IngredientsButton)).setImageResource(R.drawable.list_off);
		((ImageView)rootView.findViewById(R.id.DetailsButton)).setImageResource(R.drawable.natdat_details);
	}

	/* Show user product details when they tap on one of the rows */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no adapter until results arrive, so a click, and therefore a non-null
		// listAdapter, only happens after loading completes.
		listAdapter.userDidSelect(position);
	}
}
