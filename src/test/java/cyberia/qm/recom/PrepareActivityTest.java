/*
 * Drives PrepareActivity, which prepares the database on a thread held in its prepareThread field.
 * The tests join that thread before asserting. On first start the bundled database is copied into
 * DbHelper.dbDir and db_version is recorded as "1.0". The txtAccess tap opens MainActivity only
 * after the copy succeeds. A failed copy keeps the user on the screen. The intro pager advances on
 * a timer, and a page change restarts the wait. An older db_version triggers an update that
 * restores content rows while keeping want_to and received marks.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyberia.recom.data.CouponDao;
import com.cyberia.recom.data.DbHelper;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.util.PrefUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** First start and update through PrepareActivity. */
@RunWith(AppTestRunner.class)
public class PrepareActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a private field by reflection; passing a null object reads a static field.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static PrepareActivity prepared(PrepareActivity a) throws Exception {
        ((Thread) field(PrepareActivity.class, a, "prepareThread")).join(10000);
        return a;
    }

    /**
     * Opens the database file directly so rows can be changed before PrepareActivity runs.
     */
    private void exec(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                new File(tmp.getRoot(), DbHelper.dbName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    @Test
    public void firstStartCopiesDbAndEntersOnlyWhenDone() throws Exception {
        DbHelper.dbDir = tmp.getRoot().getPath();
        PrepareActivity a;
        // The screen is created and tapped while DbHelper's lock is held, and the tap inside this
        // block must neither start an activity nor finish the screen.
        synchronized (field(DbHelper.class, null, "lock")) {
            a = Robolectric.buildActivity(PrepareActivity.class).setup().get();
            a.findViewById(R.id.txtAccess).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
        prepared(a).findViewById(R.id.txtAccess).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The copied database file exists in the chosen folder after the thread ends.
        assertTrue(new File(tmp.getRoot(), DbHelper.dbName).exists());
        assertEquals("1.0", PrefUtil.getString("db_version", ""));
    }

    @Test
    public void failedCopyKeepsUserOutAndRecordsNoVersion() throws Exception {
        // dbDir points at a regular file, not a folder, so the copy into it fails.
        DbHelper.dbDir = tmp.newFile("full").getPath();
        PrepareActivity a = prepared(Robolectric.buildActivity(PrepareActivity.class).setup().get());
        a.findViewById(R.id.txtAccess).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed copy must leave db_version unset.
        assertEquals("", PrefUtil.getString("db_version", ""));
    }

    @Test
    public void sixIntroPagesAutoAdvanceAndSwipeRestartsWait() throws Exception {
        DbHelper.dbDir = tmp.getRoot().getPath();
        PrepareActivity a = prepared(Robolectric.buildActivity(PrepareActivity.class).setup().get());
        ViewPager pager = (ViewPager) a.findViewById(R.id.bgPager);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.pagePoints);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // The first automatic advance has happened within 8 seconds of start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pager.setCurrentItem(3);
        // After a manual move to page 3, 5 seconds is not enough for the next advance but 8
        // seconds is, so the wait starts again from the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(3, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(4, pager.getCurrentItem());
        for (int i = 0; i < 6; i++) {
            // Only the current page's dot shows point_01, and all others show point_02.
            assertEquals(i == 4 ? R.drawable.point_01 : R.drawable.point_02,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void updateRestoresContentAndKeepsWantToAndReceivedMarks() throws Exception {
        // The bundled database is set up, and then a want_to mark, a received mark, a changed name
        // and a deleted row are written into it.
        Fixtures.bundledDatabase(tmp.getRoot());
        exec("UPDATE spend SET want_to=1 WHERE id=3");
        exec("UPDATE coupon SET received=1 WHERE id=23");
        exec("UPDATE spend SET name='x' WHERE id=1");
        exec("DELETE FROM spend WHERE id=9");
        PrefUtil.init(RuntimeEnvironment.getApplication());
        // A stored version of "0.9", older than the bundled "1.0", makes PrepareActivity run the
        // update.
        PrefUtil.putString("db_version", "0.9");
        prepared(Robolectric.buildActivity(PrepareActivity.class).setup().get());
        SpendDao spends = new SpendDao();
        // The changed name and the deleted row come back from the bundled content.
        assertEquals("象园泰式小厨", spends.getSpendById(1).getName());
        assertEquals("河畔爵士小酒馆", spends.getSpendById(9).getName());
        // The want_to mark on spend 3 survives, and it is the only one set.
        assertEquals(1, spends.getFavSpends().size());
        assertEquals(3, spends.getFavSpends().get(0).getId());
        // The second coupon keeps its received mark (the test set it on id 23), while the first
        // stays unreceived.
        assertFalse(new CouponDao().getAllCoupons().get(0).isReceived());
        assertTrue(new CouponDao().getAllCoupons().get(1).isReceived());
        // The update records the new version once it is done.
        assertEquals("1.0", PrefUtil.getString("db_version", ""));
    }
}
