/*
 * Opens CouponDetailActivity on coupons read from the bundled database and checks its header
 * texts, the receive flow and the content_data sections. section flattens each section into a
 * "title:item,item" string, with images written as img, so one assertion covers a section's title,
 * order and item kinds. Each test gets a fresh copy of the database in a temporary folder, so a
 * received coupon does not carry over to the next test.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberia.recom.data.Coupon;
import com.cyberia.recom.data.CouponDao;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.widget.SuitHeightImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Coupon detail (title, content, seller line, content_data sections), receiving, and its spend rows. */
@RunWith(AppTestRunner.class)
public class CouponDetailActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<CouponDetailActivity> controller;

    @Before
    public void bundledCoupons() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    @After
    public void destroy() {
        // Null when a test fails before open runs.
        if (controller != null) controller.destroy();
    }

    private CouponDetailActivity open(int index) {
        // The index follows CouponDao's list order, and the Coupon is passed as the "entity"
        // extra.
        Coupon coupon = new CouponDao().getAllCoupons().get(index);
        controller = Robolectric.buildActivity(CouponDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CouponDetailActivity.class).putExtra("entity", coupon)).setup();
        return controller.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String section(View section) {
        StringBuilder sb = new StringBuilder(((TextView) section.findViewById(R.id.txtTitle)).getText()).append(':');
        LinearLayout items = section.findViewById(R.id.detailContainer);
        for (int i = 0; i < items.getChildCount(); i++) {
            View v = items.getChildAt(i);
            sb.append(i > 0 ? "," : "").append(v instanceof SuitHeightImageView ? "img" : ((TextView) v).getText());
        }
        return sb.toString();
    }

    @Test
    public void showsCouponReceivesItAndOpensItsSpends() {
        CouponDetailActivity a = open(0);
        assertEquals("宁曼路小吃坊八折券", text(a, R.id.txtIntro));
        assertEquals("出示本券，堂食全单享八折优惠，酒水除外。", text(a, R.id.txtContent));
        // hint_5 is filled with the seller name and then the date.
        assertEquals(a.getString(R.string.hint_5, "宁曼路小吃坊", "2014-12-31"), text(a, R.id.txtJsonData));
        assertEquals(a.getString(R.string.hint_1), text(a, R.id.txtHint));
        a.findViewById(R.id.btnReceive).performClick();
        // Receiving swaps layoutReceive0 for layoutReceive1 and changes the hint; reading the DAO
        // again shows the change was stored.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutReceive1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutReceive0).getVisibility());
        assertEquals(a.getString(R.string.hint_2), text(a, R.id.txtHint));
        assertTrue(new CouponDao().getAllCoupons().get(0).isReceived());

        // The second section holds the seller rows; the first row maps to spend 1.
        LinearLayout shops = ((LinearLayout) a.findViewById(R.id.layoutContentData)).getChildAt(1).findViewById(R.id.detailContainer);
        shops.getChildAt(0).performClick();
        Intent spend = shadowOf(a).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), spend.getComponent().getClassName());
        assertEquals(1, ((Spend) spend.getSerializableExtra("spend")).getId());
        // The second row names a seller that has no spend row, so nothing starts and a toast says
        // no matching seller data was found.
        shops.getChildAt(1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("没有找到对应的商家数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentDataSectionsStartAtEachTitle() {
        LinearLayout sections = open(0).findViewById(R.id.layoutContentData);
        assertEquals(2, sections.getChildCount());
        assertEquals("优惠详情:凭券堂食全单八折，每桌限用一张。,img", section(sections.getChildAt(0)));
        assertEquals("适用商家:宁曼路小吃坊,已歇业的分店", section(sections.getChildAt(1)));
        // Destroyed here because open replaces controller, and @After destroys only the last one.
        controller.destroy();
        sections = open(1).findViewById(R.id.layoutContentData);
        assertEquals(2, sections.getChildCount());
        // The second coupon's first section has an empty title, so its string starts with the
        // colon.
        assertEquals(":清迈本地匠人手作的银器、棉布和木雕。,img", section(sections.getChildAt(0)));
        assertEquals("使用说明:每人每次限用一张。", section(sections.getChildAt(1)));
    }
}
