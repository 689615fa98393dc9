/*
 * The program's host: Robolectric stands in for the device. It creates the Application that the
 * manifest names, the stand-in server (stubs/server) answers for the app's backends, the launcher
 * activity is started and the start-up is let run; each activity the program starts is followed and
 * printed with the texts it shows, and the last screen is saved as target/start/last-screen.png.
 *
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dhost.phone=... -Dhost.password=... the host signs in as that user on the login screens
 * (e.g. 13800000001 / abc12345, a pupil with a class in stubs/server/data/accounts.json).
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** How long the host waits on one screen for the program to move on. */
    private static final long SCREEN_WAIT_MS = 15_000;

    @Test
    public void start() throws Exception {
        Server server = Server.start().useAsProxy();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The user allows what the app asks for.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity last = null;
            while (intent != null) {
                Activity activity = launch(intent);
                last = activity;
                print(activity);
                signIn(activity);
                intent = waitForNext(app, activity);
            }
            if (last != null) {
                File png = save(last);
                System.out.println("[host] last screen saved to " + png);
            }
        } finally {
            server.stop();
        }
    }

    /** Types the phone and the password of -Dhost.phone / -Dhost.password, as a user would. */
    private void signIn(Activity activity) {
        String phone = System.getProperty("host.phone"), password = System.getProperty("host.password");
        if (phone == null || password == null) return;
        String screen = simpleName(activity);
        if (screen.equals("CheckUserInfoActivity")) {
            ((TextView) activity.findViewById(com.lormevio.app_login.R.id.et_phone)).setText(phone);
        } else if (screen.equals("LoginActivity")) {
            ((TextView) activity.findViewById(com.lormevio.app_login.R.id.et_value)).setText(password);
        } else {
            return;
        }
        System.out.println("[host] signs in as " + phone + " on " + screen);
        activity.findViewById(com.lormevio.app_login.R.id.btn_sure).performClick();
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the activity starts another one, or until the wait ends. */
    private Intent waitForNext(Application app, Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SCREEN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            printToast();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("[host] " + simpleName(activity) + " started "
                        + next.getComponent().getShortClassName());
                return next;
            }
            Thread.sleep(50);
        }
        System.out.println("[host] " + simpleName(activity) + (activity.isFinishing()
                ? " finished without starting another screen" : " stays on screen"));
        return null;
    }

    private String lastToast;

    private void printToast() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[host] toast: " + toast.replace('\n', ' '));
            lastToast = toast;
        }
    }

    private void print(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("[host] screen " + simpleName(activity) + ": " + texts);
    }

    private void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private File save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, "last-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    private static String simpleName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
