/*
 * Runs ImageParser against a local DataApiServer that serves the image and counts requests for it.
 * The image cache is mounted by Fixtures, and the cached copy is deleted first so every test
 * begins with a download. The show helper sets the expected size, loads into an ImageView tagged
 * with the URL, waits on Fixtures.settle and then calls finish before reading the bitmap.
 * ImageUtil.getBestSampleSize is also checked directly with worked sizes.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyberia.recom.parser.ImageParser;
import com.cyberia.recom.util.FileUtil;
import com.cyberia.recom.util.ImageUtil;

import cyberia.dataapi.DataApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** An image view's picture is downloaded once into the cache, then read from it, decoded at the best sample size. */
@RunWith(AppTestRunner.class)
public class ImageLoadingTest {
    private static final String URL = "http://img.sample-host.example/food.png";
    private DataApiServer server;

    @Before
    public void setUp() {
        server = DataApiServer.start();
        Fixtures.mountImageCache();
        // Without a cached file, the first load must fetch from the server.
        Fixtures.cachedImage(URL).delete();
        FileUtil.getInstance().setAssetManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The parser takes the URL from the view's tag, and the expected size passed here picks the
     * decode sample size.
     */
    private Bitmap show(int width, int height) throws Exception {
        ImageParser parser = new ImageParser();
        parser.setExpectedImgSize(width, height);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setTag(URL);
        parser.loadBitmap(view);
        Fixtures.settle(1000);
        parser.finish();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void downloadedOnceThenLoadedFromCacheAtSampleSize() throws Exception {
        Bitmap first = show(150, 150);
        // A 150x150 target gives sample 2, as the sample-size test below shows for a 640x480
        // source, so the bitmap is 320x240.
        assertEquals(320, first.getWidth());
        assertEquals(240, first.getHeight());
        assertEquals(1, server.requests("/food.png"));
        // With width 0 only height counts: 480/4=120 still reaches 100 but 480/8=60 does not, so
        // sample 4 gives width 160. The count stays 1 because this load reads the cache.
        Bitmap again = show(0, 100);
        assertEquals(160, again.getWidth());
        assertEquals(1, server.requests("/food.png"));
    }

    @Test
    public void loadQueuedAfterAListComesToRestIsServed() throws Exception {
        ImageParser parser = new ImageParser();
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        first.setTag(URL);
        parser.loadBitmap(first);
        Fixtures.settle(1000);
        // A load queued after notifyDownload must still be carried out, so both views end up with
        // a drawable.
        parser.notifyDownload();
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        second.setTag("http://img.sample-host.example/shop.png");
        parser.loadBitmap(second);
        Fixtures.settle(1000);
        parser.finish();
        assertNotNull(first.getDrawable());
        assertNotNull(second.getDrawable());
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingExpectedSize() {
        Point src = new Point(640, 480);
        assertEquals(2, ImageUtil.getBestSampleSize(src, new Point(150, 150)));
        assertEquals(2, ImageUtil.getBestSampleSize(src, new Point(320, 100)));
        // Sample 2 would give width 320, one short of 321, so the result falls back to 1.
        assertEquals(1, ImageUtil.getBestSampleSize(src, new Point(321, 0)));
        assertEquals(4, ImageUtil.getBestSampleSize(src, new Point(0, 100)));
        // With both dimensions 0 nothing constrains the size, and the result is 1 rather than
        // unbounded.
        assertEquals(1, ImageUtil.getBestSampleSize(src, new Point(0, 0)));
        // A source smaller than the target is never sampled down.
        assertEquals(1, ImageUtil.getBestSampleSize(new Point(100, 100), new Point(150, 150)));
        // The int form gives 1000/4=250, which reaches 200, while 1000/8=125 does not, so the
        // result is 4.
        assertEquals(4, ImageUtil.getBestSampleSize(1000, 200));
    }
}
