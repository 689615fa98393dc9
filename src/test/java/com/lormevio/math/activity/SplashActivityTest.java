/*
 * Starts SplashActivity against a local server and follows which activity it opens next, depending
 * on granted permissions and on whether a signed-in user already has a class chosen. Each test
 * gets its own server, and waitForNextActivity drives the main looper until an activity start is
 * recorded.
 */
package com.lormevio.math.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdanix.onlineconfig.manager.OnlineParamManager;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.env.Environment;
import com.lormevio.lib_core.model.User;
import com.lormevio.lib_core.model.AppConfig;
import com.lormevio.lib_core.model.ConfigState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = Server.start().useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startUpFetchesParamsAndServerClockThenAsksForLogin() throws Exception {
        // With the server clock a minute behind, the boot time the app records is expected within
        // 5 s of 60 000 ms.
        server.advanceClock(-60_000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = waitForNextActivity(10_000);

        assertEquals("com.lormevio.app_login.activity.CheckUserInfoActivity", next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 24 must come from the online parameters fetched at start-up.
        assertEquals("24", OnlineParamManager.getInstance().getParam(app, "Share_Interval"));
        ConfigState state = AppInitializer.getInstance().getComponent().environment()
                .currentConfigType().observe().blockingFirst();
        assertEquals(60_000, ((AppConfig) state).getBootTime(), 5_000);
    }

    @Test
    public void aUserWithoutAClassChoosesOneAndAUserWithAClassGoesToTheMainScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        Environment env = AppInitializer.getInstance().getComponent().environment();
        // An empty User with a token counts as signed in but has no class yet.
        env.currentUserType().login(new User(), "tok");

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("com.lormevio.app_login.activity.ClassSelectActivity",
                waitForNextActivity(10_000).getComponent().getClassName());

        // Once a teaching-material tree is stored, a second splash skips class selection.
        env.preferenceTypeDelegate().getTeachMaterialTree().setValue("{\"versionId\":1}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MathMainActivity.class.getName(), waitForNextActivity(10_000).getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsCloseTheSplash() {
        // Without granting permissions here, the permission request is denied.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        // utilcode's toast shows its text in its own view
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("请开启必要权限", text.getText().toString());
    }

    private Intent waitForNextActivity(long millis) throws InterruptedException {
        // The deadline is in wall-clock time because background work, such as network replies,
        // keeps running while the loop sleeps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling runs the main-thread tasks queued so far, such as callbacks from those
            // replies.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        // Throws an AssertionError instead of returning null, so a timeout fails the test with a
        // clear message.
        throw new AssertionError("the splash started no activity");
    }
}
