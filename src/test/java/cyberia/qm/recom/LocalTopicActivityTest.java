/*
 * Opens LocalTopicActivity with the second LocalTopic the DAO returns and reads its
 * ExpandableListView. Adapter position 0 must be the person header, with name, intro and info.
 * After it come groups of spends labelled by flagTxt, with their counts and child ids checked in
 * order. Each group is expanded by clicking its flat position. Clicking a child must start
 * SpendDetailActivity carrying that Spend.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.LocalTopicDao;
import com.cyberia.recom.data.Spend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Locals' picks: LocalTopicActivity shows the person and the spends grouped by flagTxt. */
@RunWith(AppTestRunner.class)
public class LocalTopicActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPersonAndOpenGroupsInFirstAppearanceOrderAndOpensSpend() {
        // Index 1 is the second topic in the order getLocalTopics returns.
        LocalTopic entity = new LocalTopicDao().getLocalTopics().get(1);
        LocalTopicActivity activity = Robolectric.buildActivity(LocalTopicActivity.class,
                new Intent().putExtra("entity", entity)).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The plain adapter of the list puts the person view at row 0, ahead of the groups.
        View person = list.getAdapter().getView(0, null, list);
        assertEquals("阿诺", text(person, R.id.txtName));
        assertEquals("清迈本地人，做了十年导游，最爱带朋友吃古城里的小馆子。", text(person, R.id.txtIntro));
        assertEquals("这份清单是我自己周末会去的地方：吃得好、住得安静，价格也实在。", text(person, R.id.txtInfo));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups follow the order in which each flagTxt first appears. Spends 1 and 5 share a
        // label, and spend 6, with an empty flagTxt, forms its own group labelled "".
        String[] flags = {"好吃不贵", "安静好睡", ""};
        long[][] ids = {{1, 5}, {3}, {6}};
        assertEquals(flags.length, adapter.getGroupCount());
        for (int g = 0; g < flags.length; g++) {
            assertEquals(flags[g], ((TextView) adapter.getGroupView(g, true, null, list)).getText().toString());
            assertEquals(ids[g].length, adapter.getChildrenCount(g));
            for (int c = 0; c < ids[g].length; c++) {
                assertEquals(ids[g][c], ((Spend) adapter.getChild(g, c)).getId());
            }
            // getFlatListPosition turns the packed group position into a list row. This step
            // matters because the header takes row 0 and each expanded group pushes later groups
            // down.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            assertTrue(list.isGroupExpanded(g));
        }
        // Child 1 of group 0 is spend 5, so the started intent must carry id 5.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, ((Spend) next.getSerializableExtra("spend")).getId());
    }
}
