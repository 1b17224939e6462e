package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.SpendDao;
import com.cyberia.recom.data.TopicDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Spends of a topic: SpendListActivity, and SpendDao's ordering and category labels. */
@RunWith(AppTestRunner.class)
public class SpendListActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private SpendListActivity open(long topicId) {
        return Robolectric.buildActivity(SpendListActivity.class, new Intent()
                .putExtra("topic", new TopicDao().getTopicById(topicId))).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertRows(ListView list, String[] titles, String[] infos) {
        ListAdapter adapter = list.getAdapter();
        assertEquals(titles.length + 1, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = adapter.getView(i + 1, null, list);
            assertEquals(titles[i], text(row, R.id.txtTitle));
            assertEquals(infos[i], text(row, R.id.txtInfo));
        }
    }

    @Test
    public void topTopicShowsColouredHeaderRowsByAttendsAndOpensSpend() {
        SpendListActivity activity = open(1);
        Spanned head = (Spanned) ((TextView) activity.findViewById(R.id.txtHead)).getText();
        assertEquals("清迈美食TOP10", head.toString());
        ForegroundColorSpan[] spans = head.getSpans(0, head.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(activity.getResources().getColor(R.color.black), spans[0].getForegroundColor());
        assertEquals(4, head.getSpanEnd(spans[0]));
        assertEquals(activity.getResources().getColor(R.color.red), spans[1].getForegroundColor());
        assertEquals(4, head.getSpanStart(spans[1]));
        assertEquals("本地人和游客都爱的餐馆", text(activity.getWindow().getDecorView(), R.id.txtSubHead));
        ListView list = activity.findViewById(R.id.listView);
        assertRows(list, new String[] {"古城转角咖啡", "金莲粤菜馆", "象园泰式小厨"},
                new String[] {"310点评 2图片\n咖啡甜品", "200点评 1图片\n粤菜", "120点评 6图片\n泰国菜 川菜"});
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, ((Spend) next.getSerializableExtra("spend")).getId());
    }

    @Test
    public void reasonTopicKeepsIdOrderWithHtmlReasons() {
        SpendListActivity activity = open(2);
        assertEquals("古城深夜食堂", text(activity.getWindow().getDecorView(), R.id.txtHead));
        assertRows(activity.findViewById(R.id.listView), new String[] {"金莲粤菜馆", "象园泰式小厨", "古城转角咖啡"},
                new String[] {"凌晨一点还在供应的烧腊饭。", "夜里也能喝到冬阴功汤。", "营业到午夜的咖啡馆。"});
    }

    @Test
    public void spendDaoOrdersIdsAndLabelsCategories() {
        SpendDao dao = new SpendDao();
        StringBuilder ids = new StringBuilder();
        for (Spend s : dao.getSpendByIds("5,99,3,4")) ids.append(s.getId()).append(' ');
        for (Spend s : dao.getSpendByIdsOrderByAttends("3,99,4,5")) ids.append(s.getId()).append(' ');
        assertEquals("5 3 4 5 4 3 ", ids.toString());
        assertTrue(dao.getSpendByIds("").isEmpty());
        assertTrue(dao.getSpendByIdsOrderByAttends(null).isEmpty());
        String[] labels = {"泰国菜 川菜", "咖啡甜品", "四星级", "景点", "市集", "按摩", "粤菜", "活动"};
        for (int id = 1; id <= labels.length; id++) {
            assertEquals(labels[id - 1], dao.getCategoryStr(dao.getSpendById(id)));
        }
        assertEquals("", dao.getCategoryStr(null));
    }
}
