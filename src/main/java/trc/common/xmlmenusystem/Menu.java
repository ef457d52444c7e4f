package trc.common.xmlmenusystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import trc.common.database.ContentBundle;
import trc.common.debug.Debug;
import trc.common.debug.ErrorHandler;
import trc.common.utility.ImageCache;
import trc.common.utility.StringTable;

/**
 * The Menu class is centered around a component-based view system.  Menus are built from .xml
 * files contained in the content bundle.
 * 
 * There is at any one time, only one Menu object which is a singleton.
 */
public class Menu
{
    /**
     * The instance is created lazily and not synchronized, so it should only be used from one
     * thread.
     */
    private static Menu sharedInstance = null;

    public Component mainMenu = null;
    public Component currentComponent = null;
    public Component nextComponent = null;
    public boolean menuLoaded = false;
    private boolean didErrorWhileLoadingMenu = false;
    private String errorMessage;
    private Map<String, Component> subMenus = null;
    private String buildVersion = null;

    public static Menu sharedInstance()
    {
        if (sharedInstance == null)
            sharedInstance = new Menu();
        return sharedInstance;
    }

    /**
     * Dump the menu, so that a new one can be loaded.
     */
    public static void dumpMenu()
    {
        // After this the next sharedInstance() call returns a fresh Menu with menuLoaded false,
        // which allows loadMenu to run again.
        sharedInstance = null;
    }

    /**
     * Move to the next component and make its parent the next one.
     */
    public void nextMenu()
    {
        Debug.log("MENU", "Setting current component to [" + nextComponent + "]");
        currentComponent = nextComponent;
        if (currentComponent.parent != null)
        	Debug.log("MENU", "Setting next component to [" + currentComponent.parent + "]");
        else 
        	Debug.log("MENU","Setting next component to [NULL]");
        // Each call climbs one level, so repeated calls walk toward the root. Once the main menu,
        // whose parent is null, becomes current, nextComponent is null and the following call sets
        // currentComponent to null.
        nextComponent = currentComponent.parent;
    }

    /**
     * Is the current component the main menu.
     */
    public boolean isCurrentComponentMainMenu()
    {
        // This throws if currentComponent is null, for example before a successful load.
        return currentComponent.isEqualTo(mainMenu);
    }

    /**
     * Load the menu from the content bundle's menu.xml file.
     */
    public void loadMenu(String currentBuildVersion)
    {
        // The build version is recorded even when loading is skipped because the menu is already
        // loaded.
        buildVersion = currentBuildVersion;

        Debug.log("MENU", "Loading menu.");

        // Now, we don't load the menu more than once.
        if (menuLoaded == false) {
            // Begin loading the menu, using the SAX system to parse the .xml file.
            Debug.log("MENU", "- Loading menu.xml");
            try (InputStream mobileMenu = ContentBundle.openContentBundleFile("menu.xml")) {

                // create a fully qualified MainMenu that we use throughout the program
                // not as a root node, but rather, a pure submenu
                // the XML will be parsed to create an in memory representation of the front
                // part of the menu, than as SubMenu tags are found, the corresponding submenu
                // will get filled with submenu info.
                mainMenu = new SubMenu(StringTable.stringForKey("MainMenuTitle"), "MainMenu");
                // A new map is made on each load, so submenus registered by an earlier load do not
                // leak into this one.
                subMenus = new HashMap<String, Component>();
                // "MainMenu" is the ID that a top-level <SubMenu ID="MainMenu"> tag must use to
                // add items to the root.
                subMenus.put("MainMenu", mainMenu);

                Debug.log("MENU", "- Parsing menu.xml");
                // Instantiate our content handler.
                MenuXMLHandler mh = new MenuXMLHandler(subMenus);

                // Now, parse the file.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(mh);
                xr.parse(new InputSource(mobileMenu));

                // Check for failure.
                didErrorWhileLoadingMenu = mh.didErrorWhileLoadingMenu;
                errorMessage = mh.errorMessage;
            } catch (Exception ex) {
                Debug.log("MENU", "ERROR:  Unable to load menu.xml from the content bundle: " + ex.getMessage());
                // We failed.
                didErrorWhileLoadingMenu = true;
                errorMessage = ex.getMessage();
            }

            // Now, decide if we have been successful, or have failed.
            if (didErrorWhileLoadingMenu == true) {
                Debug.log("MENU", "Failed to load menu.");
                // Any failure, whether thrown or flagged, is treated as fatal; the app has no
                // partial menu to fall back on.
                failedMenuLoad();
            } else {
                Debug.log("MENU", "Successfull menu load.");
                successfullMenuLoad();
            }
        } else {
            Debug.log("MENU", "Ignoring request to loadMenu(), menu already loaded.  Must dump menu before loading new one.");
            return;
        }

    }

    /**
     * Successfully end the creation of the menu. Prepare the login component too.
     */
    private void successfullMenuLoad()
    {
        // Set us as the current menu.
        currentComponent = mainMenu;

        // Create a new login component and add it to the main menu.
        Login loginComponent = new Login();

        // Only show the component when the user is logged out.
        loginComponent.loginStatus = Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDOUT;

        // Use the image specified in the content bundle iff it is available.
        if (ContentBundle.content_bundle_contains_file("Login.png")) {
            // The login image is cached only if the content bundle has the file, so a missing
            // Login.png leaves the item with no image.
            loginComponent.imageFileName = "Login.png";
            ImageCache.addImageToCache("Login.png"); // Only cache once we know this is an available image.
        }

        // The login item is always appended last, after every item parsed from menu.xml.
        mainMenu.add(loginComponent);

        // Print out that we have completed the load successfully.
        Debug.log("MENU", "Completed parsing the menu.xml document and building the menu structure.");

        // We are off and running!
        menuLoaded = true;
    }

    /**
     * Failure, there was no main menu.
     */
    private void failedMenuLoad()
    {
        menuLoaded = false;

        Debug.log("MENU", "Failed to load menu.  Error message = " + errorMessage);

        // Report the fatal error.
        ErrorHandler.fatalError(37, StringTable.stringForKey("FatalUnableToReadFileMsg"));
    }

    /**
     * Load the xml for the specified subMenu into the current MainMenu. Causing the contents to "drop in".
     */
    public void loadSubMenuWithID(String subMenuID)
    {
        // Parse failures here are only logged; the submenu keeps whatever items were added before
        // the error.
        // create a reference to parse the file, and populate the substructure with components.
        try (InputStream mobileMenu = ContentBundle.openContentBundleFile("menu_" + subMenuID + ".xml")) {
            // The shared map is passed in, so items go into submenus already registered by
            // menu.xml, and new Menu items register further submenus.
            MenuXMLHandler mh = new MenuXMLHandler(subMenus);

            // Now, parse the file.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setContentHandler(mh);
            xr.parse(new InputSource(mobileMenu));
        } catch (Exception ex) {
            Debug.log("MENU", "ERROR:  Unable to parse submenu XML [" + subMenuID + "] from the content bundle: " + ex.getMessage());
        }
    }

    /**
     * Copy the Component children into the currentMenu
     */
    public void copyChildrenToSubMenu(SubMenu currentMenu)
    {
        // Children are copied only into an empty submenu, so repeated calls do not add duplicates.
        if (currentMenu.children() != null && (currentMenu.children().size() == 0)) {
            // Add the children to the current menu.
            currentMenu.children().addAll(subMenus.get(currentMenu.subMenuID).children());
        }
    }

    /**
     * <b>Internal Class for SAX parsing.</b>
     */
    private static class MenuXMLHandler extends DefaultHandler
    {
        // Error reporting.
        public boolean didErrorWhileLoadingMenu;
        public String errorMessage;

        // The current menuID we are working with. Null if we are working at the top level.
        private String currentMenuID;

        // Temporary element value collector as parsing happens.
        private StringBuilder tempElementValue;

        // The current component we have built from the disk based representation.
        private String caption;
        private String captionSecondLine;
        private String typeTag;
        private String identifier;
        private String loginStatus;
        private String subMenuID;
        private String image;

        private Map<String, Component> subMenus;

        private String deviceRequirement;

        /**
         * Initialize the empty content handler, filling the given map of submenus.
         */
        public MenuXMLHandler(Map<String, Component> linkedSubMenus)
        {
            subMenus = linkedSubMenus;
            errorMessage = null;
            tempElementValue = null;
            currentMenuID = null;
            caption = null;
            captionSecondLine = null;
            typeTag = null;
            identifier = null;
            loginStatus = null;
            subMenuID = null;
            image = null;
            didErrorWhileLoadingMenu = false;
            errorMessage = null;
            deviceRequirement = null;
        }

        /**
         * Setup for each element as it comes in.
         */
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
        {
            // A <SubMenu> tag sets the menu that following items are added to.
            if (localName.equals("SubMenu")) {
                // The ID is read as an attribute; an empty string is accepted and becomes a key in
                // the map.
                String desiredMenuID = atts.getValue("ID");

                // Fail if the desired Menu ID is null.
                if (desiredMenuID == null) {
                    didErrorWhileLoadingMenu = true;
                    errorMessage = "Invalid <SubMenu> tag, missing ID=\"<menu ID>\" attribute.";
                    throw new SAXException(errorMessage);
                }

                // Set the new menu we are working from.
                currentMenuID = desiredMenuID;
            }

            // Set the string to parse to null.
            tempElementValue = null;
        }

        /**
         * Most complex part of the entire function is in handling the end element tag.
         */
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            // Process end of element naming, which controls the whole program here for the different type of data.
            if (localName.equals("SubMenu")) {
                // Mark the specified menu as loaded.
                ((SubMenu) subMenus.get(currentMenuID)).loaded = true;
                currentMenuID = null;
            } else if (localName.equals("Item")) {
                // Build and save the current component object.
                Component newComponent = null;
                // Items can appear only inside a SubMenu, because the menu ID is what selects the
                // parent.
                if (currentMenuID == null) { // Error!
                    didErrorWhileLoadingMenu = true;
                    errorMessage = "Found an </Item> tag outside of a <SubMenu></SubMenu> declaration.";
                    throw new SAXException(errorMessage);
                }

                // Build the type of component as indicated by the .xml.
                if (typeTag.equals("Article")) {
                    newComponent = new Article(caption, identifier);
                } else if (typeTag.equals("Issue")) {
                    newComponent = new Issue(caption, captionSecondLine, identifier);
                } else if (typeTag.equals("DD")) {
                    newComponent = new DetailDocument(caption, identifier);
                } else if (typeTag.equals("Menu")) {
                    newComponent = new SubMenu(caption, subMenuID);
                    // A Menu item registers its empty SubMenu so that a later <SubMenu ID=...>
                    // block, or a file loaded with loadSubMenuWithID, can fill it.
                    subMenus.put(subMenuID, newComponent);
                } else if (typeTag.equals("Other")) {
                    newComponent = new OtherContent(caption, identifier);
                } else if (typeTag.equals("URL")) {
                    newComponent = new URL(caption, identifier);
                } else if (typeTag.equals("MyAccount")) {
                    newComponent = new MyAccount();
                } else if (typeTag.equals("ProductSearch")) {
                    newComponent = new Search(caption, Search.SearchType.SEARCH_TYPE_PRODUCT_OR_MEDICINE);
                } else if (typeTag.equals("EffectivenessSearch")) {
                    newComponent = new Search(caption, Search.SearchType.SEARCH_TYPE_EFFECTIVENESS);
                } else if (typeTag.equals("InteractionSearch")) {
                    newComponent = new InteractionSearch(caption, false);
                } else if (typeTag.equals("NutrientDepletionSearch")) {
                    newComponent = new InteractionSearch(caption, true);
                } else if (typeTag.equals("AdvancedSearch")) {
                    newComponent = new Search(caption, Search.SearchType.SEARCH_TYPE_ADVANCED);
                } else if (typeTag.equals("MedIngredBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_MEDICINES_AND_INGREDIENTS);
                } else if (typeTag.equals("CommercialProductBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_COMMERCIAL_PRODUCTS);
                } else if (typeTag.equals("USPVerifiedBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_USP_VERIFIED_PRODUCTS);
                } else if (typeTag.equals("CanadianLicensedProductBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_CANADIAN_LICENSED_PRODUCTS);
                } else if (typeTag.equals("FixedHerbalCombinationBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_FIXED_HERBAL_COMBINATIONS);
                } else if (typeTag.equals("AlternativeTreatmentModalitiesBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_ALTERNATIVE_TREATMENT_MODALITIES);
                } else if (typeTag.equals("DiseaseConditionBrowse")) {
                    newComponent = new Browse(caption, Search.SearchType.BROWSE_TYPE_DISEASES_AND_CONDITIONS);
                } else if (typeTag.equals("SectionTitle")) {
                    newComponent = new SectionTitle(caption);
                } else if (typeTag.equals("NatMedWatch")) {
                    newComponent = new NatMedWatch(caption);
                } else if (typeTag.equals("NEWSLETTERSEARCH")) {
                    newComponent = new NewsletterSearch(caption);
                } else {
                    didErrorWhileLoadingMenu = true;
                    errorMessage = "Invalid <Type> value [" + typeTag + "]";
                    throw new SAXException(errorMessage);
                }

                // Set the image, if it was provided.
                if (image != null)
                    newComponent.imageFileName = image;

                // Set device requirements (if any)
                if (deviceRequirement != null)
                    newComponent.setDeviceRequirementsFromString(deviceRequirement);

                // Set the login status, if it was provided.
                if (loginStatus != null) {
                    if (loginStatus.equals("LoggedIn")) {
                        newComponent.loginStatus = Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDIN;
                    } else if (loginStatus.equals("LoggedOut")) {
                        newComponent.loginStatus = Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDOUT;
                    } else if (loginStatus.equals("LoggedInOnly")) {
                        newComponent.loginStatus = Component.RequiredLogonStatus.LOGIN_STATUS_LOGGEDINONLY;
                    } else {
                        didErrorWhileLoadingMenu = true;
                        errorMessage = "Invalid value [" + loginStatus + "] for <LoginStatus>.";
                        throw new SAXException(errorMessage);
                    }
                }

                // Add the component to the parent menu.
                Component currentMenu = subMenus.get(currentMenuID);
                if (currentMenu == null) {
                    // Fail!
                    didErrorWhileLoadingMenu = true;
                    errorMessage = "Found an </Item> tag outside of a <SubMenu> tag.";
                    throw new SAXException(errorMessage);
                }
                currentMenu.add(newComponent);

                // Now, reset the collected values in preparation for the next item coming our way.
                caption = null;
                captionSecondLine = null;
                typeTag = null;
                identifier = null;
                loginStatus = null;
                subMenuID = null;
                image = null;
                deviceRequirement = null;
            } else if (localName.equals("SubMenuID")) {
                // A leaf element with no text leaves tempElementValue null, so an empty <Caption/>
                // throws here.
                subMenuID = tempElementValue.toString();
            } else if (localName.equals("Identifier")) {
                identifier = tempElementValue.toString();
            } else if (localName.equals("Type")) {
                typeTag = tempElementValue.toString();
            } else if (localName.equals("Caption")) {
                caption = tempElementValue.toString();
            } else if (localName.equals("CaptionSecondLine")) {
                captionSecondLine = tempElementValue.toString();
            } else if (localName.equals("LoginStatus")) {
                loginStatus = tempElementValue.toString();
            } else if (localName.equals("Image")) {
                image = tempElementValue.toString();
                // Images are cached at parse time, even if the item later fails validation.
                ImageCache.addImageToCache(image); // Cache the image references so we know when something should be transferred to the device.
            } else if (localName.equals("Menu")) {
                // Ignored.
            } else if (localName.equals("DeviceRequirement")) {
                // The requirement text is held until the Item closes and is applied to the new
                // component there.
                deviceRequirement = tempElementValue.toString();
            } else {
                didErrorWhileLoadingMenu = true;
                errorMessage = "Invalid tag [" + localName + "] for menu.xml format.";
                throw new SAXException(errorMessage);
            }

            // Set the string to parse to null for the next element (for efficiency, we build a string only when we hit an endElement)
            tempElementValue = null;
        }

        /**
         * Handle parsing tag data.
         */
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            // Collect the string, if it exists.
            if (tempElementValue == null) {
                // SAX may split one text node across several calls, so the pieces are joined.
                // Whitespace between tags is collected too, but startElement and endElement clear
                // it.
                tempElementValue = new StringBuilder(new String(ch, start, length));
            } else
                tempElementValue.append(ch, start, length);
        }
    }
}
