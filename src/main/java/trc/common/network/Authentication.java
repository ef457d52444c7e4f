/*
 * Drives user login against the authentication server and handles each outcome.
 * start_login_process checks the device date and the user id, then hands the request to an
 * AuthenticationRequestAsyncTask. sendAuthenticationRequest posts the id, the password and
 * deviceInfoXML as a multipart form, and parseResultsXML fills an AuthenticationRequestResult from
 * the XML reply. login_success stores the user data and then either uploads pending quiz results
 * or checks the content bundle. login_failure logs the user out for some reasons and then shows an
 * alert or lets an offline session continue. The static task, delegate and deviceInfoXML are
 * shared by all of these, so generateStringWithDeviceInformation has to run before a request is
 * sent.
 */
package trc.common.network;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import trc.common.Publications;
import trc.common.database.AdverseEvent;
import trc.common.database.ContentBundle;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;
import trc.common.database.UserData;
import trc.common.debug.Debug;
import trc.common.utility.AsyncTaskHelper;
import trc.common.utility.DOMHelper;
import trc.common.utility.StringTable;
import trc.common.utility.TRCGoogleAnalytics;

public class Authentication {
    /**
     * Causes passed to login_failure; AUTHENTICATION_FAILURE, ACCOUNT_EXPIRED and
     * DATE_HACKING_DETECTED also log the user out there.
     */
    public enum LoginFailureReasons {
        INVALID_EMAIL_ADDRESS,
        EMPTY_PASSWORD,
        INVALID_PASSWORD,
        AUTHENTICATION_FAILURE,
        NETWORK_INACCESSIBLE,
        AUTHENTICATION_SERVER_TIMEOUT,
        ACCOUNT_EXPIRED,
        DATE_HACKING_DETECTED
    };

    private static final String boundary = "*****++++++************++++++++++++";
    private static final String twoHyphens = "--";
    private static final String end = "\r\n";

    /**
     * Assigned each time start_login_process launches a request; isAuthenticationUnderway tests it
     * for null.
     */
    public static AuthenticationRequestAsyncTask task;
    /**
     * Receives the start, failure, error-display and update callbacks; when it is null, failures
     * are still processed (including logout) but no alert is shown.
     */
    public static AuthenticationRequestDelegate delegate;
    /**
     * Built by generateStringWithDeviceInformation and sent as the info part of every
     * authentication request; it is null until that method has run.
     */
    public static String deviceInfoXML;

    /**
     * The checks run in a fixed order. The date check and the empty user id check both come before
     * onAuthenticationRequestStart, so those failures reach the delegate without a start callback.
     * The network check comes after the start callback.
     */
    public static void start_login_process(String uid, String pwd) {
        if (UserDB.check_date_hacking()) {
            login_failure(LoginFailureReasons.DATE_HACKING_DETECTED, null);
            return;
        }

        if (uid == null || uid.length() == 0) {
            login_failure(LoginFailureReasons.INVALID_EMAIL_ADDRESS, null);
            return;
        }

        if (delegate != null)
            delegate.onAuthenticationRequestStart();

        // Without a network no request is attempted; login_failure may still let a previously
        // authenticated user continue offline.
        if (!Network.network_is_available()) {
            Debug.log("Network", "Network not available, calling login_failure() with NETWORK_INACCESSIBLE");
            login_failure(LoginFailureReasons.NETWORK_INACCESSIBLE, null);
            return;
        }
        task = new AuthenticationRequestAsyncTask();
        // The current delegate is passed to the task as its argument, so it is captured at this
        // moment.
        AsyncTaskHelper.executeTask(task, new AuthenticationRequestDelegate[]{delegate});
        // For ND and NDC publications, pending adverse events are submitted right after the login
        // request is launched, without waiting for its outcome.
        if (Publications.currentPublicationType() == Publications.PublicationType.ND ||
                Publications.currentPublicationType() == Publications.PublicationType.NDC) {
            // Offline ND logins also get the benefit of uploading pending adverse events!
            AdverseEvent tmp = new AdverseEvent();
            tmp.submitAdverseEventReports(tmp);
        }
    }

    /**
     * Called with the server's data after a successful authentication. The user is saved before
     * the expiry check, so an expired account is first stored and then logged out through
     * login_failure.
     */
    public static void login_success(UserData user_data, ContentBundleInfo info, ContentBundleDownloadRequestDelegate cb_delegate, QuizResultsUploadDelegate qr_delegate) {
        // Store/persist this user data in the database for next time...
        UserData oldUserData = UserDB.get_user_data();
        // DOB and NABP are carried over only when the stored user was authenticated and has the
        // same uid ignoring case, and only when the new value is invalid and the old one valid.
        // For example, a reply without a DOB keeps the stored DOB for the same account.
        if (oldUserData.authenticated && oldUserData.uid.equalsIgnoreCase(user_data.uid)) {
            if (user_data.isDOBValid() == false && oldUserData.isDOBValid()) {
                user_data.DOB = oldUserData.DOB;
            }
            if (user_data.isNABPValid() == false && oldUserData.isNABPValid()) {
                user_data.NABP = oldUserData.NABP;
            }
        }
        UserDB.set_user_data(user_data);

        if (UserDB.current_user_account_expired()) {
            login_failure(LoginFailureReasons.ACCOUNT_EXPIRED, null);
            return;
        }

        // Store/persist the given content bundle info...
        ContentBundle.save_server_content_bundle_info(info);

        // Upload any pending quiz results from this user first; only check for
        // content bundle updates when there are none to upload.
        if (user_data.authenticated && UserDB.user_has_pending_quiz_results_to_upload(user_data.uid)) {
            // The NABP and DOB passed here are the values after the carry-over above.
            UserDB.upload_pending_quiz_results_for_user(user_data.uid, user_data.NABP, user_data.DOB, qr_delegate);
        } else {
            // Try to download the content bundle
            ContentBundle.check_server_content_bundle(info, cb_delegate);
        }
        // GA: Tracking a login event!
        TRCGoogleAnalytics.trackUserLogIn(user_data.uid);
    }

    /**
     * Logs out first for the three reasons that end a session. Then, only if a delegate is set, it
     * reports the failure and picks an alert. failureMessage is used only for
     * AUTHENTICATION_FAILURE, where it becomes the alert text.
     */
    public static void login_failure(LoginFailureReasons reason, String failureMessage) {
        if (reason == LoginFailureReasons.AUTHENTICATION_FAILURE ||
            reason == LoginFailureReasons.ACCOUNT_EXPIRED ||
            reason == LoginFailureReasons.DATE_HACKING_DETECTED) {
            // Log the user out
            UserDB.log_out();
        }

        if (Authentication.delegate != null) {
            Authentication.delegate.onAuthenticationFailure(reason);

            // Show the user an alert describing the login failure
            String alertTitle = StringTable.stringForKey("LoginFailureMsgTitle");
            String alertMessage = null;
            switch (reason) {
                case INVALID_EMAIL_ADDRESS:
                    alertMessage = StringTable.stringForKey("LoginFailureMsgInvalidEmail");
                    Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    break;
                case EMPTY_PASSWORD:
                    alertMessage = StringTable.stringForKey("LoginFailureMsgPasswordEmpty");
                    Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    break;
                case INVALID_PASSWORD:
                    alertMessage = StringTable.stringForKey("LoginFailureMsgPasswordContainsInvalidCharacters");
                    Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    break;
                case AUTHENTICATION_FAILURE:
                    Authentication.delegate.onDisplayLoginError(alertTitle, failureMessage);
                    break;
                case NETWORK_INACCESSIBLE:
                    // Offline fallback: with valid content and an authenticated, unexpired stored
                    // user, onAuthenticationUpdate(true, false, 0, null) lets the session continue
                    // instead of showing an error. An unauthenticated user with content gets a
                    // different message than a user who has no valid content.
                    if (ContentBundle.validContentBundleExists()) {
                        UserData currentUser = UserDB.get_user_data();
                        if (currentUser.authenticated) {
                            if (UserDB.current_user_account_expired()) {
                                alertMessage = StringTable.stringForKey("LoginFailureMsgAccountExpired");
                                Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                                // The break leaves the switch, so no update is sent for an expired
                                // account.
                                break;
                            }
                            Authentication.delegate.onAuthenticationUpdate(true, false, 0, null);
                        } else {
                            alertMessage = StringTable.stringForKey("LoginFailureMsgNetworkInaccessibleWithValidContent");
                            Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                        }
                    } else {
                        alertMessage = StringTable.stringForKey("LoginFailureMsgNetworkInaccessible");
                        Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    }
                    break;
                case AUTHENTICATION_SERVER_TIMEOUT:
                    UserData currentUser = UserDB.get_user_data();
                    // Timeouts get the same offline fallback as a missing network: an
                    // authenticated user with valid content continues unless the account has
                    // expired, and everyone else sees the timeout message.
                    if (currentUser.authenticated && ContentBundle.validContentBundleExists()) {
                        if (currentUser.authenticated && ContentBundle.validContentBundleExists()) {
                            if (UserDB.current_user_account_expired()) {
                                alertMessage = StringTable.stringForKey("LoginFailureMsgAccountExpired");
                                Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                            } else
                                Authentication.delegate.onAuthenticationUpdate(true, false, 0, null);
                        }
                    }
                    else {
                        alertMessage = StringTable.stringForKey("LoginFailureMsgNetworkTimeout");
                        Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    }

                    break;
                case ACCOUNT_EXPIRED:
                    alertMessage = StringTable.stringForKey("LoginFailureMsgAccountExpired");
                    Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    break;
                case DATE_HACKING_DETECTED:
                    alertMessage = StringTable.stringForKey("LoginFailureMsgDateHackingDetected");
                    Authentication.delegate.onDisplayLoginError(alertTitle, alertMessage);
                    break;
            }
        }

        // GA: Log in tracking...
        UserData user_data = UserDB.get_user_data();
        // Runs even when no delegate is set, and tracks a login whenever the stored user is still
        // marked authenticated after any logout above.
        if (user_data.authenticated)
            TRCGoogleAnalytics.trackUserLogIn(user_data.uid);
    }

    /**
     * Builds an XML document with the model, the OS release, ANDROID_ID and the build version,
     * each in its own element under the device info tag, with lines separated by CRLF. Model and
     * release are Uri-encoded so that characters such as spaces, ampersands or angle brackets
     * cannot break the XML; ANDROID_ID and the build version are inserted as they are.
     */
    public static void generateStringWithDeviceInformation(Context context) {
        // The app version comes from the Publications class so it matches the publication being built.
        String buildVersion = Publications.currentBuildVersion(context);
        deviceInfoXML = Network.constants().XML_HEADER() + "\r\n<"+ Network.constants().AUTH_POST_OFFLINE_APP_DEVICE_INFO_TAG() +">\r\n";
        deviceInfoXML += "<"+ Network.constants().AUTH_POST_PLATFORM_TAG() +">"+ Uri.encode(android.os.Build.MODEL)+"</"+ Network.constants().AUTH_POST_PLATFORM_TAG() +">\r\n";
        deviceInfoXML += "<"+ Network.constants().AUTH_POST_OSVERSION_TAG() +">"+ Uri.encode(android.os.Build.VERSION.RELEASE)+"</"+ Network.constants().AUTH_POST_OSVERSION_TAG() +">\r\n";
        deviceInfoXML += "<"+ Network.constants().AUTH_POST_UDID_TAG() +">"+ Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID)+"</"+ Network.constants().AUTH_POST_UDID_TAG() +">\r\n";
        deviceInfoXML += "<"+ Network.constants().AUTH_POST_APPVERSION_TAG() +">"+ buildVersion +"</"+ Network.constants().AUTH_POST_APPVERSION_TAG() +">\r\n";
        deviceInfoXML += "</"+ Network.constants().AUTH_POST_OFFLINE_APP_DEVICE_INFO_TAG() +">";
    }

    /**
     * Sets requestExecutedSuccessfully to true first and back to false on any exception; fields
     * parsed before the failure keep their values. Status and bundle size go through
     * Integer.parseInt, so a non-numeric value counts as a failed request, and the NMBER flag is
     * true only for the value 1.
     */
    private static void parseResultsXML(String responseString, AuthenticationRequestResult result) {
        // parse the XML (using DOM style parser here since we should have a limited and finite amount
        // of data coming to us in the response string)
        result.requestExecutedSuccessfully = true;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(responseString.getBytes("UTF-8")));
            document.getDocumentElement().normalize();
            result.memberUID = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_MEMBER_UNIQUE_ID_TAG(), document);
            result.dataVersionOnServer = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_DATA_VERSION_ON_SERVER_TAG(), document);
            result.errorMessage = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_ERROR_MESSAGE_TAG(), document);
            result.memberExpirationDate = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_MEMBER_EXPIRATION_TAG(), document);
            result.status = Integer.parseInt(DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_STATUS_TAG(), document));
            result.bundleSize = Integer.parseInt(DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_BUNDLE_SIZE_TAG(), document));

            // The NMBER flag has its own element in the response; when it is missing NMBER is disabled.
            if (DOMHelper.docHasChild(Network.constants().AUTH_RESPONSE_NMBER_ENABLED(), document))
                result.NMBEREnabled = Integer.parseInt(DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_NMBER_ENABLED(), document)) == 1;
            else
                result.NMBEREnabled = false;

            // Optional elements stay null when the response doesn't contain them.
            if (DOMHelper.docHasChild(Network.constants().AUTH_RESPONSE_NABP_TAG(), document))
                result.NABP = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_NABP_TAG(), document);
            else result.NABP = null;

            if (DOMHelper.docHasChild(Network.constants().AUTH_RESPONSE_BUNDLE_CHECKSUM(), document))
                result.bundleChecksum = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_BUNDLE_CHECKSUM(), document);
            else result.bundleChecksum = null;

            if (DOMHelper.docHasChild(Network.constants().AUTH_RESPONSE_DOB_TAG(), document))
                result.DOB = DOMHelper.valueForChildElement(Network.constants().AUTH_RESPONSE_DOB_TAG(), document);
            else result.DOB = null;

            // Subscription information for continuous subscriptions.
            if (DOMHelper.docHasChild("Subscription", document)) {
                // When multiple active subscription ranges exist, we're going to build a string holding the subscription range
                // start/end dates in comma delimited format with multiple ranges separated by the pipe character.
                NodeList subscriptionNodes = document.getElementsByTagName("Subscription");
                // Each Subscription element is scanned for children that carry a Start attribute.
                // The attribute gives the range start and the child's trimmed first text node
                // gives the end, both in MM/dd/yyyy.
                for (int idx=0;idx<subscriptionNodes.getLength();idx++) {
                    Node subscriptionNode = subscriptionNodes.item(idx);
                    String startNodeValue, endNodeValue;
                    Node childNode;
                    startNodeValue = endNodeValue = null;
                    NodeList childNodes = subscriptionNode.getChildNodes();
                    for (int cidx=0;cidx<childNodes.getLength();cidx++) {
                        Node attrNode = null;
                        childNode = childNodes.item(cidx);
                        if (childNode.hasAttributes())
                            attrNode = childNode.getAttributes().getNamedItem("Start");
                        if (attrNode != null) {
                            startNodeValue = attrNode.getNodeValue();
                            endNodeValue = childNode.getFirstChild().getNodeValue().trim();
                            // infoText gets one start,end pair per range, joined by |, as in
                            // S1,E1|S2,E2; it appends to whatever infoText already holds.
                            if (result.infoText == null)
                                result.infoText = startNodeValue + "," + endNodeValue;
                            else
                                result.infoText = result.infoText + "|" + startNodeValue + "," + endNodeValue;
                            SimpleDateFormat newFormat = new SimpleDateFormat("MM/dd/yyyy");
                            // A date that does not match MM/dd/yyyy throws ParseException and
                            // marks the whole request failed, after infoText has already been
                            // extended.
                            Date startDate = newFormat.parse(startNodeValue);
                            Date endDate = newFormat.parse(endNodeValue);
                            if (result.subscriptionRanges == null)
                                result.subscriptionRanges = new Hashtable<Date,Date>();
                            // Keyed by start date, so two ranges with the same start keep only the
                            // end date put last.
                            result.subscriptionRanges.put(startDate, endDate);
                            Debug.log("NETWORK", "- Active subscription range, start = "+startNodeValue+" end = "+endNodeValue);
                        }
                    }
                }
            }
        } catch (Exception e) {
            result.requestExecutedSuccessfully = false;
        }
    }

    /**
     * Synchronous, so it must run off the main thread; it blocks on network I/O for up to the 40
     * second timeouts. Results go into authenticationResult rather than a return value, and a
     * non-200 reply leaves it untouched, so the caller's initial values decide the outcome.
     */
    public static void sendAuthenticationRequest(String uid, String password, AuthenticationRequestResult authenticationResult) {

        Debug.log("NETWORK", "Preparing to execute authentication request for the following user/parameters:");
        Debug.log("NETWORK", "   - Current auth URL is: " + Network.constants().NETWORK_AUTH_URL());
        Debug.log("NETWORK", "   - Email: " + uid);
        Debug.log("NETWORK", "   - Password: ********");
        Debug.log("NETWORK", deviceInfoXML);
        try {
            HttpURLConnection connection;
            DataOutputStream outputStream;

            String urlString = Network.constants().NETWORK_AUTH_URL();

            URL url = new URL(urlString);
            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
            // Both timeouts raise SocketTimeoutException, which the catch below turns into a
            // user-facing message.
            connection.setConnectTimeout(40000); // 40 seconds
            connection.setReadTimeout(40000); // 40 seconds

            // The server expects "_testdata" instead of "-testdata" in user names.
            uid = uid.replace("-testdata", "_testdata");

            // email param
            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + end);
            // User-entered fields are written as UTF-8 bytes so that non-ASCII characters survive.
            // Each part is a header, a blank line, the value and then CRLF.
            outputStream.write(("Content-Disposition: form-data; name=\"email\"" + end + end + uid + end).getBytes("UTF-8"));
            // password param
            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.write(("Content-Disposition: form-data; name=\"pwd\"" + end + end + password + end).getBytes("UTF-8"));
            // device info xml
            outputStream.writeBytes(twoHyphens + boundary + end);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"info\";filename=\"info.xml\"" + end);
            outputStream.writeBytes("Content-Type: text/xml" + end);
            outputStream.writeBytes(end);
            // writeBytes keeps only the low byte of each char, so deviceInfoXML has to be ASCII.
            // If deviceInfoXML is still null this throws, and the catch below marks the request
            // failed.
            outputStream.writeBytes(deviceInfoXML);
            outputStream.writeBytes(end);
            // boundary marker indicating end of data
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // send the request to server
            outputStream.flush();
            outputStream.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream responseStream = connection.getInputStream();

                // read the response
                ByteArrayOutputStream strBuf = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = responseStream.read(buffer)) != -1) {
                    strBuf.write(buffer, 0, bytesRead);
                }
                responseStream.close();
                // The whole body is collected as bytes and decoded once as UTF-8, so multi-byte
                // characters split across 1024-byte reads stay intact.
                parseResultsXML(strBuf.toString("UTF-8"), authenticationResult);
            } else {
                Debug.log("NETWORK", "Failure response from authentication HTTP POST ["+connection.getResponseCode()+"] = " + connection.getResponseMessage());
            }
            connection.disconnect();
        } catch (SocketTimeoutException e) {
            Debug.log("NETWORK", "SocketTimeoutException waiting for HTTP authentication POST.");
            authenticationResult.requestExecutedSuccessfully = false;
            // errorMessage is set only for timeouts; other exceptions only clear
            // requestExecutedSuccessfully.
            authenticationResult.errorMessage = "Authentication request has timed out.  Please verify your network connection and firewall permissions to ensure you can access the Internet and Acme Pharmaco servers.";
        } catch (Exception e) {
            Debug.log("NETWORK", "Exception during authentication HTTP POST: " + e.getLocalizedMessage());
            authenticationResult.requestExecutedSuccessfully = false;
        }
    }

    /**
     * True while task holds a value, which start_login_process assigns when it launches a request.
     */
    public static boolean isAuthenticationUnderway() {
        return task != null;
    }
}
