/*
 * Stores three hottest rows through HottestDao before each test, opens HottestListActivity under
 * Robolectric, and checks what its list adapter renders and where taps lead. The tests read the
 * ForegroundColorSpans of each rendered title. Bracketed runs must come out red with their
 * brackets dropped, and the rest black. Tapping a row must finish the list and start
 * HottestActivity with the entity for type 1 or WebActivity with the link for type 2. Each test
 * works on a database that Fixtures.bundledDatabase sets up in its own temporary folder.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.recom.data.Hottest;
import com.cyberia.recom.data.HottestDao;
import com.cyberia.recom.widget.SuitHeightImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The hottest list with its coloured titles, its taps, and the hottest detail screen. */
@RunWith(AppTestRunner.class)
public class HottestListTest {
    /**
     * IMG builds each row's cimg array and LINK the type 2 row's type_content, and both are
     * compared again in the assertions.
     */
    private static final String IMG = "http://img.sample-host.example/", LINK = "http://www.guide-site.example/news/1.html";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void storeHottest() throws Exception {
        // The database must be in place before the DAO writes, so this call comes first.
        Fixtures.bundledDatabase(tmp.getRoot());
        // The sort values decide the order the list asserts: sort 30 (id 11) comes first, then 20
        // (id 12), then 10 (id 13), so higher sort means earlier.
        store(hot(13, 10, 1, "清迈古城寺庙一日游"), hot(11, 30, 1, "最in话题[一起看清迈]萌翻全球"), hot(12, 20, 2, "清迈[周日夜市]逛吃攻略"));
    }

    /**
     * Builds a row as JSON: cimg is a JSON-array string of two URLs, and type_content holds LINK
     * only for type 2, with an empty string otherwise.
     */
    private static JSONObject hot(int id, int sort, int type, String title) throws Exception {
        return new JSONObject().put("id", id).put("sid", 1).put("title", title).put("sort", sort).put("type", type)
                .put("cimg", "[\"" + IMG + "hot.png-640x0\",\"" + IMG + "sight.png-640x0\"]").put("type_content", type == 2 ? LINK : "");
    }

    private static void store(JSONObject... rows) throws Exception {
        JSONArray newData = new JSONArray();
        for (JSONObject row : rows) newData.put(row);
        // The rows go in under new_data, with an empty object under old_data.
        new HottestDao().mergeUpdateData(new JSONObject().put("old_data", new JSONObject()).put("new_data", newData), "");
    }

    private static HottestListActivity open() {
        // setup() runs create, start and resume, so the list view and its adapter exist when the
        // tests read them.
        return Robolectric.buildActivity(HottestListActivity.class).setup().get();
    }

    private static CharSequence title(HottestListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // Inflates the row afresh through getView with no convertView, so the text is exactly what
        // the adapter binds, Spanned or not.
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.txtTitle)).getText();
    }

    /**
     * Writes each foreground span as colour:text| in the order getSpans returns them, matching
     * against the app's red and black colours and writing "?" for any other. Plain text yields "",
     * so "最in话题[一起看清迈]萌翻全球" gives "black:最in话题|red:一起看清迈|black:萌翻全球|".
     */
    private static String spans(HottestListActivity list, int position) {
        CharSequence text = title(list, position);
        StringBuilder sb = new StringBuilder();
        if (text instanceof Spanned) {
            Spanned s = (Spanned) text;
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                int c = span.getForegroundColor();
                sb.append(c == list.getColor(R.color.red) ? "red:" : c == list.getColor(R.color.black) ? "black:" : "?:")
                        .append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span))).append('|');
            }
        }
        return sb.toString();
    }

    private static Intent tap(HottestListActivity list, int position) {
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, position, 0);
        // A tap must close the list before the next screen opens; the intent it started is
        // returned for checking.
        assertTrue(list.isFinishing());
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void listsAllBySortWithBracketTextInRed() {
        HottestListActivity list = open();
        assertEquals(3, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        // The brackets are gone from the shown text while their content stays.
        assertEquals("最in话题一起看清迈萌翻全球", title(list, 0).toString());
        assertEquals("black:最in话题|red:一起看清迈|black:萌翻全球|", spans(list, 0));
        assertEquals("清迈周日夜市逛吃攻略", title(list, 1).toString());
        assertEquals("清迈古城寺庙一日游", title(list, 2).toString());
        // A title with no brackets carries no spans at all, not even a single black one.
        assertEquals("", spans(list, 2));
    }

    @Test
    public void bracketsAtEdgesColourNoEmptySegment() throws Exception {
        // Sorts 9 and 8 are below the three stored rows, so these rows land at positions 3 and 4.
        store(hot(14, 9, 1, "[新]开张"), hot(15, 8, 1, "清迈[夜市]"));
        HottestListActivity list = open();
        // A bracket at the start or end must not leave an empty black segment before or after it.
        assertEquals("red:新|black:开张|", spans(list, 3));
        assertEquals("black:清迈|red:夜市|", spans(list, 4));
    }

    @Test
    public void typeOneOpensDetailWithStackedImagesAndBackReturnsToList() {
        Intent detail = tap(open(), 0);
        assertEquals(HottestActivity.class.getName(), detail.getComponent().getClassName());
        // Position 0 is id 11, the row with the highest sort.
        assertEquals(11, ((Hottest) detail.getSerializableExtra("entity")).getId());
        ActivityController<HottestActivity> c = Robolectric.buildActivity(HottestActivity.class, detail).setup();
        HottestActivity hottest = c.get();
        LinearLayout images = hottest.findViewById(R.id.cimgContainer);
        // One image view is added per URL in cimg, and both rows carry two.
        assertEquals(2, images.getChildCount());
        assertTrue(images.getChildAt(0) instanceof SuitHeightImageView);
        assertTrue(images.getChildAt(1) instanceof SuitHeightImageView);
        // The tag keeps the URL as stored, size suffix included.
        assertEquals(IMG + "sight.png-640x0", images.getChildAt(1).getTag());
        // Back from the detail starts the list again as well as finishing the detail.
        hottest.findViewById(R.id.icoBack).performClick();
        assertEquals(HottestListActivity.class.getName(),
                shadowOf(hottest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hottest.isFinishing());
        c.destroy();
    }

    @Test
    public void typeTwoOpensItsLinkWithoutHistory() {
        // Position 1 is id 12, the only type 2 row.
        Intent web = tap(open(), 1);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(LINK, web.getStringExtra("url"));
        // The title reaches WebActivity with its brackets intact, unlike in the list.
        assertEquals("清迈[周日夜市]逛吃攻略", web.getStringExtra("title"));
        // The default is true, so a missing extra fails the check as well.
        assertFalse(web.getBooleanExtra("url_history_stack", true));
    }
}
