package cyberia.qm.recom;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyberia.recom.data.DbHelper;
import com.cyberia.recom.util.MD5;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared test setup: the bundled database in a fresh folder, and waiting for the app's background work. */
final class Fixtures {
    /**
     * Must be the folder FileUtil caches images in, or cachedImage points at the wrong files.
     */
    private static final File IMAGE_CACHE = new File("/mnt/sdcard/cyberia/recom/.img");

    /** Points DbHelper at dir and copies the bundled database there, as PrepareActivity does on a first start. */
    static void bundledDatabase(File dir) throws IOException {
        // A static path, set before the copy, so each test works on its own temporary folder.
        DbHelper.dbDir = dir.getPath();
        new DbHelper().copyFromAssets(RuntimeEnvironment.getApplication().getAssets());
    }

    /** Runs what background threads (AsyncTasks, image loaders, timers) post to the main looper, for millis of real time. */
    static void settle(long millis) throws InterruptedException {
        // Real sleeps in 50 ms steps, because background threads need wall time and idle runs only
        // what they have already posted. 3000 ms gives 60 rounds plus a final idle.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fast swipe from fromX to toX across the middle of view in 50 ms, then the glide it starts. */
    static void swipe(View view, float fromX, float toX) {
        swipe(view, fromX, toX, 50);
    }

    /** A swipe from fromX to toX across the middle of view in four even moves over millis, then the glide it starts. */
    static void swipe(View view, float fromX, float toX, long millis) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            // Move i comes at millis / 5 * i: with 50 ms at 10, 20, 30 and 40, and the up at 50.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 5 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, y, 0));
        glide(view);
    }

    /** Lets a scroll glide in view run out; it ends in computeScroll, which only drawing calls: once to finish, once to settle. */
    static void glide(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Drawn twice: the first draw ends the scroll, the second lets it settle.
        view.getRootView().draw(new Canvas());
        view.getRootView().draw(new Canvas());
    }

    /** Mounts external storage, as on a phone with an SD card, and makes sure FileUtil's image cache folder exists. */
    static void mountImageCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IMAGE_CACHE.mkdirs();
    }

    /** The file FileUtil caches the image of url in. */
    static File cachedImage(String url) {
        return new File(IMAGE_CACHE, MD5.getImgMd5FileName(url));
    }
}
