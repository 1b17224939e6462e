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

import org.json.JSONArray;
import org.json.JSONObject;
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

/** J14: coupon detail (title, content, seller line, content_data sections), receiving, and its spend rows. */
@RunWith(AppTestRunner.class)
public class CouponDetailActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<CouponDetailActivity> controller;

    private static String q(String json) {
        return json.replace('\'', '"');
    }

    private static JSONObject coupon(int id, int sort, String title, String seller, String contentData) throws Exception {
        return new JSONObject(q("{'sid':1,'coupon_img':'http://img.sample-host.example/coupon.png-640x0','status':1}")).put("id", id).put("sort", sort).put("title", title).put("content", "出示本券享优惠。")
                .put("json_data", q("{'seller':'" + seller + "','exDate':'2014-12-31'}")).put("content_data", q(contentData));
    }

    @Before
    public void storeCoupons() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
        new CouponDao().mergeUpdateData(new JSONObject().put("old_data", new JSONObject()).put("new_data", new JSONArray()
                .put(coupon(21, 30, "宁曼路小吃坊八折券", "宁曼路小吃坊", "[{'type':'text','content':'清迈老字号'},"
                        + "{'type':'title','content':'优惠详情'},{'type':'text','content':'全单<b>八折</b>'},"
                        + "{'type':'img','content':'http://img.sample-host.example/food.png'},{'type':'title','content':'适用商家'},"
                        + "{'type':'sr_data','content':{'id':1,'title':'宁曼路小吃坊'}},"
                        + "{'type':'sr_data','content':{'id':999,'title':'已歇业的分店'}}]"))
                .put(coupon(22, 20, "古城精品酒店住二送一", "古城精品酒店",
                        "[{'type':'title','content':'使用说明'},{'type':'text','content':'需提前一天预订'}]"))), "");
    }

    @After
    public void destroy() {
        if (controller != null) controller.destroy();
    }

    private CouponDetailActivity open(int index) {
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
        assertEquals("出示本券享优惠。", text(a, R.id.txtContent));
        assertEquals(a.getString(R.string.hint_5, "宁曼路小吃坊", "2014-12-31"), text(a, R.id.txtJsonData));
        assertEquals(a.getString(R.string.hint_1), text(a, R.id.txtHint));
        a.findViewById(R.id.btnReceive).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutReceive1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layoutReceive0).getVisibility());
        assertEquals(a.getString(R.string.hint_2), text(a, R.id.txtHint));
        assertTrue(new CouponDao().getAllCoupons().get(0).isReceived());

        LinearLayout shops = ((LinearLayout) a.findViewById(R.id.layoutContentData)).getChildAt(2).findViewById(R.id.detailContainer);
        shops.getChildAt(0).performClick();
        Intent spend = shadowOf(a).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), spend.getComponent().getClassName());
        assertEquals(1, ((Spend) spend.getSerializableExtra("spend")).getId());
        shops.getChildAt(1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("没有找到对应的商家数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentDataSectionsStartAtEachTitle() {
        LinearLayout sections = open(0).findViewById(R.id.layoutContentData);
        assertEquals(3, sections.getChildCount());
        assertEquals(":清迈老字号", section(sections.getChildAt(0)));
        assertEquals("优惠详情:全单八折,img", section(sections.getChildAt(1)));
        assertEquals("适用商家:宁曼路小吃坊,已歇业的分店", section(sections.getChildAt(2)));
        controller.destroy();
        sections = open(1).findViewById(R.id.layoutContentData);
        assertEquals(1, sections.getChildCount());
        assertEquals("使用说明:需提前一天预订", section(sections.getChildAt(0)));
    }
}
