/*
 * Exercises MainActivity's coupon tab against DataApiServer, with a fresh database and an emptied
 * image cache. Setup opens the tab, which starts the first download at once. The tests then wait
 * in real time, read progress from txtReloadState, compare the list with the DAO and check which
 * image files the download cached. Withdrawals on the server, receiving in the detail page and
 * disconnected networks drive the remaining cases.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyberia.recom.data.Coupon;
import com.cyberia.recom.data.CouponDao;
import com.cyberia.recom.util.PrefUtil;

import cyberia.dataapi.DataApiServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The coupon tab fetches, merges and lists coupons with their images; icoReload refetches, or refuses while busy or offline; a received coupon is marked in the list. */
@RunWith(AppTestRunner.class)
public class CouponFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private static final String[] IMAGES = {"food.png-250x206", "hotel.png-250x206", "shop.png-250x206", "coupon.png-640x0"};
    private DataApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = DataApiServer.start();
        Fixtures.mountImageCache();
        Fixtures.bundledDatabase(tmp.getRoot());
        // Removing earlier copies lets the exists checks prove that this run's download wrote the
        // files.
        for (String image : IMAGES) cached(image).delete();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Switching to the coupon tab starts the download, as the 0% state checked in the first
        // test shows.
        main.findViewById(R.id.ico2).performClick();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    private File cached(String image) {
        return Fixtures.cachedImage("http://img.sample-host.example/" + image);
    }

    /**
     * Checks that the adapter holds as many rows as the DAO, then returns the DAO's ids in its own
     * order.
     */
    private long[] listed() {
        ListView list = main.findViewById(R.id.listView);
        assertEquals(new CouponDao().getAllCoupons().size(), list.getAdapter().getCount());
        return new CouponDao().getAllCoupons().stream().mapToLong(Coupon::getId).toArray();
    }

    @Test
    public void couponsAreFetchedMergedWithImagesAndReloaded() throws Exception {
        // Epoch seconds, the unit compared with last_coupon_update below.
        long start = System.currentTimeMillis() / 1000;
        TextView state = main.findViewById(R.id.txtReloadState);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutReloadState).getVisibility());
        assertEquals(main.getString(R.string.coupon_reload_2, "0%"), state.getText().toString());
        Fixtures.settle(3000);
        assertEquals(main.getString(R.string.coupon_reload_3), state.getText().toString());
        assertArrayEquals(new long[] {21, 22, 23}, listed());
        for (String image : IMAGES) assertTrue(image, cached(image).exists());
        assertTrue(PrefUtil.getLong("last_coupon_update", 0) >= start);

        // With coupon 22 withdrawn on the server, the reload's merge removes it from the local
        // store.
        server.withdraw("coupon", 1, 22);
        main.findViewById(R.id.icoReload).performClick();
        Fixtures.settle(2000);
        assertArrayEquals(new long[] {21, 23}, listed());
    }

    @Test
    public void couponReceivedAfterADownloadIsMarkedInTheList() throws Exception {
        Fixtures.settle(3000);
        // Virtual time lets the delayed hiding of the reload state run; settle only runs tasks
        // that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.layoutReloadState).getVisibility());
        ListView list = main.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        ActivityController<CouponDetailActivity> detail = Robolectric.buildActivity(CouponDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Main is paused while the detail page receives the coupon and resumed afterwards, before
        // the list's marks are checked.
        controller.pause();
        detail.get().findViewById(R.id.btnReceive).performClick();
        detail.pause().destroy();
        controller.resume();
        Fixtures.settle(100);
        // Only the first row, the received coupon, shows icoReceive.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icoReceive).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.icoReceive).getVisibility());
    }

    @Test
    public void reloadIsRefusedWhileBusyOrOffline() throws Exception {
        // The initial download is still running, so this tap is refused with a toast.
        main.findViewById(R.id.icoReload).performClick();
        assertEquals("正在下载优惠券", ShadowToast.getTextOfLatestToast());
        Fixtures.settle(2000);
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Every network is reported as disconnected, so the app sees no connection.
        for (NetworkInfo info : cm.getAllNetworkInfo()) shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        main.findViewById(R.id.icoReload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有找到可用的网络"));
        // One request in total, the setup download; neither refused reload reached the server.
        assertEquals(1, server.requests("/data.coupon"));
    }
}
