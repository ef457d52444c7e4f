/*
 * Uploads quiz scores with one multipart HTTP POST per quiz and reads an integer Status from each
 * XML reply; callers treat 1 as success. The async task copies the IDs and scores when it is
 * built, posts them on a background thread, then on the main thread marks each successful quiz as
 * uploaded in UserDB and hands a QuizResultsUploadResult to the delegate.
 * uploadAllQuizResultsForUser does the same work synchronously for every result UserDB lists as
 * pending, and the updater's background loop calls it. Both paths send each quiz through
 * postQuizResult.
 */
package trc.common.network;

import android.os.AsyncTask;
import android.text.format.Time;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import trc.common.database.UserDB;
import trc.common.debug.Debug;
import trc.common.utility.DOMHelper;

public class QuizResultsUploadAsyncTask extends AsyncTask<QuizResultsUploadDelegate, Void, QuizResultsUploadResult>
{
    /**
     * Separates the multipart parts and must match the value in the Content-Type header. Each part
     * opens with "--" plus this string plus CRLF, and the body closes with "--" plus this string
     * plus "--".
     */
    private static final String boundary = "*****"+"++++++"+"************"+"++++++++++++";
    private static final String twoHyphens = "--";
    private static final String end = "\r\n";

    private QuizResultsUploadDelegate delegate;
    private String memberUID;
    private int quizIDs[];
    private int scores[];
    private int numResultsToUpload;
    private String NABP, DOB;

    /**
     * Copies only the first passedNumResultsToUpload entries of each array, so both arrays must be
     * at least that long. Later changes to the caller's arrays do not affect the upload.
     */
    public QuizResultsUploadAsyncTask(String uid, int passedQuizIDs[], int passedScores[], int passedNumResultsToUpload, String passedNABP, String passedDOB)
    {
        memberUID = uid;

        quizIDs = new int[passedNumResultsToUpload];
        scores = new int[passedNumResultsToUpload];
        numResultsToUpload = passedNumResultsToUpload;

        for (int i = 0; i < passedNumResultsToUpload; i++)
        {
            quizIDs[i] = passedQuizIDs[i];
            scores[i] = passedScores[i];
        }

        NABP = passedNABP;
        DOB = passedDOB;
    }

    /**
     * Returns the integer in the reply's Status element. It returns 0 if parsing or the integer
     * conversion throws, because every exception is swallowed, so 0 also stands for failure.
     */
    private static int parseXMLResults(String xml)
    {
        int status = 0;

        try
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = documentBuilder.parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) );

            // Merges adjacent text nodes so that each element's text sits in a single node before
            // it is read.
            doc.getDocumentElement().normalize();

            String statusString = DOMHelper.valueForChildElement("Status", doc);

            status = Integer.parseInt(statusString);
        }
        catch (Exception e)
        {
        }

        return status;
    }

    /**
     * Sends one quiz result and returns the server's Status value. It returns 0 when the reply is
     * not HTTP 200 or when any exception occurs.
     */
    public static int postQuizResult(int quizID, int score, String uid, String NABP, String DOB)
    {
        int result = 0;

        DataOutputStream ds;
        HttpURLConnection conn;

        // The date field is the current UTC time written as year-MM-dd HH:mm:ss. Time.month is
        // zero-based, so month 2 becomes 03, and each field below 10 is zero-padded, so minute 5
        // becomes 05.
        Time currentUTCTime = new Time();
        currentUTCTime.setToNow();
        currentUTCTime.switchTimezone("UTC");
        int year = currentUTCTime.year;
        int month = currentUTCTime.month + 1;
        int day = currentUTCTime.monthDay;
        int hour = currentUTCTime.hour;
        int minute = currentUTCTime.minute;
        int second = currentUTCTime.second;
        String dateString = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);

        try
        {
            URL url = new URL(Network.constants().NETWORK_QUIZ_UPLOAD_URL());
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

            // Each part is a delimiter line, then a Content-Disposition header, a blank line, the
            // value and CRLF.
            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"uid\"" + end + end + uid + end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"quizid\"" + end + end + Integer.toString(quizID) + end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"date\"" + end + end + dateString + end);

            ds.writeBytes(twoHyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; name=\"score\"" + end + end + Integer.toString(score) + end);

            // This delimiter opens the next part. The nabp and dob parts are sent only when they
            // are non-null, and each writes its own following delimiter.
            ds.writeBytes(twoHyphens + boundary + end);

            if (NABP != null)
            {
                ds.writeBytes("Content-Disposition: form-data; name=\"nabp\"" + end + end + NABP + end);

                ds.writeBytes(twoHyphens + boundary + end);
            }
            if (DOB != null)
            {
                ds.writeBytes("Content-Disposition: form-data; name=\"dob\"" + end + end + DOB + end);

                ds.writeBytes(twoHyphens + boundary + end);
            }

            // The closing delimiter ends the multipart body.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            ds.flush();
            ds.close();

            // getResponseCode sends the request and waits for the reply, and only a 200 reply is
            // parsed.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                StringBuffer sb = new StringBuffer();

                InputStream is;
                is = conn.getInputStream();

                int len;
                byte[] buffer = new byte[1024];

                while ((len = is.read(buffer)) != -1)
                {
                    // Each chunk of up to 1024 bytes is decoded separately with the platform
                    // default charset.
                    sb.append(new String(buffer, 0, len));
                }
                is.close();

                result = parseXMLResults(sb.toString());
            }
            else
            {
                Debug.log("NETWORK","Failure response from quiz upload HTTP POST = " + conn.getResponseMessage());
            }
            conn.disconnect();
        }
        catch (Exception e)
        {
            Debug.log("NETWORK","Exception during quiz upload HTTP POST.");
        }

        return result;
    }

    /**
     * Runs on the calling thread, and every post finishes before any database update. Each quiz
     * that returned 1 is marked uploaded even if others fail, so failed ones stay pending for the
     * next call.
     */
    public static boolean uploadAllQuizResultsForUser(String uid, String NABP, String DOB)
    {
        //
        // Returns true if all uploads were successful, false if any failed
        //

        boolean allUploadsSuccessful = false;

        if (UserDB.user_has_pending_quiz_results_to_upload(uid))
        {
            List<int[]> quizResults = UserDB.get_pending_quiz_results_to_upload_for_user(uid);

            int numQuizResultsToUpload = quizResults.size();

            int[] quizIDs = new int[numQuizResultsToUpload];
            int[] scores = new int[numQuizResultsToUpload];

            // quizResults returned from UserDB function is a list of int arrays
            // first entry is the quiz ID
            // second entry is the score for that quiz
            for (int i = 0; i < numQuizResultsToUpload; i++)
            {
                quizIDs[i] = quizResults.get(i)[0];
                scores[i] = quizResults.get(i)[1];
            }

            int [] quizUploadSuccessArray = new int[numQuizResultsToUpload];

            for (int i = 0; i < numQuizResultsToUpload; i++)
            {
                quizUploadSuccessArray[i] = QuizResultsUploadAsyncTask.postQuizResult(quizIDs[i], scores[i], uid, NABP, DOB);
            }

            allUploadsSuccessful = true;

            for (int i = 0; i < numQuizResultsToUpload; i++)
            {
                if (quizUploadSuccessArray[i] == 1)
                    UserDB.successfully_uploaded_quiz_results(quizIDs[i], uid);

                // Once one status is not 1, the flag stays false for the rest of the loop, but
                // marking continues. For example, statuses 1, 0, 1 mark the first and third
                // quizzes and return false.
                if (allUploadsSuccessful && (quizUploadSuccessArray[i] == 1))
                    allUploadsSuccessful = true;
                else
                    allUploadsSuccessful = false;
            }
        }
        else
        {
            // no uploads pending, so return true
            allUploadsSuccessful = true;
        }

        return allUploadsSuccessful;
    }

    @Override
    protected QuizResultsUploadResult doInBackground(QuizResultsUploadDelegate... passedDelegate)
    {
        if (passedDelegate[0] != null)
            delegate = passedDelegate[0];

        if (delegate != null)
            delegate.onQuizResultsUploadStart();

        int success[] = new int[numResultsToUpload];

        for (int i = 0; i < numResultsToUpload; i++)
        {
            success[i] = postQuizResult(quizIDs[i], scores[i], memberUID, NABP, DOB);
        }

        // The result object takes its own copies of the arrays.
        return new QuizResultsUploadResult(numResultsToUpload, quizIDs, scores, success);
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
    }

    @Override
    protected void onPostExecute(QuizResultsUploadResult result)
    {
        Debug.log("NETWORK", "Quiz results upload complete, setting each successfull result as uploaded in the database.");

        // mark successful uploads in database
        for (int i = 0; i < result.numQuizResultsInUploadRequest; i++)
        {
            if (result.success[i] == 1)
            {
                UserDB.successfully_uploaded_quiz_results(result.quizIDs[i], memberUID);
            }
        }

        Debug.log("NETWORK", "Informing delegate of the results.");

        if (delegate != null)
        {
            delegate.onQuizResultsUploadAsyncTaskComplete(result);
        }
    }
}
