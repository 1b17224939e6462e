package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.Topic;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Recommended topics, the locals' picks list and the slide panel: TopicFragment in MainActivity. */
@RunWith(AppTestRunner.class)
public class TopicFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void oneSectionPerCategoryWithTopicsAndThumbnailOpensItsSpends() {
        ViewGroup sections = main.findViewById(R.id.topicContainer);
        String[][] expected = {{"吃在清迈", "清迈美食TOP10", "古城深夜食堂"},
                {"住在清迈", "住进古城慢下来"}, {"游在清迈", "清迈古城一日游"}};
        assertEquals(expected.length, sections.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            View section = sections.getChildAt(i);
            assertEquals(expected[i][0], text(section, R.id.title));
            ViewGroup thumbs = section.findViewById(R.id.recomThumbnails);
            assertEquals(expected[i].length - 1, thumbs.getChildCount());
            for (int j = 1; j < expected[i].length; j++) {
                assertEquals(expected[i][j], text(thumbs.getChildAt(j - 1), R.id.title));
            }
        }
        ((ViewGroup) sections.getChildAt(0).findViewById(R.id.recomThumbnails)).getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SpendListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Topic) next.getSerializableExtra("topic")).getId());
    }

    @Test
    public void localTabListsLocalTopicsAndRowOpensIt() {
        main.findViewById(R.id.mainTab1).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.topicContainer).getVisibility());
        ViewGroup rows = main.findViewById(R.id.localTopicContainer);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getChildCount());
        assertEquals("推荐家：小美", text(rows.getChildAt(0), R.id.txtRecomBy));
        assertEquals("推荐家：阿诺", text(rows.getChildAt(1), R.id.txtRecomBy));
        rows.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalTopicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((LocalTopic) next.getSerializableExtra("entity")).getTopic_id());
    }

    @Test
    public void slidePanelOpensFavouritesAndMoreAppsAndHidesOnEveryTap() {
        View panel = main.findViewById(R.id.layoutFlip);
        tap(R.id.icoMoreApp);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(SpendFavListActivity.class.getName(), tap(R.id.txtMyFav).getComponent().getClassName());
        assertEquals(View.GONE, panel.getVisibility());
        tap(R.id.icoMoreApp);
        Intent web = tap(R.id.txtMoreApp);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("更多应用", web.getStringExtra("title"));
        assertEquals("http://www.guide-site.example/guide.recommended_for_android/desid-1/product-guide",
                web.getStringExtra("url"));
        assertFalse(web.getBooleanExtra("url_history_stack", true));
        assertEquals(View.GONE, panel.getVisibility());
        tap(R.id.icoMoreApp);
        tap(R.id.layoutFlip);
        assertEquals(View.GONE, panel.getVisibility());
    }
}
