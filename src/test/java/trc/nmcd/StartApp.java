package trc.nmcd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import trc.common.LoginScreenActivity;
import trc.common.MainScreen;
import trc.common.R;
import trc.common.TestBundle;
import trc.common.network.StandIn;

/**
 * The README's start: the stand-in server with the sample bundle and the first account of
 * stubs/accounts.txt, then Main under Robolectric, signed in as that account. Prints each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The one temporary directory holds the generated bundle, the upload folder and the QA
        // tool's data directory.
        File dir = Files.createTempDirectory("nmcd").toFile();
        // The accounts path is relative, so the run has to start from the module root;
        // firstAccount reads the same file again.
        HttpServer server = StandIn.start(Paths.get("stubs/accounts.txt"),
            TestBundle.build(new File(dir, "bundle")).toPath(), new File(dir, "uploads").toPath(), new File(dir, "qatool"));
        System.out.println("Stand-in server at " + StandIn.base);
        String[] account = firstAccount();

        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        // On a first start Main shows the EULA as the latest alert dialog; its positive button's
        // label is printed along with the agreement text.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== " + eula.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " the agreement:\n" + shadowOf(eula).getMessage());
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the EULA makes Main start the login screen; Screens.started waits for that
        // intent and takes it from the queue.
        Intent loginIntent = Screens.started(main.get());
        LoginScreenActivity login = Robolectric.buildActivity(LoginScreenActivity.class, loginIntent).setup().get();
        show(login);
        ((EditText) login.findViewById(R.id.LoginScreenEditTextEmail)).setText(account[0]);
        ((EditText) login.findViewById(R.id.LoginScreenEditTextPassword)).setText(account[1]);
        System.out.println("-> signing in as " + account[0]);
        login.findViewById(R.id.LoginScreenButtonLogin).performClick();
        // The sign-in runs in the background and reports back through the main looper, which
        // waitFor idles; the login screen finishes once the sign-in succeeds.
        Screens.waitFor(login::isFinishing);

        // Robolectric does not pass results back between activities by itself, so the login
        // screen's result code goes to Main under the same intent. The pause and resume then run
        // Main as it would run on returning from that screen.
        shadowOf(main.get()).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        main.pause().resume();
        MainScreen menu = Robolectric.buildActivity(MainScreen.class, Screens.started(main.get())).setup().get();
        show(menu);
        // Each menu row is printed as its visible texts joined by " / ".
        System.out.println("  menu: " + Screens.rows(menu.findViewById(android.R.id.list)));
        server.stop(0);
    }

    private static void show(Activity screen) {
        // The leading " / " that Screens.texts puts before the first text is removed.
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen.getWindow().getDecorView()).replaceFirst("^ / ", ""));
    }

    private static String[] firstAccount() throws Exception {
        try (BufferedReader accounts = new BufferedReader(new FileReader("stubs/accounts.txt"))) {
            for (String line; (line = accounts.readLine()) != null; )
                if (!line.startsWith("#") && !line.trim().isEmpty())
                    return line.trim().split("\\s+");
        }
        // Returns null when the file has no such line.
        return null;
    }
}
