/*
 * Maps one compile-time publication choice to every per-edition setting the app needs: content
 * folders and bundle paths, the preferences file, package name, drawable IDs, the temporary
 * strings file, network constants, analytics identifiers and a QA tool identifier. Each accessor
 * switches on the same private constant, so changing that one field re-targets every lookup at
 * once. The bundle path helpers build on currentContentBundleRootFolder, so their paths stay
 * consistent with it. OPSS keeps its own folders, preferences and analytics IDs, but shares the ND
 * login background and the NDC network constants and strings file.
 */
package trc.common;

import android.content.Context;
import android.content.pm.PackageManager;

import trc.common.debug.Debug;
import trc.common.network.NetworkConstants;
import trc.common.network.NetworkConstantsND;
import trc.common.network.NetworkConstantsNDC;
import trc.common.network.NetworkConstantsPL;
import trc.common.network.NetworkConstantsPLC;
import trc.common.network.NetworkConstantsPRL;
import trc.common.network.NetworkConstantsPRLC;
import trc.common.network.NetworkConstantsPTL;

public class Publications {

    /**
     * Being static final, this choice is fixed at compile time for every caller, and every method
     * below reads it directly.
     */
    private static final PublicationType PUBLICATION_TYPE_CONSTANT = PublicationType.ND;

    public static enum PublicationType {PRL, PL, PTL, PRLC, PLC, ND, NDC, OPSS}

    /**
     * Callers that test this result for NDC therefore also match an OPSS build; isOPSSVariant or
     * the analytics ID distinguish the two.
     */
    public static PublicationType currentPublicationType() {
        // OPSS is reported as the consumer edition (NDC)
        if (PUBLICATION_TYPE_CONSTANT == PublicationType.OPSS)
            return PublicationType.NDC;
        else
            return PUBLICATION_TYPE_CONSTANT;
    }

    /**
     * Reads the raw constant because currentPublicationType never reports OPSS.
     */
    public static boolean isOPSSVariant() {
        return PUBLICATION_TYPE_CONSTANT == PublicationType.OPSS;
    }

    /**
     * Appends the archive name to the root folder, so ND gives /trc_nd/bundle.zip; a null root
     * folder propagates as null.
     */
    public static String currentContentBundleDownloadFilePathName() {
        String rootFolder = currentContentBundleRootFolder();
        if(rootFolder != null)
            return rootFolder + "/"+"bundle.zip";
        else
            return null;
    }

    /**
     * Each root has a leading slash and no trailing slash so callers can append sub-paths; the
     * default null applies only to an enum value added without a case here.
     */
    public static String currentContentBundleRootFolder() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return "/"+"trc_prl";
            case PL: return "/"+"trc_pl";
            case PTL: return "/"+"trc_ptl";
            case PRLC: return "/"+"trc_prlc";
            case PLC: return "/"+"trc_plc";
            case ND: return "/"+"trc_nd";
            case NDC: return "/"+"trc_ndc";
            case OPSS: return "/"+"trc_opss";
            default: return null;
        }
    }

    /**
     * Extracted bundle folder beside the downloaded zip, e.g. /trc_nd/bundle for ND; for every
     * type it equals the first entry of possibleBundleFoldersForPublication.
     */
    public static String currentContentBundleFolder() {
        String rootFolder = currentContentBundleRootFolder();
        if(rootFolder != null)
            return rootFolder + "/"+"bundle";
        else
            return null;
    }

    /**
     * Preferences file name, distinct for each of the eight types.
     */
    public static String currentSharedPreferencesFile() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return "trc_pub_prl_prefs";
            case PL: return "trc_pub_pl_prefs";
            case PTL: return "trc_pub_ptl_prefs";
            case PRLC: return "trc_pub_prlc_prefs";
            case PLC: return "trc_pub_plc_prefs";
            case ND: return "trc_pub_nd_prefs";
            case NDC: return "trc_pub_ndc_prefs";
            case OPSS: return "trc_pub_opss_prefs";
            default: return null;
        }
    }

    /**
     * Package name that currentBuildVersion looks up; if it does not match an installed package,
     * the version lookup fails and the fallback version is returned.
     */
    public static String currentPackageName() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL:   return "trc.prl";
            case PL:    return "trc.pl";
            case PTL:   return "trc.ptl";
            case PRLC:  return "trc.prl";
            case PLC:   return "trc.plc";
            case ND:   return "trc.nmcd";
            case NDC:   return "trc.ndc";
            case OPSS:   return "trc.opss";
            default:    return null;
        }
    }

    /**
     * Reads versionCode for currentPackageName through the PackageManager and returns it as a
     * decimal string.
     */
    public static String currentBuildVersion(Context context) {
        String buildVersion;

        PackageManager packageManager = context.getPackageManager();
        try {
            buildVersion = Integer.toString(packageManager.getPackageInfo(
                    currentPackageName(), 0).versionCode);
        } catch (Exception e) {
            // Any exception from the lookup is logged here rather than thrown, so callers always
            // receive a string.
            Debug.log("LOGIN", "Unable to retrieve build version from package manager: " + e.getLocalizedMessage());
            Debug.log("LOGIN", "This can happen while debugging if set to anything not trc.prl");
            // fallback version when the package info is unavailable
            buildVersion = "999";
        }

        return buildVersion;
    }

    /**
     * Login background drawable; ND, NDC and OPSS share one image, and -1 means no resource for an
     * unmapped type.
     */
    public static int currentBGResource() {
        switch(PUBLICATION_TYPE_CONSTANT) {
            case PRL: return R.drawable.loginscreenbg_prl;
            case PL: return R.drawable.loginscreenbg_pl;
            case PTL: return R.drawable.loginscreenbg_ptl;
            case PRLC: return R.drawable.loginscreenbg_prlc;
            case PLC: return R.drawable.loginscreenbg_plc;
            case ND: return R.drawable.login_screen_bg_nd;
            case NDC: return R.drawable.login_screen_bg_nd;
            case OPSS: return R.drawable.login_screen_bg_nd;
            default: return -1;
        }
    }

    /**
     * ND, NDC and OPSS fall through to the default, so these editions get -1 and callers must
     * treat that as no logo.
     */
    public static int currentBGLogo() {
        switch(PUBLICATION_TYPE_CONSTANT) {
            case PRL: return R.drawable.logo_prl;
            case PL: return R.drawable.logo_pl;
            case PTL: return R.drawable.logo_ptl;
            case PRLC: return R.drawable.logo_prlc;
            case PLC: return R.drawable.logo_plc;
            case ND:
            case NDC:
            case OPSS:
            default: return -1;
        }
    }

    /**
     * Only ND, NDC and OPSS have a menu logo; PRL, PL, PTL, PRLC and PLC get -1, the reverse of
     * currentBGLogo.
     */
    public static int currentMenuLogoResource() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case ND:
                return R.drawable.nd_logo_black;
            case NDC:
                return R.drawable.ndc_logo_black;
            case OPSS:
                return R.drawable.opss_logo_black;
            default: return -1;
        }
    }

    /**
     * Builds temp_strings_ plus a suffix plus .xml, e.g. temp_strings_nmcd.xml for ND; OPSS uses
     * the ndc suffix and so reads the same file as NDC. Unlike the other lookups, an unmapped type
     * throws instead of returning null, so callers must handle Exception.
     */
    public static String currentTemporaryStringsFileName() throws Exception {
        String toReturn;

        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: toReturn = "temp_strings_" + "prl"; break;
            case PL: toReturn = "temp_strings_" + "pl"; break;
            case PTL: toReturn = "temp_strings_" + "ptl"; break;
            case PRLC: toReturn = "temp_strings_" + "prlc"; break;
            case PLC: toReturn = "temp_strings_" + "plc"; break;
            case ND: toReturn = "temp_strings_" + "nmcd"; break;
            case NDC: toReturn = "temp_strings_" + "ndc"; break;
            case OPSS: toReturn = "temp_strings_" + "ndc"; break;

            default: throw new Exception("Must add an entry for new publications to append to string table filename.");
        }

        // The extension is added once after the switch, so each case supplies only the base name.
        toReturn += ".xml";

        return toReturn;
    }

    /**
     * Creates a new instance on each call; OPSS and NDC both get the NDC network constants class.
     */
    public static NetworkConstants createNetworkConstantsForPublication() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return new NetworkConstantsPRL();
            case PL: return new NetworkConstantsPL();
            case PTL: return new NetworkConstantsPTL();
            case PRLC: return new NetworkConstantsPRLC();
            case PLC: return new NetworkConstantsPLC();
            case ND: return new NetworkConstantsND();
            case NDC: return new NetworkConstantsNDC();
            case OPSS: return new NetworkConstantsNDC();

            default: return null;
        }
    }

    /**
     * True for PRL, PL, PTL, PRLC and PLC; false for ND, NDC, OPSS and any unmapped type.
     */
    public static boolean isNewsletterApp() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return true;
            case PL: return true;
            case PTL: return true;
            case PRLC: return true;
            case PLC: return true;
            case ND: return false;
            case NDC: return false;
            case OPSS: return false;

            default: return false;
        }
    }

    /**
     * Candidate folders for existing content; the first entry always equals
     * currentContentBundleFolder, and the extra PRL and PRLC entries use a dot instead of an
     * underscore after trc.
     */
    public static String[] possibleBundleFoldersForPublication() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            // Some publications also look in an older folder name
            case PRL: return new String[] { "/trc_prl/bundle", "/trc.pl/bundle" };
            case PL: return new String[] { "/trc_pl/bundle" };
            case PTL: return new String[] { "/trc_ptl/bundle" };
            case PRLC: return new String[] { "/trc_prlc/bundle", "/trc.plc/bundle" };
            case PLC: return new String[] { "/trc_plc/bundle" };
            case ND: return new String[] { "/trc_nd/bundle" };
            case NDC: return new String[] { "/trc_ndc/bundle" };
            case OPSS: return new String[] { "/trc_opss/bundle" };

            default: return null;
        }
    }

    /**
     * Short analytics ID equal to the enum name; unlike currentPublicationType, OPSS is reported
     * as OPSS here.
     */
    public static String currentAppIDForAnalytics() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return "PRL";
            case PL: return "PL";
            case PTL: return "PTL";
            case PRLC: return "PRLC";
            case PLC: return "PLC";
            case ND: return "ND";
            case NDC: return "NDC";
            case OPSS: return "OPSS";

            default: return null;
        }
    }

    /**
     * Display name sent with analytics, one per type; null only for an unmapped type.
     */
    public static String currentAppNameForAnalytics() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return "Prescriber's Letter";
            case PL: return "Pharmacist's Letter";
            case PTL: return "Pharmacy Technician's Letter";
            case PRLC: return "Canadian Prescriber's Letter";
            case PLC: return "Canadian Pharmacist's Letter";
            case ND: return "Natural Medicines Comprehensive Database";
            case NDC: return "Natural Medicines Comprehensive Database (Consumer Edition)";
            case OPSS: return "Operation Supplement Safety";

            default: return null;
        }
    }

    /**
     * Identifier for the QA tool; the first five are lower case and ND, NDC and OPSS use upper
     * case, so values must be matched exactly.
     */
    public static String currentSharedPreferencesQAToolIdentifier() {
        switch (PUBLICATION_TYPE_CONSTANT) {
            case PRL: return "trc.com.prl";
            case PL: return "trc.com.pl";
            case PTL: return "trc.com.ptl";
            case PRLC: return "trc.com.prlc";
            case PLC: return "trc.com.plc";
            case ND: return "trc.com.NMCD";
            case NDC: return "trc.com.NDC";
            case OPSS: return "trc.com.OPSS";

            default: return null;
        }
    }
}
