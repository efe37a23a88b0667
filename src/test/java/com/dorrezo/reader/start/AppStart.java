package com.dorrezo.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrezo.reader.TestSupport;
import com.kong.app.book.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import stubs.server.StubBookServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, on its host: the stub book server, then the launcher's
 * activity under Robolectric; the permission request is answered as a user who allows it and the
 * clock runs as on a device. Every screen reached is printed (activity, visible texts, dialogs) and
 * drawn to target/screens/. Then the four tabs of the main screen are tapped in turn.
 *
 * <p>Run: {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private final File screens = new File(System.getProperty("buildDir", "target"), "screens");
    private int shots;

    @After
    public void tearDown() throws Exception {
        TestSupport.closeAll();
    }

    @Test
    public void start() throws Exception {
        StubBookServer server = TestSupport.startServer();
        System.out.println("[start] stub book server at " + server.getBaseUrl());
        ActivityController<? extends Activity> screen = launch(TestSupport.launcherIntent());
        show(screen.get());
        String[] allowed = TestSupport.allowPermissions(screen.get());
        for (int i = 0; allowed != null && i < allowed.length; i++) {
            System.out.println("[start] permission allowed: " + allowed[i]);
        }
        ActivityController<? extends Activity> next;
        while ((next = runUntilNextActivity(screen, 10000)) != null) {
            screen = next;
            runFor(2000);
            show(screen.get());
        }
        Activity activity = screen.get();
        if (activity.findViewById(R.id.tabs_rg) != null) {
            for (int id : new int[]{R.id.tab_store, R.id.tab_category, R.id.tab_profile, R.id.tab_shelf}) {
                activity.findViewById(id).performClick();
                runFor(1000);
                show(activity);
            }
        }
    }

    /**
     * Creates, starts and resumes the activity the intent resolves to, as the system would; null
     * when it is not one of the app's.
     */
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("[start] started, outside the app: " + intent);
            return null;
        }
        System.out.println("[start] starting " + resolved.activityInfo.name);
        return TestSupport.open(Class.forName(resolved.activityInfo.name).asSubclass(Activity.class), intent);
    }

    /**
     * Lets the clock run at the pace of a device until the screen starts another activity. That
     * one is launched, the screen is paused before and stopped after, and destroyed if it finished.
     */
    private ActivityController<? extends Activity> runUntilNextActivity(
            ActivityController<? extends Activity> screen, long maxMillis) throws Exception {
        for (long waited = 0; waited < maxMillis; waited += 10) {
            Intent intent = shadowOf(screen.get()).getNextStartedActivity();
            if (intent != null) {
                screen.pause();
                ActivityController<? extends Activity> next = launch(intent);
                if (next == null) {
                    screen.resume();
                    return null;
                }
                screen.stop();
                if (screen.get().isFinishing()) {
                    screen.destroy();
                    System.out.println("[start] " + screen.get().getClass().getSimpleName() + " finished");
                }
                return next;
            }
            tick(10);
        }
        return null;
    }

    private void runFor(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            tick(10);
        }
    }

    private static void tick(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Prints what the screen and its open dialogs show and writes a picture of each. */
    private void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("[screen] " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        draw(activity.getWindow().getDecorView(), name);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("[dialog] over " + name);
                printTexts(dialog.getWindow().getDecorView(), "  ");
                draw(dialog.getWindow().getDecorView(), name + "-dialog");
            }
        }
    }

    /**
     * Prints the texts of the views that are on the screen (a pager's other pages are not); a web
     * view, which the host does not lay out, by the URL it loaded when its parent is on the screen.
     */
    private static void printTexts(View view, String indent) {
        View placed = view instanceof WebView ? (View) view.getParent() : view;
        if (!placed.isShown() || !placed.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof WebView) {
            System.out.println(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private void draw(View view, String name) throws IOException {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shots, name));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("  [picture] " + file.getPath());
    }
}
