package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The spend detail screen, its rows and sections. */
@RunWith(AppTestRunner.class)
public class SpendDetailActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private static Activity detail(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpendDetailActivity.class)
                .putExtra("spend", new SpendDao().getSpendById(id));
        return Robolectric.buildActivity(SpendDetailActivity.class, intent).setup().get();
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int drawableRes(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showcaseSpendShowsHeaderSectionsAndOpensItsScreens() {
        Spend spend = new SpendDao().getSpendById(1);
        Activity a = detail(1);
        assertEquals(5, ((ViewPager) a.findViewById(R.id.imgPager)).getAdapter().getCount());
        assertEquals(5, ((ViewGroup) a.findViewById(R.id.pagePoints)).getChildCount());
        assertEquals("6张图片", text(a, R.id.txtImgsCnt));
        assertEquals(spend.getName(), text(a, R.id.txtTitle));
        assertEquals("泰国菜 川菜●" + spend.getIntro(), text(a, R.id.txtIntro));
        assertEquals(R.drawable.tag_food, drawableRes(a, R.id.icoCategory));
        assertNotNull(a.findViewById(R.id.zyRecomContainer));
        assertNotNull(a.findViewById(R.id.nfRecomContainer));
        assertNotNull(a.findViewById(R.id.interviewContainer));

        Intent dial = tap(a, R.id.linePhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:053-000-101", dial.getDataString());
        Intent map = tap(a, R.id.lineAddr);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().contains("q=18.7905,98.9871"));

        Intent tips = tap(a, R.id.btnTip1);
        assertEquals(SpendTextActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals("找路贴士", tips.getStringExtra("title"));
        assertEquals(spend.getTips(), tips.getStringExtra("content"));
        Activity text = Robolectric.buildActivity(SpendTextActivity.class, tap(a, R.id.txtBrief)).setup().get();
        assertEquals(a.getString(R.string.brief), text(text, R.id.txtMainTitle));
        assertEquals(spend.getText(), text(text, R.id.txtContent));

        Intent menu = tap(a, R.id.btnTip2);
        assertEquals(PicSingleActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("http://img.sample-host.example/food.png-1200x0", menu.getStringExtra("url"));
        Intent imgs = tap(a, R.id.thumbLayout);
        assertEquals(SpendImgsActivity.class.getName(), imgs.getComponent().getClassName());
        assertEquals(1, ((Spend) imgs.getSerializableExtra("entity")).getId());
    }

    @Test
    public void missingPhoneCoordinatesMenuAndSectionsAreLeftOut() {
        Activity a = detail(5);
        assertEquals(View.GONE, a.findViewById(R.id.linePhone).getVisibility());
        assertNull(tap(a, R.id.lineAddr));
        assertEquals("经纬度坐标无效", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTip1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnTip2).getVisibility());
        assertEquals(R.drawable.tag_shop_2, drawableRes(a, R.id.icoCategory));
        assertNull(a.findViewById(R.id.zyRecomContainer));
        assertNull(a.findViewById(R.id.nfRecomContainer));
        assertNull(a.findViewById(R.id.interviewContainer));
        assertEquals(View.GONE, detail(3).findViewById(R.id.tipLayout).getVisibility());
    }
}
