/*
 * Drives three features through Robolectric screens and plain OkHttp requests: the partner web
 * login, whose bridge call leads into the app's own phone check, password, class choice and main
 * screen; the crash screen's linking of the file-and-line parts of a stack trace; and the log
 * upload, whose zip is fetched back from the log store and opened with zip4j. One Screens helper
 * holds the app, the server and the navigation between screens, and stop() releases it after each
 * test. Every fetch opens a new OkHttpClient and reads the body inside try-with-resources, so each
 * response is closed.
 */
package com.lormevio.math;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lormevio.app_login.Screens;
import com.lormevio.app_login.activity.ClassSelectActivity;
import com.lormevio.app_login.viewmodel.GuideDataViewModel;
import com.lormevio.lib_core.utils.LogUploader;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.com.ixdetix.duiaauthlogin.CryptoUtils;
import cc.com.ixdetix.duiaauthlogin.JsBridge;
import cc.com.ixdetix.duiaauthlogin.WebLoginActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The partner web login, the crash report screen and the log upload, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PartnerCrashLogTest {
    /**
     * Credentials typed into the partner login form; later steps ask the server for the code sent
     * to this same phone and read back its account.
     */
    private static final String PARTNER_PHONE = "13900000027", PARTNER_PASSWORD = "part2024";
    /**
     * JUnit builds a new instance for each test method, so each test gets its own helper, app and
     * server.
     */
    private final Screens s = new Screens();

    @After
    public void stop() {
        // The helper is stopped after every test, pass or fail, so its screens and server do not
        // carry into the next test.
        s.stop();
    }

    /**
     * The screen loads the served login page; Robolectric runs no JavaScript, so the test submits
     * the page's form and calls the bridge as the answer page's script would.
     */
    @Test
    public void partnerWebLoginReachesTheReceiverAndTheMainScreen() throws IOException {
        // setup() takes the activity to its resumed state before its views are read.
        Activity web = s.controller(new Intent(s.app, WebLoginActivity.class)).setup().get();
        // The WebView is taken as the first child of the content container, so this lookup depends
        // on nothing being added before it.
        WebView page = (WebView) ((ViewGroup) web.findViewById(cc.com.ixdetix.R.id.rl_content)).getChildAt(0);
        // The shadow records the last URL the screen loaded; Robolectric renders nothing, so the
        // test fetches the same URL itself to see that the server answers with a form.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(fetch(url, null).contains("<form"));

        // The encrypted request travels in the secret query parameter; the pattern stops at the
        // next ampersand, so only its value is captured, and find() must run before group(1) can
        // be read.
        Matcher secret = Pattern.compile("secret=([^&]+)").matcher(url);
        secret.find();
        // The submit address comes from the login one: the path segment is swapped and the whole
        // query string dropped, because the form fields carry the secret and credentials instead.
        // For example, a URL ending in authLogin/login?secret=X becomes one ending in
        // authLogin/submit.
        String answer = fetch(url.replace("authLogin/login", "authLogin/submit").replaceFirst("\\?.*", ""),
                new FormBody.Builder().add("appKey", "YOUR_APP_KEY").add("secret", secret.group(1))
                        .add("phone", PARTNER_PHONE).add("password", PARTNER_PASSWORD).build());
        // The answer page is expected to hold a call like supportJs.getUserInfo("..."); group 1
        // captures the method name and group 2 its single argument as a JSON string literal.
        Matcher call = Pattern.compile("supportJs\\.(\\w+)\\((.*)\\);").matcher(answer);
        assertTrue(answer, call.find());
        assertEquals("getUserInfo", call.group(1));
        ((JsBridge) shadowOf(page).getJavascriptInterface("supportJs")).getUserInfo(new Gson().fromJson(call.group(2), String.class));
        // Before this, Gson unquotes the captured literal into the plain string the script would
        // pass, and the object registered as supportJs is called directly. The success toast and
        // the finishing screen show that the bridge accepted the answer.
        assertEquals(s.app.getString(R.string.auth_login_success), s.toast());
        assertTrue(web.isFinishing());

        Activity check = s.follow(); // the app's partner-account check, with the partner's phone
        // The code typed next is the one the server issued for the partner phone, so the get-code
        // tap must come first.
        s.tap(check, R.id.tv_get_code);
        s.type(check, R.id.et_code, s.code(PARTNER_PHONE, 6));
        s.tap(check, R.id.btn_sure);
        Activity password = s.follow();
        s.type(password, R.id.et_pwd, "abc123");
        s.tap(password, R.id.btn_sure);
        Activity classes = s.follow();
        // The class screen's view model is read so the test can wait for a grade to be set before
        // it confirms.
        GuideDataViewModel guide = ViewModelProviders.of((ClassSelectActivity) classes).get(GuideDataViewModel.class);
        s.await(() -> guide.grade, "no grade chosen");
        s.tap(classes, R.id.btn_sure);
        s.tap(classes, R.id.btn_sure);
        Activity main = s.follow();
        // Of every dialog shown so far, the auth result dialog is taken as the first one that has
        // a right-confirm button; get() fails the test if no dialog has one.
        Dialog auth = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_right_confirm) != null).findFirst().get();
        assertEquals(main.getString(R.string.auth_login_success), ((TextView) auth.findViewById(R.id.tv_title)).getText().toString());
        // The username is read from the server's account, not from the app, so this shows the
        // partner's name was stored on the server.
        assertEquals("伙伴小华", s.server.accounts().find(PARTNER_PHONE).username);
    }

    /** The page reads the screen's request only when it was encrypted with the app's own key. */
    @Test
    public void theLoginRequestDecryptsOnlyWithTheAppsKey() throws IOException {
        // buildLoginUrl is called on an activity made with new and never set up.
        String url = new WebLoginActivity().buildLoginUrl();
        assertTrue(fetch(url, null).contains("<form"));
        // Encryption uses a fresh IV per call, so two URLs built in a row differ even for the same
        // request.
        assertNotEquals(url, new WebLoginActivity().buildLoginUrl()); // a fresh IV each time
        // A request of the shape the page accepts, encrypted below with a key other than the
        // app's.
        String request = "{\"secretKey\":\"YOUR_SECRET_KEY\",\"type\":\"function\",\"name\":\"getUserInfo\"}";
        // Everything from secret= to the end of the URL is replaced, so any parameters after it
        // are dropped as well.
        String otherKey = url.replaceFirst("secret=.*", "secret=" + CryptoUtils.encrypt(request, "OTHER_KEY"));
        // Instead of the form, the server answers with its parameter-error text.
        assertTrue(fetch(otherKey, null).contains("授权参数错误"));
    }

    @Test
    public void crashScreenLinksEachFileAndLine() {
        // Two frames carry a file and line number; the Native Method frame carries neither. So two
        // links are expected, in trace order.
        String trace = "java.lang.IllegalStateException: boom\n\tat com.a.B.c(B.java:42)\n"
                + "\tat java.lang.Thread.run(Native Method)\n\tat com.a.D.e(D.kt:7)";
        Activity crash = s.controller(new Intent(s.app, com.evdanix.reportcrash.MainActivity.class).putExtra("crash", trace)).setup().get();
        TextView text = crash.findViewById(com.evdanix.reportcrash.R.id.textView);
        // The text is shown unchanged and the links are spans over it, so the span offsets index
        // straight into the trace string.
        assertEquals(trace, text.getText().toString());
        Spanned spanned = (Spanned) text.getText();
        List<String> linked = new ArrayList<>();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            linked.add(trace.substring(spanned.getSpanStart(link), spanned.getSpanEnd(link)));
        }
        assertEquals(Arrays.asList("B.java:42", "D.kt:7"), linked);
    }

    @Test
    public void crashLinesAreTheBracketedPartsWithAColon() {
        // parseCrashLines is called on an activity made with new and never set up.
        com.evdanix.reportcrash.MainActivity screen = new com.evdanix.reportcrash.MainActivity();
        // Both null and empty input give an empty list, not an exception.
        assertTrue(screen.parseCrashLines(null).isEmpty());
        assertTrue(screen.parseCrashLines("").isEmpty());
        assertEquals(Arrays.asList("A.java:1", "http://x:8"),
                texts(screen.parseCrashLines("at a(A.java:1) at b(Unknown Source) (http://x:8) ()")));
        // An opening bracket with no closing one yields nothing for that part.
        assertEquals(Arrays.asList("A.java:1"), texts(screen.parseCrashLines("at a(A.java:1) bad (x")));
    }

    /** A guest's upload: the zip of the listed database, the files folder, the error log and the xlog folder. */
    @Test
    public void uploadedLogsArriveAsAnEncryptedZip() throws IOException {
        // The device id becomes part of the uploaded file name, so the phone-state permission and
        // a fixed id are set before the upload starts.
        shadowOf(s.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) s.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The videodata database and the three files each give one known entry in a different
        // folder of the zip.
        SQLiteDatabase.openOrCreateDatabase(s.app.getDatabasePath("videodata"), null).close();
        write(new File(com.evdanix.logupload.LogUploader.getInstance().logDir, "errlog.txt"));
        write(new File(Environment.getExternalStorageDirectory(), "duia/marslog/app.xlog"));
        write(new File(s.app.getFilesDir(), "x.log"));

        // The upload runs in the background. The store's list is polled until its data array has
        // an entry; returning null keeps await polling.
        LogUploader.uploadLogs();
        JsonObject list = s.await(() -> {
            JsonObject reply = new Gson().fromJson(fetchQuietly("http://logstore.service.example/file/list"), JsonObject.class);
            return reply.getAsJsonArray("data").size() > 0 ? reply : null;
        }, "no upload arrived");
        String name = list.getAsJsonArray("data").get(0).getAsString();
        File copy = new File(com.evdanix.logupload.LogUploader.getInstance().logDir, "videodata");
        // The uploader copies the database into its log dir to zip it. Returning null while the
        // copy exists keeps polling until it has been removed.
        s.await(() -> copy.exists() ? null : true, "the database's copy stays in shared storage");
        // The stored name is the package, /log/, any text, an underscore and the device id, then
        // .zip; for example <package>/log/a_860000000000001.zip.
        assertTrue(name, name.matches(s.app.getPackageName() + "/log/.+_860000000000001\\.zip"));

        // The download is written to a temporary file because zip4j's ZipFile reads its headers
        // from a file.
        File zip = File.createTempFile("upload", ".zip");
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url("http://logstore.service.example/file/get?name=" + name).build()).execute()) {
            Files.write(zip.toPath(), r.body().bytes());
        }
        TreeSet<String> entries = new TreeSet<>();
        // The zip is opened with the password the uploader applies, and every entry that is not a
        // directory must be encrypted.
        for (FileHeader header : new ZipFile(zip, ".*native.*".toCharArray()).getFileHeaders()) {
            assertTrue(header.getFileName(), header.isDirectory() || header.isEncrypted());
            entries.add(header.getFileName());
        }
        // containsAll is used rather than equality, because the files folder may hold more than
        // x.log.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("errlog.txt", "databases/videodata", "files/x.log", "marslog/app.xlog")));
    }

    /** Listed databases only, and paths that do not exist are left out; no password, no encryption. */
    @Test
    public void theZipHoldsOnlyListedDatabasesAndPathsThatExist() throws IOException {
        // Two databases exist but only kept is listed; the empty name and missing are listed but
        // have no file behind them.
        SQLiteDatabase.openOrCreateDatabase(s.app.getDatabasePath("kept"), null).close();
        SQLiteDatabase.openOrCreateDatabase(s.app.getDatabasePath("other"), null).close();
        com.evdanix.logupload.LogUploader uploader = com.evdanix.logupload.LogUploader.getInstance();
        new File(uploader.logDir).mkdirs();
        // With null and an empty string in the other two positions, none of the entries in the
        // resulting zip is encrypted, as the header check below asserts.
        String path = uploader.buildZip(s.app, null, new ArrayList<>(Arrays.asList("kept", "", "missing")),
                new ArrayList<>(Arrays.asList("/no/such/path")), "");
        TreeSet<String> entries = new TreeSet<>();
        for (FileHeader header : new ZipFile(path).getFileHeaders()) {
            assertTrue(!header.isEncrypted());
            // Every entry under files/ collapses to one name, because the files dir may also hold
            // what the runtime put there; the nonexistent extra path adds no entry at all.
            entries.add(header.getFileName().replaceFirst("^files/.*", "files/"));
        }
        assertEquals(new TreeSet<>(Arrays.asList("databases/kept", "files/")), entries);
    }

    /**
     * Maps each parsed link to its text, so the lists compare by content.
     */
    private static List<String> texts(List<com.textlink.span.core.TextLink> links) {
        List<String> texts = new ArrayList<>();
        links.forEach(l -> texts.add(l.getText()));
        return texts;
    }

    /**
     * Parent folders are created first, so any of the nested log paths can be written.
     */
    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "log line\n".getBytes());
    }

    /**
     * A null form means GET and any form means POST. OkHttp does not throw on a non-2xx status, so
     * an error page's body is returned like any other.
     */
    private static String fetch(String url, FormBody form) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        try (Response r = new OkHttpClient().newCall(form == null ? request.build() : request.post(form).build()).execute()) {
            return r.body().string();
        }
    }

    /**
     * Rethrows IOException as AssertionError so this fetch can run inside the await lambda, which
     * does not declare checked exceptions.
     */
    private static String fetchQuietly(String url) {
        try {
            return fetch(url, null);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
