package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.cyberia.recom.data.LocalTopic;
import com.cyberia.recom.data.Spend;
import com.cyberia.recom.data.Topic;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A push announcement, opened by the user, starts its screen through PushReceiver. */
@RunWith(AppTestRunner.class)
public class PushReceiverTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void bundledDatabase() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    private Intent push(String json) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, json));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void urlPushOpensWebPageWithoutHistory() {
        Intent started = push("{\"title\":\"泼水节\",\"type\":0,\"url\":\"http://www.guide-site.example/a.html\"}");
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.guide-site.example/a.html", started.getStringExtra("url"));
        assertEquals("泼水节", started.getStringExtra("title"));
        assertFalse(started.getBooleanExtra("url_history_stack", true));
    }

    @Test
    public void actionPushOpensThatSpendTopicOrLocalTopic() {
        Intent spend = push("{\"type\":2,\"action\":\"spend\",\"action_id\":1}");
        assertEquals(SpendDetailActivity.class.getName(), spend.getComponent().getClassName());
        assertEquals(1, ((Spend) spend.getSerializableExtra("spend")).getId());
        Intent topic = push("{\"type\":2,\"action\":\"topic\",\"action_id\":2}");
        assertEquals(SpendListActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, ((Topic) topic.getSerializableExtra("topic")).getId());
        Intent local = push("{\"type\":2,\"action\":\"local_topic\",\"action_id\":1}");
        assertEquals(LocalTopicActivity.class.getName(), local.getComponent().getClassName());
        assertEquals(5, ((LocalTopic) local.getSerializableExtra("entity")).getTopic_id());
    }

    @Test
    public void emptyUrlOrUnknownIdStartsNothing() {
        assertNull(push("{\"type\":1,\"url\":\"\"}"));
        assertNull(push("{\"type\":2,\"action\":\"spend\",\"action_id\":999}"));
        assertNull(push("{\"type\":2,\"action\":\"local_topic\",\"action_id\":999}"));
        assertNull(push("{\"type\":2,\"action\":\"news\",\"action_id\":1}"));
    }
}
