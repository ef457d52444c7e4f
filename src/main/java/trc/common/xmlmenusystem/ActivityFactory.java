package trc.common.xmlmenusystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import trc.common.AdvancedSearchActivity;
import trc.common.AdverseEventActivity;
import trc.common.ArticleActivity;
import trc.common.BrandMonographActivity;
import trc.common.ConsumerEffectivenessActivity;
import trc.common.DetailDocumentActivity;
import trc.common.DetailDocumentSectionActivity;
import trc.common.InteractionListActivity;
import trc.common.IssueActivity;
import trc.common.MenuActivity;
import trc.common.MonographActivity;
import trc.common.MonographDetailsActivity;
import trc.common.NewsletterSearchActivity;
import trc.common.NewsletterSearchResultsActivity;
import trc.common.OtherContentActivity;
import trc.common.SearchActivity;
import trc.common.SearchResultsActivity;
import trc.common.URLActivity;
import trc.common.database.ContentBundle;
import trc.common.database.UserDB;
import trc.common.debug.Debug;

//========================================================================================================================================
// ActivityFactory.java Methods
//========================================================================================================================================
public class ActivityFactory {

	//Variables
	private static final String COMPONENT_DELIMETER = "|";
	/**
	 * The caret has to be escaped for String.split, which takes a regular expression; an unescaped
	 * caret would anchor at the start instead of splitting.
	 */
	private static final String COMPONENT_TYPE_DELIMETER = "^";
	private static final String COMPONENT_TYPE_DELIMETER_REG_EXPR = "\\^";
	private static boolean restoringPreservedScreenStack = false;
    /**
     * Entries still waiting to be restored, each "typeName^descriptor", consumed from index 0;
     * null means no restore is in progress.
     */
    private static ArrayList<String> componentStack = null;
	
	//Set this flag to make handleActivityFinished and handleComponentActivityResult ignore the finished events
	public static boolean disableActivityFlushResultBehaviour = false;
	
	//Return value for an activity that should pop back one more level when the receiving activity handles the result
	public static final int POP_BACKWARDS_ON_RESUME = 7;
	
	//Return value for an activity that should flush the menu stack and show the login screen, starting the login process
	public static final int ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN_START_LOGIN_PROCESS = 4;
	
	//Return value for an activity that should flush the menu stack and show the login screen
	public static final int ACTIVITY_FINISHED_SHOW_LOGIN_SCREEN = 3;
	
	//Return value for an activity that should flush the menu stack and show the main menu
	public static final int ACTIVITY_FINISHED_SHOW_MAIN_MENU = 5;
	
	//Return value for an activity that was closed by an activity flush
	public static final int ACTIVITY_FORCED_CLOSE_BY_ACTIVITY_FLUSH = 6;
	
	//Return value for an activity that should pop back only one level when the user exits the activity - a normal activity of depth more than one in the main menu
	public static final int NORMAL_COMPONENT_ACTIVITY_RETURN = 1;

	//Return value for an activity that should pop all the way back to the main menu when the user exits the activity
	public static final int POP_TO_MAIN_MENU_ACTIVITY_RETURN = 2;
	
	
	
	//ActivityFactory Methods
	public static void pushActivityForComponent(Activity currentActivity, Component component, Bundle extras) {
		
		Intent newActivityIntent = null;
		
		// Maps a component type to the activity that shows it; the type is also used as the
		// request code, so results come back keyed by the same number.
		switch (component.componentType) {
		case Component.COMPONENT_TYPE:
		case Composite.COMPOSITE_TYPE: //composite
			Debug.log("MENU", "A component flagged as a COMPONENT_TYPE or COMPOSITE_TYPE was tapped, investigate why there is a generic component in the menu.");
			break;
		case SubMenu.SUBMENU_COMPONENT_TYPE: //submenu
			Debug.log("SUBMENU", "Tapped submenu cell, bringing up menu activity for this submenu."); //start menu activity for this component
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), MenuActivity.class);
			break;
		case Issue.ISSUE_COMPONENT_TYPE: //issue
			Debug.log("SUBMENU", "Tapped issue cell, bringing up issue activity for this issue."); //start issue activity for this component
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), IssueActivity.class);
			break;
		case URL.URL_COMPONENT_TYPE: //URL
			Debug.log("SYSTEM", "Tapped a URL cell or link in an article, bringing up URL activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), URLActivity.class);
			break;
		case OtherContent.OTHER_CONTENT_COMPONENT_TYPE: //other content
			Debug.log("SYSTEM", "Tapped an offline other content cell, bringing up other content activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), OtherContentActivity.class);
			break;
		case Article.ARTICLE_COMPONENT_TYPE:
			Debug.log("SYSTEM", "Tapped an article cell, or selected an article in an issue, bringing up article activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), ArticleActivity.class);
			break;
		case Search.SEARCH_COMPONENT_TYPE: //search
			if (((Search)component).searchType == Search.SearchType.SEARCH_TYPE_ADVANCED) {
				Debug.log("SYSTEM", "Tapped an advanced search cell, bringing up advanced search activity.");
				newActivityIntent = new Intent(currentActivity.getApplicationContext(), AdvancedSearchActivity.class);
			} else {
				Debug.log("SYSTEM", "Tapped a search cell, bringing up search activity.");
				newActivityIntent = new Intent(currentActivity.getApplicationContext(), SearchActivity.class);
			}
			break;
		case Browse.BROWSE_COMPONENT_TYPE:
		case SearchResults.SEARCH_RESULTS_COMPONENT_TYPE: //search results
			Debug.log("SYSTEM", "Executed a search or browsing, bringing up search results activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), SearchResultsActivity.class);
			break;
		case InteractionSearch.INTERACTION_SEARCH_COMPONENT_TYPE: //interaction search
			Debug.log("SYSTEM", "Tapped an interaction search cell, bringing up interaction activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), InteractionListActivity.class);
			break;
		case DetailDocument.DETAIL_DOCUMENT_COMPONENT_TYPE: //detail document
			Debug.log("SYSTEM", "Tapped a detail document cell, or detail document button, bringing up detail document activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), DetailDocumentActivity.class);
			break;
		case DetailDocumentSection.DETAIL_DOCUMENT_SECTION_COMPONENT_TYPE: //detail document section
			Debug.log("SYSTEM", "Tapped a detail document section cell, bringing up detail document section activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), DetailDocumentSectionActivity.class);
			break;
		case Login.LOGIN_COMPONENT_TYPE: //login
			Debug.log("SUBMENU", "Tapped login cell, bringing up the login screen.");
			break;
		case MyAccount.MY_ACCOUNT_COMPONENT_TYPE: //my account
			Debug.log("SUBMENU", "Not responding to tap on MyAccount cell.");
			break;
		case Monograph.MONOGRAPH_COMPONENT_TYPE: //monograph
			Debug.log("SYSTEM", "Requested monograph details for a product or brand, bringing up monograph activity.");
			Monograph mono = (Monograph)component;
			// Only the product and brand tables get an intent; any other table value leaves the
			// intent null and nothing is pushed or tracked.
			switch (mono.table) {
			case TABLE_PRODUCT:
				newActivityIntent = new Intent(currentActivity.getApplicationContext(), MonographActivity.class);
				break;
			case TABLE_BRAND:
				newActivityIntent = new Intent(currentActivity.getApplicationContext(), BrandMonographActivity.class);
				break;
			}
			break;
		case MonographDetails.MONOGRAPH_DETAILS_COMPONENT_TYPE: //monograph details
			Debug.log("SYSTEM", "Requested monograph item details, bringing up monograph details activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), MonographDetailsActivity.class);
			break;
		case NatMedWatch.NATMEDWATCH_COMPONENT_TYPE: //natural med watch submission
			Debug.log("SYSTEM", "Requested natural med watch, bringing up an adverse event activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), AdverseEventActivity.class);
			break;
		case NewsletterSearch.NEWSLETTER_SEARCH_COMPONENT_TYPE: //newsletter search
			Debug.log("SYSTEM", "Requested newsletter search, bringing up newsletter search activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), NewsletterSearchActivity.class);
			break;
		case NewsletterSearchResults.NEWSLETTER_SEARCH_RESULTS_COMPONENT_TYPE: //newsletter search results
			Debug.log("SYSTEM", "Requested newsletter search results, bringing up newsletter search results activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), NewsletterSearchResultsActivity.class);
			break;
		case ConsumerEffectivenessMonograph.CONSUMER_EFFECTIVENESS_MONOGRAPH_TYPE: //consumer effectiveness
			Debug.log("SYSTEM", "Requested consumer effectiveness details, bringing up a consumer effectiveness activity.");
			newActivityIntent = new Intent(currentActivity.getApplicationContext(), ConsumerEffectivenessActivity.class);
			break;
		}
		
		// Types with no activity (generic, composite, login, my account, unknown) fall through
		// here, so menu tracking only advances when an activity is actually started.
		if (newActivityIntent != null) {
			Debug.log("SYSTEM", "Calling nextMenu() in pushActivityForComponent()");
			// Advances the menu tracking before the new activity starts, so the tracked current
			// component matches the screen being shown.
			Menu.sharedInstance().nextMenu();
			if (extras != null)
				newActivityIntent.putExtras(extras);
			currentActivity.startActivityForResult(newActivityIntent, component.componentType);
		}
		
	}
	
	
	
	public static void handleActivityFinished(int activityResultCode, Activity parentActivity) {
		
		//Check if the disableActivityFlushResultBehaviour was set, if it was we do not want to actually handle anything in this method
		if (disableActivityFlushResultBehaviour) {
			Debug.log("MENU", "handleActivityFinished() for an activity, but behaviour disabled temporarily.");
			return;
		}
		
		//Not at the main menu: step the menu tracking back one level and pass the result on to the parent
		if (!Menu.sharedInstance().isCurrentComponentMainMenu()) {
			Debug.log("MENU", "handleActivityFinished() for component that is not the main menu, calling nextMenu()");
			// Step back to the parent even when a selection that pushed nothing left nextComponent ahead
			Menu.sharedInstance().nextComponent = Menu.sharedInstance().currentComponent.parent;
			Menu.sharedInstance().nextMenu();
			parentActivity.setResult(activityResultCode);
			if (Menu.sharedInstance().isCurrentComponentMainMenu()) {
				Debug.log("MENU", "Now the current component is the main menu, clearing the preserved screen stack.");
				UserDB.clear_preserved_screen_stack_XML();
			} else
				saveScreenHierarchy();
		} else { //at main menu, exit everything!
			// Back on the main menu tears down the whole menu and closes the content database; -1
			// is passed as the result to the caller.
			Debug.log("SYSTEM", "Hit back on the main menu, dumping the menu and closing the content database.");
			Menu.dumpMenu();
			ContentBundle.close_content_database();
			parentActivity.setResult(-1);
		}
		
	}
	
	
	
	public static void handleActivityFinished(boolean popEverything, Activity parentActivity) { //popEverything pops back to the main menu
		
		if (popEverything)
			handleActivityFinished(POP_TO_MAIN_MENU_ACTIVITY_RETURN, parentActivity);
		else
			handleActivityFinished(NORMAL_COMPONENT_ACTIVITY_RETURN, parentActivity);
		
	}
	
	
	
	/**
	 * Runs in the activity receiving a child's result; pop-to-main and pop-backwards finish this
	 * activity too, which makes the pop cascade up one level per activity.
	 */
	public static void handleComponentActivityResult(int resultCode, Activity returningActivity) {
		
		//Check if the disableActivityFlushResultBehaviour was set, if it was we do not want to actually handle anything in this method
		if (disableActivityFlushResultBehaviour) {
			Debug.log("MENU", "handleComponentActivityResult() for an activity, but behaviour disabled temporarily.");
			return;
		}
		
		switch (resultCode) {
		case POP_TO_MAIN_MENU_ACTIVITY_RETURN:
			if (!Menu.sharedInstance().isCurrentComponentMainMenu()) {
				handleActivityFinished(true, returningActivity); //pop to top return, so finish this activity too
				returningActivity.finish();
			}
			break;
		case NORMAL_COMPONENT_ACTIVITY_RETURN:
			//nothing to do, the current activity should be allowed to close naturally back into the parent activity
			break;
		case POP_BACKWARDS_ON_RESUME:
			if (!Menu.sharedInstance().isCurrentComponentMainMenu()) {
				handleActivityFinished(NORMAL_COMPONENT_ACTIVITY_RETURN, returningActivity);
				returningActivity.finish();
			}			
			break;
		// Results such as the login and main-menu flush codes are forwarded unchanged, so each
		// parent in turn finishes until one handles the code.
		default: //pass any other result on to the parent and finish this activity
			returningActivity.setResult(resultCode);
			returningActivity.finish();
			break;
		}
		
	}
	
	
	
	//Methods for callers to query about status of the ActivityFactory
	public static boolean isRestoringPreservedScreenStack() { return restoringPreservedScreenStack; }
	
	
	
	//Methods for saving and restoring the screen hierarchy
	public static void saveScreenHierarchy() {
		
		//Flatten the menuStack from the current position and make an string out of it of this format: componentType^descripton|componentType^description etc...
		Component traceBackToMainMenuComponent = Menu.sharedInstance().currentComponent;
		
		// Walks parents from the current component up to the main menu; components that cannot be
		// recreated are skipped but the walk still goes on through their parent.
		if (Menu.sharedInstance().isCurrentComponentMainMenu()) //the main menu itself is not stored
			return;
		
		StringBuilder result = new StringBuilder();
		int componentType;
		String componentTypeName;
		while (true) {
			
			if (traceBackToMainMenuComponent.isEqualTo(Menu.sharedInstance().mainMenu))
				break;
			
			if (traceBackToMainMenuComponent.canBeRecreatedFromDescriptor()) {
				
				componentType = traceBackToMainMenuComponent.componentType;
				componentTypeName = "";
				// These names must match the ones pushNextPreservedComponent recognises; a type
				// missing here is written with an empty name and the restore stops at it.
				switch (componentType) {
				case SubMenu.SUBMENU_COMPONENT_TYPE: //submenu
					componentTypeName = "SubMenu";
					break;
				case Issue.ISSUE_COMPONENT_TYPE: //issue
					componentTypeName = "Issue";
					break;
				case Article.ARTICLE_COMPONENT_TYPE:
					componentTypeName = "Article";
					break;
				case OtherContent.OTHER_CONTENT_COMPONENT_TYPE: //other content
					componentTypeName = "Other";
					break;
				case URL.URL_COMPONENT_TYPE: //URL
					componentTypeName = "URL";
					break;
				case DetailDocument.DETAIL_DOCUMENT_COMPONENT_TYPE: //detail document
					componentTypeName = "DD";
					break;
				case Search.SEARCH_COMPONENT_TYPE: //search
					componentTypeName = "Search";
					break;
				case Browse.BROWSE_COMPONENT_TYPE:
					componentTypeName = "Browse";
					break;
				case SearchResults.SEARCH_RESULTS_COMPONENT_TYPE: //search results
					componentTypeName = "Results";
					break;
				case InteractionSearch.INTERACTION_SEARCH_COMPONENT_TYPE: //interaction search
					if (((InteractionSearch)traceBackToMainMenuComponent).isNutrientDepletion)
						componentTypeName = "NutrientDepletion";
					else
						componentTypeName = "Interaction";
					break;
				case Monograph.MONOGRAPH_COMPONENT_TYPE: //monograph
					componentTypeName = "Monograph";
					break;
				}
				//Insert the component description to maintain the chain correctly, it will be traced backwards to the main menu
				if (result.length() > 0)
					result.insert(0, componentTypeName + COMPONENT_TYPE_DELIMETER + traceBackToMainMenuComponent.generateDescriptorElement() + COMPONENT_DELIMETER);
				else
					result.append(componentTypeName + COMPONENT_TYPE_DELIMETER + traceBackToMainMenuComponent.generateDescriptorElement());
			}

			// Entries are prepended because the walk runs leaf to root, so the stored string reads
			// root first, for example "SubMenu^x|Article^12". Descriptors containing "|" or "^"
			// would corrupt this format.
			traceBackToMainMenuComponent = traceBackToMainMenuComponent.parent;

		}
		
		//Persist the data in the DB
		UserDB.set_preserved_screen_stack_XML(result.toString());
		
	}

	
    public static void restoreScreenHierarchy(Activity currentActivity) {
		
		String preservedStack = UserDB.get_preserved_screen_stack_XML();
		if (preservedStack == null || preservedStack.length() == 0)
			return;
		
		componentStack = new ArrayList<String>(Arrays.asList(preservedStack.split(Pattern.quote(COMPONENT_DELIMETER))));
		restoringPreservedScreenStack = true;
		pushNextPreservedComponent(currentActivity);
		
	}

	/** Restore the next component in the screen hierarchy from the in-memory componentStack. Each entry has the
     * form "type^description"; the first entry is turned into a component, removed from the stack and pushed.
     * @param currentActivity The activity used to push the activity for the restored component
	 */
	public static void pushNextPreservedComponent(final Activity currentActivity) {
		
		String[] curStackArray;
		Component nextPreservedComponent = null;
		Bundle componentExtras = null;
		
		if (componentStack != null && componentStack.size() > 0) {
			// A descriptor with no caret leaves only one element, and reading element 1 below
			// would throw outside the try block.
			curStackArray = componentStack.get(0).split(COMPONENT_TYPE_DELIMETER_REG_EXPR);

			//Create the component matching the stored type name
			if (curStackArray[0].equalsIgnoreCase("SubMenu")) {
				nextPreservedComponent = new SubMenu();
			} else
			if (curStackArray[0].equalsIgnoreCase("Issue")) {
				nextPreservedComponent = new Issue();
			} else
			if (curStackArray[0].equalsIgnoreCase("Article")) {
				nextPreservedComponent = new Article();
			} else
			if (curStackArray[0].equalsIgnoreCase("Other")) {
				nextPreservedComponent = new OtherContent();
			} else
			if (curStackArray[0].equalsIgnoreCase("URL")) {
				nextPreservedComponent = new URL();
			} else
			if (curStackArray[0].equalsIgnoreCase("DD")) {
				nextPreservedComponent = new DetailDocument();
			} else
			if (curStackArray[0].equalsIgnoreCase("Search")) {
				nextPreservedComponent = new Search();
			} else
			if (curStackArray[0].equalsIgnoreCase("Results")) {
				nextPreservedComponent = new SearchResults();
			} else
			if (curStackArray[0].equalsIgnoreCase("Interaction")) {
				nextPreservedComponent = new InteractionSearch("Interaction Checker", false);
			} else
			if (curStackArray[0].equalsIgnoreCase("NutrientDepletion")) {
				nextPreservedComponent = new InteractionSearch("Nutrient Depletion Checker", true);
			} else
			if (curStackArray[0].equalsIgnoreCase("Monograph")) {
				nextPreservedComponent = new Monograph();
			}
			
			if (nextPreservedComponent != null) {
				// The restored component is given the current component as its parent, which is
				// the previously restored screen.
				nextPreservedComponent.initializeWithDescriptorElement(Menu.sharedInstance().currentComponent, curStackArray[1]);
				//Enter some components with a set of preconfigured Extras

                // article
                if (nextPreservedComponent.componentType == Article.ARTICLE_COMPONENT_TYPE) {
                    if (Menu.sharedInstance().currentComponent.componentType == Issue.ISSUE_COMPONENT_TYPE) { //issue
                        // If the article is not among the issue's children, index 0 is passed.
                        int foundIndex = 0;
                        for (int i = 0; i < Menu.sharedInstance().currentComponent.children().size(); i++) {
                            Component child = Menu.sharedInstance().currentComponent.children().get(i);
                            if (nextPreservedComponent.isEqualTo(child)) {
                                foundIndex = i;
                                break;
                            }
                        }
                        componentExtras = new Bundle();
                        componentExtras.putBoolean("from_issue_screen", true);
                        componentExtras.putInt("article_child_index", foundIndex);
                    }
                } else
                // DD
                if (nextPreservedComponent.componentType == DetailDocument.DETAIL_DOCUMENT_COMPONENT_TYPE &&
                        Menu.sharedInstance().currentComponent.componentType == Article.ARTICLE_COMPONENT_TYPE) {
                    componentExtras = new Bundle();
                    componentExtras.putBoolean("from_article_screen", true);
                }

                //Pop the first remaining component from the stack
				componentStack.remove(0);
				try {
					Debug.log("MENU", "Pushing next component in the screen hierarchy, component = " + nextPreservedComponent.toString());
                    // launch the next one in the list
					nextPreservedComponent.recordComponentSelection(currentActivity, componentExtras);
				} catch (Exception e) {
					Debug.log("MENU", "Failure to restore screen hierarchy, clearing preserved screen stack: " + e.getLocalizedMessage());
					restoringPreservedScreenStack = false;
					componentStack.clear();
					componentStack = null;
					UserDB.clear_preserved_screen_stack_XML();
				}
			} else {
				Debug.log("MENU", "Could not create and push component for this descriptor: " + componentStack.get(0));
				Debug.log("MENU", "Not going to restore screen hierarchy.");
				// An unrecognised type name ends the restore, but the stored stack in the database
				// is kept.
				restoringPreservedScreenStack = false;
				componentStack.clear();
				componentStack = null;
			}
		} else { //close everything, no more components
			Debug.log("MENU", "Finished restoring the preserved screen stack.");
			restoringPreservedScreenStack = false;
			componentStack = null;
		}
		
	}
	
}
