package com.landatro.chaoyangmrb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README), not a test: runs the app as the launcher does. The stub server runs in-process; the
 * manifest's MAIN/LAUNCHER activity starts, and each screen it starts in turn, until the splash has run its
 * course and the screen reached has had its replies. Prints that screen and its visible text (and a dialog's) and
 * writes its screenshot to target/start.png. With -Dstart.signedIn=true the seeded account is signed in first
 * (a stored ticket), so the splash leads to the main shell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TestServer.start();
        if (Boolean.getBoolean("start.signedIn")) {
            TestServer.signIn();
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = open(intent);
        String launcher = intent.getComponent().getClassName();
        long end = System.currentTimeMillis() + 60000, settled = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            TestServer.waitFor(() -> false, 100);
            Intent next = shadowOf(screen.get()).getNextStartedActivity();
            if (next != null) {
                if (screen.get().isFinishing()) {
                    screen.pause().stop().destroy();
                }
                screen = open(next);
                settled = System.currentTimeMillis() + 3000;
            } else if (!screen.get().getClass().getName().equals(launcher) && System.currentTimeMillis() > settled) {
                break;
            }
        }

        Activity activity = screen.get();
        StringBuilder text = new StringBuilder();
        texts(activity.getWindow().getDecorView(), text);
        System.out.println("Screen reached: " + activity.getClass().getName() + "\n" + text);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            StringBuilder dialogText = new StringBuilder();
            texts(window, dialogText);
            System.out.println("Dialog:\n" + dialogText);
            // the dialog over the dimmed screen, in the middle
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts the user sees, one a line: texts of views on screen, an empty field's hint. */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence s = tv.getText().length() == 0 && view instanceof EditText ? tv.getHint() : tv.getText();
            if (s != null && s.toString().trim().length() > 0) {
                out.append("  ").append(s.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
