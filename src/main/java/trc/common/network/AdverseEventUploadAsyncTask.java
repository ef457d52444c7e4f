/*
 * Uploads every queued adverse event report to the server in the background and removes the
 * reports the server accepted. doInBackground walks the AdverseEventInfo table and posts each
 * row's info XML as a multipart form. It judges each reply with parseResultsXML and collects the
 * rowids of accepted rows, which are deleted in one statement once the cursor is closed. The
 * delegate passed to execute is kept in a field so that onPostExecute, which AsyncTask runs on the
 * main thread after doInBackground, can report the overall outcome.
 */
package trc.common.network;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import trc.common.database.UserDB;
import trc.common.debug.Debug;

public class AdverseEventUploadAsyncTask extends AsyncTask<AdverseEventUploadAsyncTaskDelegate,Void,Boolean> {
    /**
     * Multipart separator; the same value has to appear in the Content-Type header and in every
     * part delimiter written below.
     */
    private static final String boundary = "*****++++++************++++++++++++";
    private static final String twoHyphens = "--";
    private static final String end = "\r\n";
    /**
     * Set in doInBackground and read in onPostExecute; it stays null when execute was given a null
     * delegate, and then no result is reported.
     */
    private AdverseEventUploadAsyncTaskDelegate delegate;

    @Override
    protected Boolean doInBackground(AdverseEventUploadAsyncTaskDelegate... delegates) {
        delegate = null;
        if (delegates[0] != null)
            delegate = delegates[0];
        String deleteEventsClause = null;
        boolean allUploaded = true;
        SQLiteDatabase db = UserDB.dbHelper.getWritableDatabase();
        // rowid is selected explicitly so that rows the server accepted can be deleted by rowid
        // afterwards.
        Cursor res = db.rawQuery("SELECT rowid, info FROM AdverseEventInfo", null);
        // On an empty table isAfterLast is already true here, so the loop is skipped and nothing
        // is deleted.
        res.moveToFirst();
        int rowidColumnIndex = res.getColumnIndex("rowid");
        int infoColumnIndex = res.getColumnIndex("info");
        while (!res.isAfterLast()) {
            int rowId = res.getInt(rowidColumnIndex);
            String eventInfo = res.getString(infoColumnIndex);
            boolean requestWasSuccessful = false;
            try {
                HttpURLConnection connection;
                DataOutputStream outputStream;
                URL url = new URL(Network.constants().NETWORK_ADVERSE_EVENT_URL());
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="
                        + boundary);

                // event info XML section
                outputStream = new DataOutputStream(connection.getOutputStream());

                outputStream.writeBytes(twoHyphens + boundary + end);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"eventxml\";filename=\"eventinfo.xml\"" + end);
                outputStream.writeBytes("Content-Type: text/xml" + end);
                outputStream.writeBytes(end);
                // The event XML is encoded as UTF-8 bytes, while the header lines use writeBytes,
                // which keeps only the low byte of each char and so only suits ASCII text.
                outputStream.write(eventInfo.getBytes("UTF-8"));
                outputStream.writeBytes(end);
                // boundary marker indicating end of data
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

                // send the request to server
                outputStream.flush();
                // The body has to be complete before getResponseCode below waits for the server's
                // reply.
                outputStream.close();

                // A non-200 reply marks only this row as failed; the loop goes on with the next
                // row.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream responseStream = connection.getInputStream();

                    // read the response
                    StringBuffer strBuf = new StringBuffer();
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = responseStream.read(buffer)) != -1) {
                        strBuf.append(new String(buffer, 0, bytesRead));
                    }
                    responseStream.close();

                    // A 200 reply still counts as a failure when the XML carries a status other
                    // than 1 or cannot be parsed.
                    requestWasSuccessful = parseResultsXML(strBuf.toString());
                } else {
                    Debug.log("NETWORK", "Failure response from adverse event HTTP POST = " + connection.getResponseMessage());
                    requestWasSuccessful = false;
                }
                connection.disconnect();
            } catch (Exception e) {
                Debug.log("NETWORK", "Exception during authentication HTTP POST: " + e.getLocalizedMessage());
                // the events sent before this one are still deleted below
                allUploaded = false;
                // Any exception, such as a connection failure, ends the whole loop, so this row
                // and every later row stay queued for the next run.
                break;
            }
            if (requestWasSuccessful) {
                // Builds a comma-separated rowid list; for example, if rows 3 and 7 are accepted
                // the list is "3, 7", and the statement below becomes DELETE ... WHERE rowid IN
                // (3, 7).
                if (deleteEventsClause == null)
                    deleteEventsClause = Integer.toString(rowId);
                else
                    deleteEventsClause = deleteEventsClause + ", " + Integer.toString(rowId);
            } else
                allUploaded = false;
            res.moveToNext();
        }
        // break also jumps here, so the cursor is closed both after a full pass and after an
        // exception.
        res.close();
        if (deleteEventsClause != null) {
            Debug.log("NETWORK", "Successfully uploaded adverse event info, deleted events with the following rowids: " + deleteEventsClause);
            UserDB.dbHelper.execWriteSQL("DELETE FROM AdverseEventInfo WHERE rowid IN (" + deleteEventsClause + ")");
        }
        return allUploaded;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (delegate != null) {
            if (result)
                delegate.onAdverseEventUploadComplete(AdverseEventUploadAsyncTaskDelegate.UploadResult.UPLOAD_SUCCESSFUL);
            else
                delegate.onAdverseEventUploadComplete(AdverseEventUploadAsyncTaskDelegate.UploadResult.UPLOAD_FAILED_SAVED);
        }
    }

    /**
     * Returns false only when the reply can't be parsed, or when a child of the document's first
     * child is named status (in any letter case) and holds a number other than 1. For example,
     * <r><status>2</status></r> gives false and <r><ok/></r> gives true. A non-numeric status
     * throws and also gives false.
     */
    private boolean parseResultsXML(String responseString) {
        Debug.log("NETWORK", "Received the following XML from server in response:");
        Debug.log("NETWORK", responseString);
        try {
            // a response without a status element counts as success
            boolean success = true;
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(responseString.getBytes("UTF-8")));
            document.getDocumentElement().normalize();
            NodeList elements = document.getFirstChild().getChildNodes();
            for (int i = 0; i < elements.getLength(); ++i) {
                Node node = elements.item(i);
                if (node.getNodeName().equalsIgnoreCase("status")) {
                    int status = Integer.parseInt(node.getTextContent());
                    Debug.log("NETWORK", "Server returned status " + status + " for adverse event upload.");
                    if (status == 1)
                        success = true;
                    else
                        success = false;
                    // Only the first status element counts; the break stops later children from
                    // setting success back to true.
                    break;
                } else
                    success = true;
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }
}
