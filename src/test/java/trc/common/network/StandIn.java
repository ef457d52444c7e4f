package trc.common.network;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import trc.common.Publications;

/**
 * Test support: starts the stand-in server (stubs/server) on a free port and points the app at it
 * through the QA-tool settings.
 */
public class StandIn {

    public static String base;

    public static HttpServer start(Path accounts, Path bundle, Path uploads, File qaToolData) throws Exception {
        // Port 0 lets the system pick a free port, and the base URL is built from the port
        // actually bound.
        HttpServer server = StandInServer.start(0, accounts, bundle, uploads);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/offline/";

        Context app = RuntimeEnvironment.getApplication();
        PackageInfo qaTool = new PackageInfo();
        qaTool.packageName = "com.trc.qatool";
        qaTool.applicationInfo = new ApplicationInfo();
        qaTool.applicationInfo.packageName = "com.trc.qatool";
        qaTool.applicationInfo.dataDir = qaToolData.getPath();
        // The package must be known to the shadow package manager, or createPackageContext below
        // fails. Its data directory is the given folder, so the settings are written there.
        shadowOf(app.getPackageManager()).installPackage(qaTool);
        // commit writes the settings at once, so the constants built below already see them.
        app.createPackageContext("com.trc.qatool", 0).getSharedPreferences("trc.com.NMCD", Context.MODE_PRIVATE).edit()
            .putString("Authentication", base + "auth.aspx?s=NDP")
            .putString("Content Bundle", base + "data.aspx?s=ND&uid=")
            .putString("Natural MedWatch", base + "adverseevent.aspx").commit();

        // Network keeps its constants for the process: build them again, reading the settings as the app does.
        NetworkConstants constants = Publications.createNetworkConstantsForPublication();
        constants.performQAToolValueOverrides(app);
        // The field is private and static, so it is set through reflection with no instance.
        Field cached = Network.class.getDeclaredField("networkConstants");
        cached.setAccessible(true);
        cached.set(null, constants);
        return server;
    }
}
