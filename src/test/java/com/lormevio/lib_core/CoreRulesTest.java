/*
 * Checks, under Robolectric, the core rules that the app's network and storage layers share:
 * parameter signing, per-host request rewriting, the stored session and config, the loader's
 * result states, token-failure handling and the view and string caches. setUp starts a
 * MockWebServer and points the JVM's HTTP proxy properties at it, so every call that the app's
 * OkHttp clients make reaches that one server, whatever its host, and is answered from the queue
 * in order. Tests that wait for background work go through await, which keeps idling the main
 * looper until a condition holds or ten seconds pass. record and observe both build the same
 * exercise-time request on the fudao Retrofit, and each returns once that request reaches a final
 * state.
 */
package com.lormevio.lib_core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.lormevio.lib_core.api.ApiRepository;
import com.lormevio.lib_core.bean.BaseResponse;
import com.lormevio.lib_core.bean.CacheManager;
import com.lormevio.lib_core.di.AppModule;
import com.lormevio.lib_core.env.Environment;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.NullUser;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.resource.Resource;
import com.lormevio.lib_core.resource.ResultObserver;
import com.lormevio.lib_core.resource.Status;
import com.jakewharton.disklrucache.DiskLruCache;
import com.lormevio.lib_core.utils.CommonUtils;
import com.lormevio.lib_core.utils.SignUtils;
import com.lormevio.lib_core.viewcache.ViewCacheManager;
import com.lormevio.lib_core.viewcache.request.DefaultViewRequest;
import com.lormevio.lib_core.viewcache.request.ValidatableData;
import com.lormevio.lib_core.viewcache.request.ViewRequestDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that every screen's requests, session and caches rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** Answers every host of the app as a proxy, with the responses each test queues. */
    private final MockWebServer backend = new MockWebServer();
    private Application app;
    /**
     * The app-wide Environment from the singleton component; it supplies the current user and
     * config stores and the Retrofit instances that every test drives.
     */
    private Environment env;

    @Before
    public void setUp() throws Exception {
        // The server must be started before its host name and port can be read for the proxy
        // properties.
        backend.start();
        // Routing through a proxy, rather than changing base URLs, lets each request keep its real
        // host, so the recorded request line carries the full absolute URL, as the tiku test
        // matches.
        System.setProperty("http.proxyHost", backend.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        app = RuntimeEnvironment.getApplication();
        env = AppInitializer.getInstance().getComponent().environment();
    }

    @After
    public void tearDown() throws Exception {
        // The properties are cleared before shutdown so that no later test sends its calls to this
        // server's closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        backend.shutdown();
    }

    /**
     * Worked case: the input "b=2&a=1&userId=9" is merged with the common map, and the common
     * userId 5 replaces 9; the pairs are then sorted by name into a=1&appType=1&b=2&userId=5, and
     * the upper-case MD5 of that string plus "&key=k" is appended as sign. With null parameters
     * and an empty map, only the sign pair remains, with no leading ampersand.
     */
    @Test
    public void signSortsTheParametersLetsTheCommonOnesWinAndAppendsTheKeyedMd5() throws Exception {
        HashMap<String, String> common = new HashMap<>();
        common.put("userId", "5");
        common.put("appType", "1");
        String joined = "a=1&appType=1&b=2&userId=5";
        assertEquals(joined + "&sign=" + md5(joined + "&key=k"), SignUtils.sign("b=2&a=1&userId=9", common, "k"));
        assertEquals("sign=" + md5("&key=k"), SignUtils.sign(null, new HashMap<>(), "k"));
    }

    @Test
    public void tikuRequestsAreSignedWithTheTokenAndOtherRequestsKeepTheirForm() throws Exception {
        User user = new User("13800000001");
        // Logging in first gives the tiku client a token to send as a header.
        env.currentUserType().login(user, "tok");
        OkHttpClient tiku = (OkHttpClient) env.tikuRetrofit().callFactory();
        OkHttpClient fudao = (OkHttpClient) env.fudaoRetrofit().callFactory();
        // Three calls are made, so three responses are queued; the server answers them in order.
        for (int i = 0; i < 3; i++) backend.enqueue(new MockResponse().setBody("{}"));

        // On a tiku GET, the common parameters are merged into the query and sorted together with
        // b=2, and sign is placed last; userId stays empty for this user.
        tiku.newCall(new Request.Builder().url("http://tiku.service.example/q?b=2").build()).execute().close();
        tiku.newCall(new Request.Builder().url("http://tiku.service.example/f")
                .post(new FormBody.Builder().add("x", "1").build()).build()).execute().close();
        fudao.newCall(new Request.Builder().url("http://fudao.service.example/f")
                .post(new FormBody.Builder().add("x", "1").build()).build()).execute().close();

        RecordedRequest get = backend.takeRequest();
        assertTrue(get.getRequestLine(), get.getRequestLine().matches("GET http://tiku.service.example/q\\?appType=1&b=2&platform=1&serialNum=\\d+&userId=&sign=[0-9A-F]{32} .*"));
        assertEquals("tok", get.getHeader("token"));
        assertEquals("20001", get.getHeader("appCode"));
        // On a tiku POST, the form body gets the same treatment: x=1 is sorted among the common
        // parameters and sign follows them all.
        assertTrue(backend.takeRequest().getBody().readUtf8().matches("appType=1&platform=1&serialNum=\\d+&userId=&x=1&sign=[0-9A-F]{32}"));
        // The same form sent through the fudao client arrives unchanged, so only tiku requests are
        // rewritten.
        assertEquals("x=1", backend.takeRequest().getBody().readUtf8());
    }

    @Test
    public void sessionAndConfigAreReadBackByTheNextStart() {
        env.currentUserType().login(new User("13800000001"), "tok");
        AppConfig config = new AppConfig();
        config.setBootTime(1234);
        env.currentConfigType().update(config);

        // A second component built on the same Application stands in for the next start: anything
        // it reads must have come from storage, not from the first Environment's memory.
        Environment restarted = DaggerAppComponent.builder().appModule(new AppModule(app)).build().environment();
        assertEquals("tok", restarted.currentUserType().getToken());
        // The string given to the User constructor is read back as the nick name.
        assertEquals("13800000001", ((User) restarted.currentUserType().observe().blockingFirst()).getNickName());
        assertEquals(1234, ((AppConfig) restarted.currentConfigType().observe().blockingFirst()).getBootTime());

        // Logging out through the restarted Environment clears the in-memory user to a NullUser
        // instead of null, and it also clears the stored token, which a third component then reads
        // as null.
        restarted.currentUserType().logout();
        assertTrue(restarted.currentUserType().observe().blockingFirst() instanceof NullUser);
        assertTrue(DaggerAppComponent.builder().appModule(new AppModule(app)).build().environment()
                .currentUserType().getToken() == null);
    }

    @Test
    public void loaderReportsSuccessAndEveryFailureAsItsOwnState() throws Exception {
        // Queue order matters: one success body, then two 500 answers that a single record
        // consumes because the retry interceptor repeats the failed call, then a 204 for the third
        // record.
        backend.enqueue(new MockResponse().setBody("{\"state\":200,\"data\":1}"));
        // the retry interceptor asks once more after a failure
        backend.enqueue(new MockResponse().setResponseCode(500));
        backend.enqueue(new MockResponse().setResponseCode(500));
        backend.enqueue(new MockResponse().setResponseCode(204));
        assertEquals(Status.SUCCESS, record().getStatus());
        // This second record gets 500, is retried, and gets 500 again, so it ends as APIERROR with
        // the system-error text.
        Resource<?> error = record();
        assertEquals(Status.APIERROR, error.getStatus());
        assertEquals(CommonUtils.getString2(R.string.msg_system_error), error.getMessage());
        // The third record gets a 204 with no body, which also counts as APIERROR.
        assertEquals(Status.APIERROR, record().getStatus());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the fourth record reports NETERROR with the network-error text.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Resource<?> offline = record();
        assertEquals(Status.NETERROR, offline.getStatus());
        assertEquals(CommonUtils.getString2(R.string.msg_net_error), offline.getMessage());
    }

    @Test
    public void invalidTokenAsksToLogInAgainAndInvalidLoginGoesStraightToLogin() throws Exception {
        // A real Activity is passed to the ResultObserver so that it has a screen to show the
        // re-login dialog on.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        env.currentUserType().login(new User("13800000001"), "tok");
        backend.enqueue(new MockResponse().setBody("{\"state\":501}"));
        backend.enqueue(new MockResponse().setBody("{\"state\":502}"));

        // A state of 501 shows the re-login dialog and has already cleared the stored token by the
        // time the observer's onTimeout fires.
        observe(new ApiRepository(env.fudaoRetrofit()).recordExerciseTime(1, 60), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_relogin_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertNull(env.currentUserType().getToken());
        dialog.findViewById(R.id.tv_right_confirm).performClick();
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lormevio.app_login.activity.CheckUserInfoActivity", relogin.getComponent().getClassName());
        // The default of true makes this check fail when the extra is missing, not only when it
        // holds true.
        assertFalse(relogin.getBooleanExtra("IS_LOGIN_OUT", true));

        // A state of 502 starts the login screen directly, this time with IS_LOGIN_OUT set to
        // true.
        observe(new ApiRepository(env.fudaoRetrofit()).recordExerciseTime(1, 60), screen);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lormevio.app_login.activity.CheckUserInfoActivity", login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("IS_LOGIN_OUT", false));
    }

    @Test
    public void viewCacheShowsAValidDiskCopyAndOtherwiseTheNetworkCopy() throws Exception {
        View view = new View(app);
        view.setId(1);
        // When the disk tier is valid, the disk copy is attached and the network Flowable is never
        // subscribed, so askedNetwork stays false.
        Tiered valid = new Tiered(view, "k1", true);
        ViewCacheManager.getInstance().load(valid);
        await(() -> !valid.shown.isEmpty());
        assertEquals("disk", valid.shown.get(0));
        assertFalse(valid.askedNetwork);

        // When the disk tier is not valid, the first copy attached is the network one; the same
        // view is reused under another key.
        Tiered stale = new Tiered(view, "k2", false);
        ViewCacheManager.getInstance().load(stale);
        await(() -> !stale.shown.isEmpty());
        assertEquals("network", stale.shown.get(0));
    }

    @Test
    public void cacheManagerKeepsAStringInMemoryAndOnDisk() throws Exception {
        CacheManager.getInstance().putString(CacheManager.mainShareUrl, "{\"share\":1}");
        assertEquals("{\"share\":1}", CacheManager.getInstance().getString(CacheManager.mainShareUrl));
        // The cache keeps the folder of the first test that used it (the statics outlive a test).
        Field folder = CacheManager.class.getDeclaredField("diskCache");
        // The field is private and static, so access is opened and it is read with a null
        // receiver.
        folder.setAccessible(true);
        // DiskLruCache stores value index 0 of a key in a file named after the key plus ".0", so
        // the file proves the string reached disk.
        File disk = new File(((DiskLruCache) folder.get(null)).getDirectory(), CacheManager.mainShareUrl + ".0");
        assertTrue(disk.exists());
    }

    /** Runs the app's network-only loader for one request and returns its final state. */
    private Resource<?> record() throws Exception {
        LiveData<Resource<BaseResponse<Object>>> result = new ApiRepository(env.fudaoRetrofit()).recordExerciseTime(1, 60);
        List<Resource<?>> seen = new ArrayList<>();
        // observeForever records every Resource emitted, in order, without needing a lifecycle
        // owner.
        result.observeForever(seen::add);
        // Only the newest state counts; waiting stops at the first non-LOADING state, which is
        // then returned.
        await(() -> seen.get(seen.size() - 1).getStatus() != Status.LOADING);
        return seen.get(seen.size() - 1);
    }

    private void observe(LiveData<Resource<BaseResponse<Object>>> result, Activity screen) throws Exception {
        // A one-element array lets the anonymous observer set a flag that the lambda passed to
        // await can read.
        boolean[] done = {false};
        result.observeForever(new ResultObserver<BaseResponse<Object>>(screen) {
            @Override
            public void onSuccess(BaseResponse<Object> data) {
            }

            @Override
            public void onTimeout() {
                // Both the 501 and the 502 paths end in onTimeout, which is the signal this helper
                // waits for.
                done[0] = true;
            }
        });
        await(() -> done[0]);
    }

    /**
     * Each pass idles the main looper, so that posted LiveData updates and dialog work run, and
     * then sleeps 20 ms. After ten seconds an AssertionError is thrown. A final idle after the
     * condition holds runs any work posted in that last pass.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // BigInteger(1, …) reads the digest as a positive number, which drops leading zero bytes;
        // the %032X format pads the result back to 32 upper-case hex digits.
        return String.format("%032X", new BigInteger(1, digest));
    }

    /** A view bound from a disk tier (valid or not) and a network tier. */
    private static class Tiered extends ViewRequestDelegate<Text> {
        /**
         * Records the value of each attach, in order, so the first tier that reached the view is
         * at index 0.
         */
        final List<String> shown = new ArrayList<>();
        final boolean diskValid;
        boolean askedNetwork;

        Tiered(View view, String key, boolean diskValid) {
            super(new DefaultViewRequest<>(key, view));
            this.diskValid = diskValid;
        }

        @Override
        public Flowable<Text> getLocalSource() {
            return Flowable.just(new Text("disk"));
        }

        @Override
        public Flowable<Text> getNetworkSource() {
            // fromCallable defers the work until subscription, so askedNetwork shows whether the
            // network tier was actually requested.
            return Flowable.fromCallable(() -> {
                askedNetwork = true;
                return new Text("network");
            });
        }

        @Override
        public boolean hasValidCache() {
            // Once data has come from the network, the cache is no longer reported as valid.
            return diskValid && !isFromNet();
        }

        @Override
        public boolean isUseDiskCache() {
            return true;
        }

        @Override
        public boolean isViewAttachable() {
            return true;
        }

        @Override
        public void attachView(View view) {
            // getData() holds the copy that the cache manager delivered for this attach.
            shown.add(getData().value);
        }
    }

    private static class Text implements ValidatableData {
        final String value;

        Text(String value) {
            this.value = value;
        }

        @Override
        public boolean isNotNull() {
            // Data always reports itself as present, so either tier can be shown.
            return true;
        }
    }
}
