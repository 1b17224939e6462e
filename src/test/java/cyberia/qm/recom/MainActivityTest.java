/*
 * Starts MainActivity on the bundled database and checks that the bottom-bar icons switch which of
 * three fragments is visible and which icon drawable each shows. A Back key then raises an exit
 * dialog titled exit_notice. Its negative button keeps the activity running, and its positive
 * button finishes it.
 */
package cyberia.qm.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's bottom-bar tabs and the exit question on Back. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Fixtures.bundledDatabase(tmp.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int shown(int fragmentId) {
        // Tabs are checked through the visibility of each fragment's root view.
        return main.getSupportFragmentManager().findFragmentById(fragmentId).getView().getVisibility();
    }

    private int icon(int id) {
        // Robolectric records the resource id each drawable was created from, which identifies the
        // selected or unselected icon.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Exactly the named fragment must be VISIBLE and the other two GONE.
     */
    private void tabShown(int visible) {
        int[] ids = {R.id.perfectFragment, R.id.topicFragment, R.id.couponFragment};
        for (int id : ids) assertEquals(id == visible ? View.VISIBLE : View.GONE, shown(id));
    }

    private AlertDialog back() {
        // Only an ACTION_UP Back event is sent, and it must raise the dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_notice), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void iconsSwitchTabsAndBackAsksBeforeExit() {
        // The topic tab is the one shown right after start.
        tabShown(R.id.topicFragment);
        main.findViewById(R.id.ico0).performClick();
        tabShown(R.id.perfectFragment);
        // The selected tab's icon switches to its highlighted drawable while the others keep their
        // plain ones.
        assertEquals(R.drawable.menu_ico_04, icon(R.id.ico0));
        assertEquals(R.drawable.menu_ico_05, icon(R.id.ico1));
        main.findViewById(R.id.ico2).performClick();
        tabShown(R.id.couponFragment);
        assertEquals(R.drawable.menu_ico_06, icon(R.id.ico2));
        // ico0 returns to menu_ico_01 once another tab is selected.
        assertEquals(R.drawable.menu_ico_01, icon(R.id.ico0));

        back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the button's handling run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
