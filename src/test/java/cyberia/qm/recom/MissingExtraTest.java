/*
 * Creates each screen with no extras and checks that it shows its own error toast and finishes.
 * All but SpendDetailActivity and PerfectDayDetailActivity use the same "空数据" text, and those two
 * use their own messages.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A screen opened without its extra shows a toast and closes. */
@RunWith(AppTestRunner.class)
public class MissingExtraTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private static void closesWithToast(Class<? extends Activity> screen, String toast) {
        // Clearing the toasts first makes the latest toast belong to this screen. The simple name
        // is passed as the assertion message to tell which screen failed.
        ShadowToast.reset();
        // Only create() is run, since the check happens while the screen is being created.
        Activity activity = Robolectric.buildActivity(screen).create().get();
        assertEquals(screen.getSimpleName(), toast, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getSimpleName(), activity.isFinishing());
    }

    @Test
    public void screensWithoutTheirExtraToastAndClose() {
        closesWithToast(SpendListActivity.class, "空数据");
        closesWithToast(LocalTopicActivity.class, "空数据");
        closesWithToast(SpendDetailActivity.class, "活动实体传参错误");
        closesWithToast(HottestActivity.class, "空数据");
        closesWithToast(CouponDetailActivity.class, "空数据");
        closesWithToast(PerfectDayDetailActivity.class, "没有数据");
    }
}
