/*
 * Toggles "want to go" on spend 4 from its detail page, checks the stored flag, and follows the
 * entry into SpendFavListActivity and back. The same list instance is reused after the flag is
 * turned off, so its count drops only after a pause and resume.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;

/** "Want to go" on the spend detail, stored and listed in my favourites. */
@RunWith(AppTestRunner.class)
public class FavouritesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void bundledDatabase() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
    }

    /**
     * Clicks icoWant and returns the drawable resource it shows afterwards, which tells on from
     * off.
     */
    private static int toggle(Activity detail) {
        ImageView icoWant = (ImageView) detail.findViewById(R.id.icoWant);
        icoWant.performClick();
        return shadowOf(icoWant.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wantToGoIsStoredListedOpenedAndRemoved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpendDetailActivity.class)
                .putExtra("spend", new SpendDao().getSpendById(4));
        Activity detail = Robolectric.buildActivity(SpendDetailActivity.class, intent).setup().get();
        // The first tap turns it on: ico_want is shown and the flag is stored.
        assertEquals(R.drawable.ico_want, toggle(detail));
        assertTrue(new SpendDao().getSpendById(4).isWant_to());

        ActivityController<SpendFavListActivity> fav = Robolectric.buildActivity(
                SpendFavListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SpendFavListActivity.class)).setup();
        ListView list = (ListView) fav.get().findViewById(R.id.listView);
        // The fresh database has no other favourite, so there is exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtTitle);
        assertEquals("契迪龙寺", title.getText().toString());
        // Tapping the row opens the detail page with the same spend as its extra.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(fav.get()).getNextStartedActivity();
        assertEquals(SpendDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, ((Spend) opened.getSerializableExtra("spend")).getId());

        Activity again = Robolectric.buildActivity(SpendDetailActivity.class, opened).setup().get();
        // A second tap on the reopened page turns the flag off again.
        assertEquals(R.drawable.ico_want_2, toggle(again));
        assertFalse(new SpendDao().getSpendById(4).isWant_to());
        // The list shows 0 rows only after this pause and resume.
        fav.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
    }
}
