/*
 * Drives TopicFragment's hottest bar inside MainActivity against DataApiServer, with a fresh
 * database and the three icon files removed before each test. tapBar opens a new MainActivity,
 * waits for the fetch and the bar's update, taps the bar and returns the intent it started. The
 * tests cover the stored entries and icons, the red span in the shown title and flipping to the
 * next entry. They also cover a withdrawn entry, timers left behind by an early close, and the
 * offline path.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.data.HottestDao;

import cyberia.dataapi.DataApiServer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hottest bar on TopicFragment fetches, stores and flips hottest entries and opens the shown one. */
@RunWith(AppTestRunner.class)
public class HottestBarTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private DataApiServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = DataApiServer.start();
        Fixtures.mountImageCache();
        Fixtures.bundledDatabase(tmp.getRoot());
        // Deleted first so the exists checks prove the icons were downloaded during this test.
        for (String icon : new String[] {"face", "night", "sight"}) icon(icon).delete();
    }

    @After
    public void tearDown() {
        if (main != null) main.destroy();
        server.stop();
    }

    private File icon(String name) {
        return Fixtures.cachedImage("http://img.sample-host.example/" + name + ".png-96x96");
    }

    private long[] storedIds() {
        return new HottestDao().getAllHottest().stream().mapToLong(Hottest::getId).toArray();
    }

    private Intent tapBar() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Fixtures.settle(3000);
        // Virtual time runs delayed bar updates that real-time settling alone does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.get().findViewById(R.id.hottestBar).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void offeredEntriesAreStoredWithIconsShownInRedAndOpened() throws Exception {
        Intent detail = tapBar();
        assertArrayEquals(new long[] {11, 12, 13}, storedIds());
        assertTrue(icon("face").exists() && icon("night").exists() && icon("sight").exists());
        Spanned title = (Spanned) ((TextView) main.get().findViewById(R.id.item1)
                .findViewById(R.id.txtTitle)).getText();
        assertEquals("最in话题一起看清迈萌翻全球", title.toString());
        // The red span covers "一起看清迈", characters 5 to 10, so asking for spans over 6 to 7 finds
        // it.
        ForegroundColorSpan red = title.getSpans(6, 7, ForegroundColorSpan.class)[0];
        assertEquals(main.get().getResources().getColor(R.color.red), red.getForegroundColor());
        assertEquals("一起看清迈", title.subSequence(title.getSpanStart(red), title.getSpanEnd(red)).toString());
        // Entry 11, shown first, opens HottestActivity with itself as "entity".
        assertEquals(HottestActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(11, ((Hottest) detail.getSerializableExtra("entity")).getId());
        TextView shown = main.get().findViewById(R.id.item1).findViewById(R.id.txtTitle);
        // Up to 80 rounds of 100 ms real time and 1 s virtual time, waiting for the bar to flip.
        for (int i = 0; i < 80 && shown.getText().toString().equals(title.toString()); i++) {
            Fixtures.settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("清迈周日夜市逛吃攻略", shown.getText().toString());

        // Destroyed before tapBar builds a second MainActivity, because main is replaced.
        main.destroy();
        server.withdraw("hottest", 1, 11);
        Intent link = tapBar();
        // With 11 withdrawn, entry 12 is shown first, and its tap opens WebActivity with the
        // entry's url.
        assertArrayEquals(new long[] {12, 13}, storedIds());
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://www.guide-site.example/news/1.html", link.getStringExtra("url"));
    }

    @Test
    public void noFlipTimerOutlivesAScreenClosedDuringTheRefresh() throws Exception {
        Set<Thread> before = timers();
        // Created and destroyed while this thread holds the server's monitor. Settling afterwards
        // lets any refresh that started come to an end, and no new Timer- thread may remain.
        synchronized (server) {
            Robolectric.buildActivity(MainActivity.class).setup().destroy();
        }
        Fixtures.settle(3000);
        Set<Thread> started = timers();
        started.removeAll(before);
        assertEquals(Collections.emptySet(), started);
    }

    private static Set<Thread> timers() {
        // Timer- is the prefix java.util.Timer gives to threads it names itself.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void withoutNetworkNothingIsAskedAndTapOpensList() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // All networks are reported as disconnected before MainActivity starts.
        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Intent list = tapBar();
        // No hottest request was made, and the tap opens HottestListActivity.
        assertEquals(0, server.requests("/data.hottest"));
        assertEquals(HottestListActivity.class.getName(), list.getComponent().getClassName());
    }
}
