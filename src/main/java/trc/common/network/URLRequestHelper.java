/*
 * Builds and sends a multipart/form-data POST in three stages. The constructor opens the
 * connection and its output stream, setFormDataValue and setFormDataFileValue append parts in call
 * order, and executeRequest writes the closing delimiter, sends the request and records whether
 * the reply was HTTP 200. One instance serves one request, because executeRequest closes the
 * stream. Errors at every stage are logged or stored rather than thrown.
 */
package trc.common.network;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import trc.common.debug.Debug;

public class URLRequestHelper
{
    private static final String boundary = "*****"+"++++++"+"************"+"++++++++++++";
    private static final String twoHyphens = "--";
    private static final String end = "\r\n";

    private DataOutputStream ds;
    private HttpURLConnection conn;

    /**
     * Stays false unless executeRequest receives HTTP 200.
     */
    public boolean executedSuccessfully = false;
    /**
     * Set only when executeRequest throws, to that exception's localized message.
     */
    public String errorMessage;

    /**
     * If opening fails, ds stays null, and later writes throw NullPointerException, which those
     * methods catch and log.
     */
    public URLRequestHelper(String urlString)
    {
        try
        {
            URL url = new URL(urlString);
            conn = (HttpURLConnection)url.openConnection();

            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // Enable POST method
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(conn.getOutputStream());
        }
        catch (Exception e)
        {
            Debug.log("NETWORK","Exception during POST to url = " + urlString);
        }
    }

    public void setFormDataValue(String name, String value)
    {
        try
        {
            ds.writeBytes(twoHyphens + boundary + end);
            // writeBytes keeps only the low byte of each char in name and value.
            ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + end + end + value + end);
        }
        catch (Exception e)
        {
            Debug.log("NETWORK","Exception writing form data value (name = " + name + "), value = " + value);
        }
    }

    /**
     * Sends the value as UTF-8 bytes in a part labelled text/xml with the given filename.
     */
    public void setFormDataFileValue(String name, String filename, String value)
    {
        try
        {
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"" + name + "\";filename=\"" + filename + "\"" + end);
            ds.writeBytes("Content-Type: text/xml" + end);
            ds.writeBytes(end);
            ds.write(value.getBytes("UTF-8"));
            ds.writeBytes(end);
        }
        catch (Exception e)
        {
            Debug.log("NETWORK","Exception writing file data value name = " + name + ", filename = " + filename + ", value = " + value);
        }
    }

    /**
     * Call once, after every part has been added, because it closes the stream. If an exception
     * occurs, it returns the earlier value of executedSuccessfully.
     */
    public boolean executeRequest()
    {
        try
        {
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            ds.flush();
            ds.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                Debug.log("NETWORK","Successfully POSTed.");

                executedSuccessfully = true;
            }
            else
            {
                Debug.log("NETWORK","Failure response from HTTP POST = " + conn.getResponseMessage());

                executedSuccessfully = false;
            }
            conn.disconnect();
        }
        catch (Exception e)
        {
            errorMessage = e.getLocalizedMessage();
        }

        return executedSuccessfully;
    }
}
