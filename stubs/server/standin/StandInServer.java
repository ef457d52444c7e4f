// Stand-in for the vendor's server, which cannot be had here: sign-in, content-bundle download and
// the adverse-event, quiz-results and crash-report uploads. One small HTTP server on 127.0.0.1 at the
// paths of the app's NetworkConstants URLs. It checks email and password against an accounts file,
// answers that account's own data, serves a zip of a bundle folder and keeps every upload as a file.
// Run: java stubs/server/standin/StandInServer.java PORT ACCOUNTS_FILE BUNDLE_FOLDER UPLOAD_FOLDER
// Accounts file, one account a line ("#" starts a comment), fields split by spaces:
//   email password memberUniqueID expiry(MM/dd/yyyy) nmberEnabled(0|1) [Element=value ...]
// Each Element=value (e.g. NABP=..., DOB=...) is added to that account's sign-in answer.
// The bundle's version is the newest modification time of the files in the bundle folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;
import java.util.zip.*;

public class StandInServer {
    interface Handler { void handle(HttpExchange x, byte[] body) throws Exception; }

    final Path accounts, bundle, uploads;
    int count;

    StandInServer(Path accounts, Path bundle, Path uploads) {
        this.accounts = accounts; this.bundle = bundle; this.uploads = uploads;
    }

    public static void main(String[] a) throws IOException {
        if (a.length != 4) {
            System.err.println("usage: StandInServer PORT ACCOUNTS_FILE BUNDLE_FOLDER UPLOAD_FOLDER");
            System.exit(2);
        }
        HttpServer h = start(Integer.parseInt(a[0]), Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
        System.out.println("Stand-in server at http://127.0.0.1:" + h.getAddress().getPort() + "/offline/");
    }

    /** Starts the server; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port, Path accounts, Path bundle, Path uploads) throws IOException {
        StandInServer s = new StandInServer(accounts, bundle, uploads);
        Files.createDirectories(uploads);
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.on(h, "auth", s::auth);
        s.on(h, "data", s::data);
        for (String kind : new String[] {"adverseevent", "quiz", "crash"})
            s.on(h, kind, (x, body) -> s.upload(x, body, kind));
        h.start();
        return h;
    }

    void on(HttpServer h, String name, Handler handler) {
        h.createContext("/offline/" + name + ".aspx", x -> {
            try {
                handler.handle(x, x.getRequestBody().readAllBytes());
            } catch (Exception e) {
                log(name + " failed: " + e);
                send(x, 500, "text/plain", e.toString());
            } finally {
                x.close();
            }
        });
    }

    /** The sign-in POST of Authentication.sendAuthenticationRequest: fields email, pwd, info. */
    void auth(HttpExchange x, byte[] body) throws IOException {
        Map<String, String> f = form(x, body);
        String[] a = account(0, f.get("email"));
        boolean ok = a != null && a[1].equals(f.get("pwd"));
        StringBuilder r = new StringBuilder();
        if (ok) {
            r.append(el("Status", "1")).append(el("MemberUniqueID", a[2])).append(el("MemberExpiration", a[3]))
             .append(el("DataVersionOnServer", version())).append(el("DataBundleSize", "" + zip().length))
             .append(el("MemberNMBEREnabled", a[4]));
            for (int i = 5; i < a.length; i++) {
                int eq = a[i].indexOf('=');
                r.append(el(a[i].substring(0, eq), a[i].substring(eq + 1)));
            }
        } else {
            r.append(el("Status", "0")).append(el("ErrorMessage", "The email address or password is incorrect."))
             .append(el("DataBundleSize", "0"));
        }
        log("sign-in " + f.get("email") + (ok ? " accepted" : " refused"));
        send(x, 200, "text/xml; charset=utf-8", xml("OfflineAppAuthResponse", r));
    }

    /** The bundle GET of ContentBundleDownloadRequest: ...&uid=X&appversion=Y. */
    void data(HttpExchange x, byte[] body) throws IOException {
        String uid = null;
        String query = x.getRequestURI().getRawQuery();
        for (String p : (query == null ? "" : query).split("&"))
            if (p.startsWith("uid=")) uid = URLDecoder.decode(p.substring(4), "UTF-8");
        boolean ok = "unauthenticated".equals(uid) || account(2, uid) != null;
        log("bundle for uid " + uid + (ok ? "" : ": unknown uid"));
        if (!ok) { send(x, 404, "text/plain", "unknown uid"); return; }
        byte[] zip = zip();
        x.getResponseHeaders().set("Content-Type", "application/zip");
        x.sendResponseHeaders(200, zip.length);
        x.getResponseBody().write(zip);
    }

    /** The adverse-event, quiz-results and crash-report POSTs: kept as a file, answered Status 1. */
    void upload(HttpExchange x, byte[] body, String kind) throws IOException {
        Path file = uploads.resolve(kind + "-" + System.currentTimeMillis() + "-" + (++count) + ".txt");
        Files.write(file, body);
        // Quiz results count only for a known member.
        String status = !kind.equals("quiz") || account(2, form(x, body).get("uid")) != null ? "1" : "0";
        log(kind + " upload kept in " + file + ", status " + status);
        send(x, 200, "text/xml; charset=utf-8", xml("Response", new StringBuilder(el("Status", status))));
    }

    /** The account line whose field number field equals value (ignoring case), or null. */
    String[] account(int field, String value) throws IOException {
        for (String line : Files.readAllLines(accounts, StandardCharsets.UTF_8)) {
            String[] a = line.trim().split("\\s+");
            if (a.length >= 5 && !a[0].startsWith("#") && a[field].equalsIgnoreCase(value)) return a;
        }
        return null;
    }

    /** The fields of a multipart/form-data body, as the app writes it (UTF-8). */
    static Map<String, String> form(HttpExchange x, byte[] body) {
        Map<String, String> m = new HashMap<>();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return m;
        String text = new String(body, StandardCharsets.UTF_8);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote("--" + type.substring(b + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(part);
            if (head < 0 || !n.find() || n.start() > head) continue;
            String v = part.substring(head + 4);
            m.put(n.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
        }
        return m;
    }

    String version() throws IOException {
        try (Stream<Path> s = Files.walk(bundle)) {
            long t = s.filter(Files::isRegularFile).mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
            return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(t));
        }
    }

    /** The bundle folder as a zip, its files at the zip's root. */
    byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> s = Files.walk(bundle)) {
            for (Path p : (Iterable<Path>) s.filter(Files::isRegularFile).sorted()::iterator) {
                ZipEntry e = new ZipEntry(bundle.relativize(p).toString().replace('\\', '/'));
                e.setTime(p.toFile().lastModified());
                z.putNextEntry(e);
                Files.copy(p, z);
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    static String el(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
    }

    static String xml(String root, StringBuilder children) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + ">" + children + "</" + root + ">";
    }

    static void send(HttpExchange x, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }
}
