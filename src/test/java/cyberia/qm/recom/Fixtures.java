package cyberia.qm.recom;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyberia.recom.data.DbHelper;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/** Shared test setup: the bundled database in a fresh folder, and waiting for the app's background work. */
final class Fixtures {

    /** Points DbHelper at dir and copies the bundled database there, as PrepareActivity does on a first start. */
    static void bundledDatabase(File dir) throws IOException {
        DbHelper.dbDir = dir.getPath();
        new DbHelper().copyFromAssets(RuntimeEnvironment.getApplication().getAssets());
    }

    /** Runs what background threads (AsyncTasks, image loaders, timers) post to the main looper, for millis of real time. */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
