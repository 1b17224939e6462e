/*
 * Covers the perfect day tab of MainActivity and PerfectDayDetailActivity on the bundled database.
 * The gallery's children are checked for their texts and for night-line visibility. The icoFirst
 * jump and the page label are checked next, then swipes that move one day and snap back to the
 * same scroll offset. The detail screen must show a header, five sections in day order with their
 * icons, and spend rows whose mask opens SpendDetailActivity only when a spend is linked.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.recom.data.PerfectDay;
import com.cyberia.recom.data.PerfectDayDao;
import com.cyberia.recom.data.Spend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Perfect day: the gallery on tab 0, its swipes, and PerfectDayDetailActivity. */
@RunWith(AppTestRunner.class)
public class PerfectDayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private static TextView txt(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    @Test
    public void galleryShowsDaysSnapsToFirstAndOpensDetail() {
        // The controller is kept so the activity can be destroyed at the end of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ico0).performClick();
        ViewGroup gallery = main.findViewById(R.id.gallery);
        assertEquals(3, gallery.getChildCount());
        View day = gallery.getChildAt(1);
        assertEquals("学做泰国菜的一天", txt(day, R.id.txtTitle).getText().toString());
        assertEquals("上午：烹饪课逛菜市场", txt(day, R.id.txtMorning).getText().toString());
        // A day with no night entry hides txtNight rather than leaving it empty.
        assertEquals(View.GONE, day.findViewById(R.id.txtNight).getVisibility());
        assertEquals("夜晚：河畔爵士小酒馆", txt(gallery.getChildAt(2), R.id.txtNight).getText().toString());
        assertEquals(View.VISIBLE, gallery.getChildAt(2).findViewById(R.id.txtNight).getVisibility());

        // After icoFirst, the page label appears as "1 / 2" and icoFirst itself is hidden.
        main.findViewById(R.id.icoFirst).performClick();
        TextView page = main.findViewById(R.id.txtPage);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("1 / 2", page.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.icoFirst).getVisibility());

        gallery.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PerfectDayDetailActivity.class.getName(), next.getComponent().getClassName());
        // The gallery's third child maps to the day with id 1.
        assertEquals(1, ((PerfectDay) next.getSerializableExtra("entity")).getId());
        controller.destroy();
    }

    @Test
    public void longFastSwipeMovesOneDay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.ico0).performClick();
        // Idling lets the tab switch finish before icoFirst is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.icoFirst).performClick();
        View gallery = main.findViewById(R.id.gallery);
        Fixtures.glide(gallery);
        TextView page = main.findViewById(R.id.txtPage);
        int first = gallery.getScrollX();
        // A leftward drag from x 280 to 40 moves to the next day, and the reverse drag moves back.
        Fixtures.swipe(gallery, 280, 40);
        assertEquals("2 / 2", page.getText().toString());
        Fixtures.swipe(gallery, 40, 280);
        assertEquals("1 / 2", page.getText().toString());
        // Returning must land on the same scroll offset the first day had.
        assertEquals(first, gallery.getScrollX());
        controller.destroy();
    }

    @Test
    public void detailShowsHeaderAndSectionsInDayOrderWithLinkedSpends() {
        // Index 1 is the second day the DAO returns.
        Intent intent = new Intent().putExtra("entity", new PerfectDayDao().getPerfectDays().get(1));
        PerfectDayDetailActivity detail = Robolectric.buildActivity(PerfectDayDetailActivity.class, intent).setup().get();
        ViewGroup container = detail.findViewById(R.id.detailContainer);
        View head = container.getChildAt(0);
        assertEquals("古城慢行的一天", txt(head, R.id.txtTitle).getText().toString());
        assertEquals("在古城的城墙里走一整天：寺庙、咖啡、按摩和一顿家常泰国菜。", txt(head, R.id.txtContent).getText().toString());
        assertEquals("地点：清迈古城", txt(head, R.id.txtAddr).getText().toString());
        assertEquals("时间：全年，11月至次年2月最佳", txt(head, R.id.txtTime).getText().toString());

        int[] icons = {R.drawable.ico_moring, R.drawable.ico_noon, R.drawable.ico_afternoon,
                R.drawable.ico_night, R.drawable.ico_happy};
        // The container holds the header, the five sections, and one further child.
        assertEquals(icons.length + 2, container.getChildCount());
        for (int i = 0; i < icons.length; i++) {
            View section = container.getChildAt(i + 1);
            ImageView ico = section.findViewById(R.id.ico);
            assertEquals(icons[i], shadowOf(ico.getDrawable()).getCreatedFromResId());
            // Each section's text starts with the character for its time of day, in the order
            // morning, noon, afternoon, night, happy.
            assertEquals("清中下晚夜".charAt(i), txt(section, R.id.txt).getText().charAt(0));
        }
        ViewGroup morning = container.getChildAt(1).findViewById(R.id.srContainer);
        assertEquals(3, morning.getChildCount());
        // A row with no linked spend has no click listener on its mask and hides txtSpend.
        assertFalse(morning.getChildAt(0).findViewById(R.id.mask).hasOnClickListeners());
        assertEquals(View.GONE, morning.getChildAt(0).findViewById(R.id.txtSpend).getVisibility());
        assertEquals("契迪龙寺", txt(morning.getChildAt(2), R.id.txtSpend).getText().toString());
        morning.getChildAt(2).findViewById(R.id.mask).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), next.getComponent().getClassName());
        // The third morning row links spend 4.
        assertEquals(4, ((Spend) next.getSerializableExtra("spend")).getId());
    }
}
