/*
 * Opens the grid of a spend's pictures, the pager it leads to, and the single-picture screen under
 * Robolectric. Tapping a grid cell must start PicMultiActivity with the spend and the zero-based
 * index. The pager's label shows the index plus one over the total, and the caption follows the
 * page. Swipes are run on a pager laid out at a fixed 320x480, since drags need a real width. Each
 * screen opened without its extra must show a toast and finish.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.widget.ScaleImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picture grid, the picture pager with its captions, and the single picture. */
@RunWith(AppTestRunner.class)
public class PicturesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void bundledDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private Intent pagerAtThirdPicture() {
        // Spend 1 has six pictures, and the grid is opened for it.
        Intent intent = new Intent(app, SpendImgsActivity.class).putExtra("entity", new SpendDao().getSpendById(1));
        Activity grid = Robolectric.buildActivity(SpendImgsActivity.class, intent).setup().get();
        GridView gridView = (GridView) grid.findViewById(R.id.gridView);
        assertEquals(6, gridView.getAdapter().getCount());
        // Position 2 is the third picture, which is where the pager must open.
        gridView.performItemClick(null, 2, 0);
        return shadowOf(grid).getNextStartedActivity();
    }

    /** Lays the pager screen out at 320x480 and returns its image group. */
    private static View laidOutPager(Activity a) {
        View root = a.getWindow().getDecorView();
        // An exact 320x480 size gives the pager a width to measure drag distances against.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        return a.findViewById(R.id.imgGroup);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void gridTapOpensPagerAtThatPictureWithCaption() {
        Intent pager = pagerAtThirdPicture();
        assertEquals(PicMultiActivity.class.getName(), pager.getComponent().getClassName());
        // The index is zero-based, so 2 shows as "3 / 6".
        assertEquals(2, pager.getIntExtra("pic_idx", -1));
        assertEquals(1, ((Spend) pager.getSerializableExtra("spend")).getId());
        Activity a = Robolectric.buildActivity(PicMultiActivity.class, pager).setup().get();
        assertEquals("3 / 6", text(a, R.id.txtTitle));
        assertEquals("香辣青木瓜沙拉", text(a, R.id.txtText));
    }

    @Test
    public void swipingPagesChangesLabelAndCaption() {
        Activity a = Robolectric.buildActivity(PicMultiActivity.class, pagerAtThirdPicture()).setup().get();
        View group = laidOutPager(a);
        // A leftward drag from 200 to 80 advances one page, and two rightward drags then go back
        // two pages to "2 / 6".
        Fixtures.swipe(group, 200, 80);
        assertEquals("4 / 6", text(a, R.id.txtTitle));
        assertEquals("傍晚的庭院座位", text(a, R.id.txtText));
        Fixtures.swipe(group, 80, 200);
        Fixtures.swipe(group, 80, 200);
        assertEquals("2 / 6", text(a, R.id.txtTitle));
        assertEquals("招牌冬阴功汤", text(a, R.id.txtText));
    }

    @Test
    public void secondOfTwoPicturesIsReachedByFlingAndBySlowDrag() {
        // Here the spend goes straight to the pager with no pic_idx, and the pager starts on the
        // first picture.
        Intent intent = new Intent(app, PicMultiActivity.class).putExtra("spend", new SpendDao().getSpendById(2));
        Activity a = Robolectric.buildActivity(PicMultiActivity.class, intent).setup().get();
        View group = laidOutPager(a);
        assertEquals("1 / 2", text(a, R.id.txtTitle));
        Fixtures.swipe(group, 200, 80);
        assertEquals("2 / 2", text(a, R.id.txtTitle));
        assertEquals("椰子蛋糕", text(a, R.id.txtText));
        Fixtures.swipe(group, 80, 200);
        assertEquals("1 / 2", text(a, R.id.txtTitle));
        // The same pages are reached by a longer 200-pixel drag with the duration argument 2000,
        // the slow drag named in the test.
        Fixtures.swipe(group, 260, 60, 2000);
        assertEquals("2 / 2", text(a, R.id.txtTitle));
        Fixtures.swipe(group, 60, 260, 2000);
        assertEquals("1 / 2", text(a, R.id.txtTitle));
    }

    @Test
    public void singlePictureShowsScaleImageView() {
        Intent intent = new Intent(app, PicSingleActivity.class).putExtra("url", "http://img.sample-host.example/food.png-1200x0");
        Activity a = Robolectric.buildActivity(PicSingleActivity.class, intent).setup().get();
        assertTrue(a.findViewById(R.id.imgView) instanceof ScaleImageView);
        assertFalse(a.isFinishing());
    }

    @Test
    public void missingExtrasToastAndClose() {
        Activity imgs = Robolectric.buildActivity(SpendImgsActivity.class, new Intent(app, SpendImgsActivity.class)).setup().get();
        assertEquals("活动实体传参错误", ShadowToast.getTextOfLatestToast());
        assertTrue(imgs.isFinishing());
        // The toasts are cleared between the first two screens because both show the same text.
        // The third screen's text differs, so no reset is needed before it.
        ShadowToast.reset();
        Activity multi = Robolectric.buildActivity(PicMultiActivity.class, new Intent(app, PicMultiActivity.class)).setup().get();
        assertEquals("活动实体传参错误", ShadowToast.getTextOfLatestToast());
        assertTrue(multi.isFinishing());
        Activity single = Robolectric.buildActivity(PicSingleActivity.class, new Intent(app, PicSingleActivity.class)).setup().get();
        assertEquals("图片url为空", ShadowToast.getTextOfLatestToast());
        assertTrue(single.isFinishing());
    }
}
