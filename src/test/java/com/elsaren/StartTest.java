package com.elsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.MainActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README "Start": mvn -B test -Dtest=StartTest): runs the program under Robolectric, its
 * host, as its users open it. It starts the stand-in backend and stores its config (the app's own
 * setting that points every server here), launches the manifest's launcher activity in the
 * manifest's Application, follows each activity that one starts until the app settles on its main
 * screen, then prints the activity reached with the texts on its screen and writes a screenshot
 * (Robolectric's native graphics) to target/start-phone.png or target/start-tablet.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** How long a screen must stay unchanged to count as settled. */
    private static final long SETTLE_MS = 1000;

    private TestBackend backend;
    private Application app;

    @Before
    public void setUp() throws IOException {
        backend = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void phone() throws IOException {
        Activity main = start("phone");
        assertEquals(LineActivity.class, main.getClass());
        assertTrue(TestBackend.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Live", "Football", "Hockey")));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws IOException {
        Activity main = start("tablet");
        assertEquals(TabletBaseActivity.class, main.getClass());
        assertTrue(TestBackend.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("Live", "Arsenal - Chelsea")));
    }

    /** Launches the app and follows it to the screen it settles on, which it prints and shoots. */
    private Activity start(String device) throws IOException {
        // the app's launcher entry (the manifest's other one, ApiSwitcherActivity, is the test API's)
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(next, 0)) entries.add(entry.activityInfo.name);
        assertTrue(entries.toString(), entries.contains(MainActivity.class.getName()));
        next.setClassName(app, MainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = null;
        while (next != null) {
            System.out.println("start: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            next = settle(activity);
        }
        List<String> texts = TestBackend.texts(activity.getWindow().getDecorView());
        System.out.println("start: settled on " + activity.getClass().getName());
        System.out.println("start: the screen shows " + texts);
        File shot = new File("target/start-" + device + ".png");
        screenshot(activity, shot);
        System.out.println("start: screenshot " + shot.getAbsolutePath());
        return activity;
    }

    /**
     * Runs the app until the activity starts another (returned) or settles: it stays, and its
     * screen shows list rows that stay unchanged for a while.
     */
    private Intent settle(Activity activity) {
        long end = System.currentTimeMillis() + 60000;
        List<String> last = null;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) return started;
            View screen = activity.getWindow().getDecorView();
            List<String> texts = TestBackend.texts(screen);
            if (!texts.equals(last)) {
                last = texts;
                since = System.currentTimeMillis();
            } else if (!activity.isFinishing() && showsRows(screen) && System.currentTimeMillis() - since > SETTLE_MS) {
                return null;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        throw new AssertionError(activity.getClass().getName() + " did not settle: " + last);
    }

    /** Whether a shown list under the view has rows. */
    private static boolean showsRows(View view) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsRows(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
