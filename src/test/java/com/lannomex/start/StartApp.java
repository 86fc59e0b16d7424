package com.lannomex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannomex.LoginActivity;
import com.lannomex.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;

/**
 * The app's start (README: mvn -B test -Pstart), not a test: Robolectric hosts the app as Android
 * would. It starts the cloud stand-in (the simulated cameras start with the SDK stand-in when the
 * app initialises P2P), points the app at them, launches the launcher activity, follows the
 * screens it opens and prints what each shows; with -Dstart.user and -Dstart.password it signs
 * in on the login screen as a user would. Screenshots go to target/start/ when Robolectric's
 * native graphics can draw them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start(0);
        System.setProperty("lannomex.servers", server.baseUrl());
        System.setProperty("lannomex.wx.server", server.baseUrl());
        System.setProperty("lannomex.search.address", "127.0.0.1");
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            String user = System.getProperty("start.user", "");
            for (int screen = 0; intent != null && screen < 4; screen++) {
                Activity activity = launch(intent);
                if (!user.isEmpty() && activity instanceof LoginActivity) {
                    ((EditText) activity.findViewById(R.id.edit_email)).setText(user);
                    ((EditText) activity.findViewById(R.id.edit_pwd)).setText(System.getProperty("start.password", ""));
                    activity.findViewById(R.id.text_button_login).performClick();
                    System.out.println("(signing in as " + user + ")");
                    user = "";
                    waitForNextScreen(activity, 15000);
                    print(activity);
                }
                // the next screen of the app (system screens, such as the permission request, aside)
                do {
                    intent = shadowOf(activity).getNextStartedActivity();
                } while (intent != null && (intent.getComponent() == null
                        || !intent.getComponent().getPackageName().equals(app.getPackageName())));
            }
        } finally {
            server.stop();
        }
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        // As on Android, an activity that finishes in onCreate is not started nor resumed.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        Activity activity = controller.get();
        idle(1500);
        print(activity);
        return activity;
    }

    // Runs the main looper for a while, so that background answers reach the screen.
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void waitForNextScreen(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        int toasts = ShadowToast.shownToastCount();
        // until the next screen opens or a message shows
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowToast.shownToastCount() == toasts) {
            idle(100);
        }
    }

    private static void print(Activity activity) {
        System.out.println("==== " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        if (activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        printTexts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("  screenshot: " + png.getPath());
        } catch (Throwable t) {
            System.out.println("  no screenshot: " + t);
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (tv.getText().length() > 0 && tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                text = "(password)";
            }
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
