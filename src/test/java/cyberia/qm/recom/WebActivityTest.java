package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WebActivity loads its URL, walks back through its own history, and hands downloads to another app. */
@RunWith(AppTestRunner.class)
public class WebActivityTest {
    private static final String A = "http://www.guide-site.example/news/1.html", B = "http://www.guide-site.example/news/2.html";

    private static WebActivity open(boolean history) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", A).putExtra("title", "清迈夜市").putExtra("url_history_stack", history)).setup().get();
    }

    private static WebView webView(WebActivity web) {
        return (WebView) ((ViewGroup) web.findViewById(R.id.container)).getChildAt(0);
    }

    private static String loaded(WebActivity web) {
        return shadowOf(webView(web)).getLastLoadedUrl();
    }

    private static void follow(WebActivity web, String url) {
        assertTrue(shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), url));
    }

    private static void back(WebActivity web) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsUrlAndBackWalksItsOwnHistory() {
        WebActivity web = open(true);
        assertEquals(A, loaded(web));
        assertEquals("清迈夜市", ((TextView) web.findViewById(R.id.txtMainTitle)).getText().toString());
        follow(web, B);
        assertEquals(B, loaded(web));
        back(web);
        assertEquals(A, loaded(web));
        assertFalse(web.isFinishing());
        web.findViewById(R.id.icoBack).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutHistoryBackClosesAtOnce() {
        WebActivity web = open(false);
        follow(web, B);
        assertEquals(B, loaded(web));
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void downloadAndApkLinksGoToAnotherApp() {
        WebActivity web = open(true);
        for (String link : new String[] {"http://www.guide-site.example/download?app=1", "http://www.guide-site.example/guide.apk"}) {
            follow(web, link);
            Intent view = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
            assertEquals(A, loaded(web));
        }
    }
}
