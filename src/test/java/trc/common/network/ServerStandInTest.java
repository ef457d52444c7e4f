/*
 * Runs the app's own request classes against a StandIn HTTP server started for each test: sign-in,
 * bundle download, and adverse-event, quiz and crash uploads. The server gets a minimal bundle, a
 * two-line accounts file, an upload folder and a fourth folder. Requests are made by calling
 * doInBackground or the static post methods directly on the test thread. The files the server
 * keeps are read back to see what arrived.
 */
package trc.common.network;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DatabaseUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import trc.common.Publications;
import trc.common.database.ContentBundle;
import trc.common.database.ContentBundleInfo;
import trc.common.database.UserDB;

/** The app's own request code against the stand-in server (stubs/server), pointed at it by the QA-tool settings. */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private Path uploads;
    private String base;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path bundle = tmp.newFolder("bundle").toPath();
        // The bundle holds only menu.xml and an empty NatDat.db; the download test compares
        // menu.xml alone.
        Files.write(bundle.resolve("menu.xml"), "<menu/>".getBytes());
        Files.write(bundle.resolve("NatDat.db"), new byte[0]);
        Path accounts = tmp.newFile("accounts.txt").toPath();
        // One account per line: address, password, member id, expiry, a flag and an optional NABP
        // field. The second account's address and password contain non-ASCII letters and are
        // written as UTF-8.
        Files.write(accounts, "tester@example.com s3cret 42 12/31/2099 1 NABP=123\njörg@example.com grüße 43 12/31/2099 0".getBytes(StandardCharsets.UTF_8));
        // Only a path; this folder is not created here.
        uploads = tmp.getRoot().toPath().resolve("uploads");
        server = StandIn.start(accounts, bundle, uploads, tmp.newFolder("qatool"));
        base = StandIn.base;

        // Both folders point at the files folder, and a fresh UserDB is opened before any request.
        ContentBundle.applicationFilesDirectory = app.getFilesDir().getAbsolutePath();
        ContentBundle.externalStorageFilesDirectory = app.getFilesDir().getAbsolutePath();
        UserDB.initialize_user_database(app);
        // The device information string is generated before the first request is sent.
        Authentication.generateStringWithDeviceInformation(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void signInAndDownload() throws Exception {
        AuthenticationRequestResult wrong = new AuthenticationRequestResult();
        Authentication.sendAuthenticationRequest("tester@example.com", "wrong", wrong);
        // A wrong password still completes the request; the failure shows in status and
        // errorMessage.
        assertTrue(wrong.requestExecutedSuccessfully);
        assertNotEquals(1, wrong.status);
        assertNotNull(wrong.errorMessage);

        AuthenticationRequestResult r = new AuthenticationRequestResult();
        Authentication.sendAuthenticationRequest("tester@example.com", "s3cret", r);
        assertTrue(r.requestExecutedSuccessfully);
        assertEquals(1, r.status);
        assertEquals("42", r.memberUID);
        assertEquals("12/31/2099", r.memberExpirationDate);
        assertEquals("123", r.NABP);
        assertTrue(r.NMBEREnabled);
        // The server's version comes as MM/dd/yyyy HH:mm:ss, the same form the bundle versions
        // use.
        assertTrue(r.dataVersionOnServer.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(r.bundleSize > 0);
        AuthenticationRequestResult umlauts = new AuthenticationRequestResult();
        // Non-ASCII letters in the address and password still reach the matching account, which
        // has member id 43.
        Authentication.sendAuthenticationRequest("jörg@example.com", "grüße", umlauts);
        assertEquals("43", umlauts.memberUID);

        // Run on the test thread with no delegate; success means the zip was both downloaded and
        // installed.
        ContentBundleDownloadRequestResult d = new ContentBundleDownloadRequest(r.memberUID,
            new ContentBundleInfo(r.dataVersionOnServer, r.bundleSize), "1").doInBackground((ContentBundleDownloadRequestDelegate) null);
        assertTrue(d.successfullyDownloadedAndInstalledBundle);
        File menu = new File(ContentBundle.applicationFilesDirectory + Publications.currentContentBundleFolder(), "menu.xml");
        assertEquals("<menu/>", new String(Files.readAllBytes(menu.toPath())));
    }

    @Test
    public void uploadsAreKept() throws Exception {
        UserDB.save_adverse_event_xml("<AdverseEvent>rash</AdverseEvent>");
        // Sends the adverse event saved just before from UserDB.
        assertTrue(new AdverseEventUploadAsyncTask().doInBackground((AdverseEventUploadAsyncTaskDelegate) null));
        // The ND edition reads no QA-tool key for the quiz and crash URLs: same path, stand-in host.
        Network.constants().networkQuizUploadURL = base + "quiz.aspx?s=PRL";
        assertEquals(1, QuizResultsUploadAsyncTask.postQuizResult(7, 90, "42", null, null));
        URLRequestHelper crash = new URLRequestHelper(base + "crash.aspx");
        crash.setFormDataValue("uid", "42");
        assertTrue(crash.executeRequest());
        String kept = "";
        // File names are added because the quiz and crash uploads are recognised by their "quiz-"
        // and "crash-" prefixes.
        for (File f : uploads.toFile().listFiles()) kept += f.getName() + new String(Files.readAllBytes(f.toPath()));
        assertTrue(kept.contains("<AdverseEvent>rash</AdverseEvent>") && kept.contains("quiz-") && kept.contains("crash-"));
    }

    @Test
    public void adverseEventsNotSentAreKeptAndReported() throws Exception {
        UserDB.save_adverse_event_xml("<AdverseEvent>Übelkeit</AdverseEvent>");
        Network.constants().networkAdverseEventURL = base + "missing.aspx";
        // A missing address fails, and the saved event stays for the next attempt, which succeeds
        // against the real path.
        assertFalse(new AdverseEventUploadAsyncTask().doInBackground((AdverseEventUploadAsyncTaskDelegate) null));
        Network.constants().networkAdverseEventURL = base + "adverseevent.aspx";
        assertTrue(new AdverseEventUploadAsyncTask().doInBackground((AdverseEventUploadAsyncTaskDelegate) null));
        File[] kept = uploads.toFile().listFiles();
        // At this point the folder holds this one report.
        assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8).contains("<AdverseEvent>Übelkeit</AdverseEvent>"));

        // Two events; the connection drops, unanswered, at the second: the first, sent, is not kept.
        UserDB.save_adverse_event_xml("<AdverseEvent>rash</AdverseEvent>");
        UserDB.save_adverse_event_xml("<AdverseEvent>cough</AdverseEvent>");
        int[] posts = {0};
        server.removeContext("/offline/adverseevent.aspx");
        // Replaces the handler: the first post gets a status-1 answer, and every later post is
        // read and closed without any response.
        server.createContext("/offline/adverseevent.aspx", x -> {
            byte[] ok = "<Response><Status>1</Status></Response>".getBytes();
            x.getRequestBody().readAllBytes();
            // A one-element array lets the lambda count the posts.
            if (++posts[0] == 1) { x.sendResponseHeaders(200, ok.length); x.getResponseBody().write(ok); }
            x.close();
        });
        // The task reports failure, and one row is left in AdverseEventInfo: the event whose post
        // got no answer. The event that was answered is gone.
        assertFalse(new AdverseEventUploadAsyncTask().doInBackground((AdverseEventUploadAsyncTaskDelegate) null));
        assertEquals(1, DatabaseUtils.queryNumEntries(UserDB.dbHelper.getReadableDatabase(), "AdverseEventInfo"));
        UserDB.dbHelper.close();
    }
}
