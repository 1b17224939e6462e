/*
 * Drives the app from its launcher screen to three MainActivity screens. It captures each screen
 * as an image plus a list of its visible texts, for inspection rather than for assertions.
 */
package cyberia.qm.recom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cyberia.dataapi.DataApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, as this host starts the app: the manifest's launcher activity in Robolectric, with the
 * data API replacement behind the JVM's proxy and external storage mounted. It waits until the data
 * is prepared, taps txtAccess, opens the MainActivity that starts, and for each screen prints the
 * texts it shows and writes target/screens/<name>.png. Not part of the test run:
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started first, so the data preparation triggered by setup already reaches the
        // replacement server.
        DataApiServer server = DataApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // Uses the manifest's launcher entry instead of a fixed class, so the run follows
            // whatever the app declares.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity prepare = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            show(prepare, "prepare");
            Intent next = null;
            // Up to 100 taps, 100 ms apart, about 10 s in all; a tap starts nothing until
            // preparation has finished.
            for (int i = 0; i < 100 && next == null; i++) {
                prepare.findViewById(R.id.txtAccess).performClick();
                next = shadowOf(prepare).getNextStartedActivity();
                if (next == null) Thread.sleep(100);
            }
            // The recorded MainActivity intent is built into its own activity here, because
            // Robolectric only records started intents and does not launch them.
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // Real-time waits let background loads post their results before each capture.
            Fixtures.settle(3000);
            show(main, "main-topics");
            main.findViewById(R.id.ico0).performClick();
            Fixtures.settle(1500);
            show(main, "main-perfect-day");
            main.findViewById(R.id.ico2).performClick();
            Fixtures.settle(3000);
            show(main, "main-coupons");
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480 by 800 frame; EXACTLY specs force the decor view to that size whatever its
        // content.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before draw, or the children keep zero bounds and nothing is
        // painted.
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first capture.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") -> " + out + "\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible view is skipped together with all its children, so the texts of hidden
        // pages are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and each kept text gets its own indented line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
