package com.lormevio.app_login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evdanix.video.download.DownloadManager;
import com.evdanix.video.download.DownloadService;
import com.evdanix.video.download.api.DownloadApiHelper;
import com.lormevio.lib_core.AppInitializer;
import com.lormevio.lib_core.env.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app's screens as a user would, against the stand-in server: opens the screen that the
 * app asks for, types, taps and waits for the server's answers on the main looper.
 */
public final class Screens {
    private static final long WAIT_MS = 10_000;

    public final Server server = Server.start().useAsProxy();
    public final Application app = RuntimeEnvironment.getApplication();
    private int toastsSeen = ShadowToast.shownToastCount();


    public static Environment environment() {
        return AppInitializer.getInstance().getComponent().environment();
    }

    /** Opens the screen of a route, as the app's callers do. */
    public Activity route(Postcard postcard) {
        postcard.navigation();
        return follow();
    }

    public Activity route(String path) {
        return route(ARouter.getInstance().build(path));
    }

    /** Opens the screen that the app asked for last. */
    public Activity follow() {
        return controller(next()).setup().get();
    }

    @SuppressWarnings("unchecked")
    public ActivityController<? extends Activity> controller(Intent intent) {
        try {
            return Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app asks for (waiting for the server's answer). */
    public Intent next() {
        return await(() -> shadowOf(app).getNextStartedActivity(), "no screen was opened");
    }

    public void opens(Class<? extends Activity> screen) {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    /** Logs in by password from the splash's route and opens the main screen it leads to. */
    public Activity mainScreen(String phone, String password) {
        Activity login = LoginJobsTest.phoneChecked(this, phone);
        type(login, R.id.et_value, password);
        tap(login, R.id.btn_sure);
        return follow();
    }

    /** Registers the phone by SMS code as a pupil with the first class offered; opens the main screen it leads to. */
    public Activity register(String phone, String password) {
        Activity code = LoginJobsTest.phoneChecked(this, phone);
        tap(code, R.id.tv_get_code);
        type(code, R.id.et_code, code(phone, 1));
        tap(code, R.id.btn_sure);
        Activity pwd = follow();
        type(pwd, R.id.et_pwd, password);
        tap(pwd, R.id.btn_sure);
        tap(follow(), R.id.btn_sure);
        LoginJobsTest.chooseClass(this, follow());
        return follow();
    }

    /** The text of the next toast. */
    public String toast() {
        await(() -> ShadowToast.shownToastCount() > toastsSeen ? true : null, "no toast was shown");
        toastsSeen = ShadowToast.shownToastCount();
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    /** The SMS code the server sent to the phone for this validate type. */
    public String code(String phone, int validateType) {
        return await(() -> server.sms().lastCode(phone, validateType), "no SMS code was sent");
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    public void tap(View view) {
        idle();
        view.performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T> T await(Supplier<T> value, String failure) {
        long end = System.currentTimeMillis() + WAIT_MS;
        for (T found = null; System.currentTimeMillis() < end; ) {
            idle();
            if ((found = value.get()) != null) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(failure);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** Stops the server; the video module's download engine, one per process, goes with the app. */
    public void stop() {
        server.stop();
        try {
            for (Class<?> type : new Class<?>[] {DownloadService.class, DownloadApiHelper.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == DownloadManager.class || field.getType() == DownloadApiHelper.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        DownloadManager.setGlobalListener(null);
    }
}
