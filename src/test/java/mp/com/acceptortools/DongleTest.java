/*
 * Checks how saved dongle records appear in the app. One test saves a nickname and PIN on the
 * dongle tab, leaves and comes back to see them reloaded, then drops the link and discovers the
 * device again so the list shows it by nickname. The other test seeds the dongle database directly
 * and discovers three devices. It checks which devices are listed, what unknown ones are called
 * and that the stored broadcast name is updated.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mp.com.acceptortools.adapter.BluetoothDeviceAdapter;
import mp.com.acceptortools.delegate.DongleDataSource;
import mp.com.acceptortools.model.BluestreamDongle;
import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.fragment.ConfigureDongleFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class DongleTest {

    @Test
    public void savedNicknameAndPinShowAgainAndNameTheDongleInTheList() {
        AppDriver app = new AppDriver();
        AcceptorStandIn acceptor = new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10");
        app.connect(acceptor);

        openDongleTab(app);
        ((EditText) app.view(R.id.nickname)).setText("Lobby");
        ((EditText) app.view(R.id.pin)).setText("4321");
        app.view(R.id.btnCreate).performClick();
        assertEquals("Dongle Record Created!", AppDriver.lastToast());

        // Going Home and waiting for the fragment to be removed means reopening builds a fresh
        // view, which must load the record from storage.
        app.activity.rbHome.performClick();
        AppDriver.waitFor("Home", () -> app.fragment(ConfigureDongleFragment.CLASSTAG) == null);
        openDongleTab(app);
        assertEquals("Lobby", ((EditText) app.view(R.id.nickname)).getText().toString());
        assertEquals("4321", ((EditText) app.view(R.id.pin)).getText().toString());

        app.activity.rbHome.performClick();
        AppDriver.waitFor("Home", () -> app.fragment(ConfigureDongleFragment.CLASSTAG) == null);
        // Dropping the link brings up the reconnect dialog. Cancelling it frees the app to open
        // the device list and discover again.
        acceptor.dropLink();
        AppDriver.waitFor("reconnect dialog", () -> app.dialog() != null);
        app.clickDialog(R.id.dialogButtonCancel);
        app.openDeviceList();
        // Discovering the same address again makes the list look up the record saved above.
        app.discover(AppDriver.ADDRESS, "android");
        assertEquals("Lobby", listed(app, 0).getNickName());
    }

    @Test
    public void deviceListNamesStoredDonglesAndUpdatesTheirBroadcastName() {
        AppDriver app = new AppDriver();
        DongleDataSource db = new DongleDataSource(app.activity);
        db.open();
        db.createBluestreamDongle("00:11:22:33:44:66", "Back office", "1111", "OldName");

        app.openDeviceList();
        app.discover("00:11:22:33:44:66", "android");
        // Both spellings are listed while "headset" is left out, so the name match ignores case.
        // The list keeps discovery order.
        app.discover("00:11:22:33:44:77", "ANDROID");
        app.discover("00:11:22:33:44:88", "headset");

        ListView list = app.view(R.id.ls_device_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Back office", listed(app, 0).getNickName());
        assertEquals("Unconfigured Device", listed(app, 1).getNickName());
        // The record stored with OldName now holds the broadcast name seen at discovery.
        assertEquals("android", db.getAllDongles().get(0).getBroadcastName());
    }

    private static void openDongleTab(AppDriver app) {
        app.activity.rbFav.performClick();
        AppDriver.waitFor("Dongle tab", () -> app.fragment(ConfigureDongleFragment.CLASSTAG) != null
                && app.fragment(ConfigureDongleFragment.CLASSTAG).getView() != null);
    }

    private static BluestreamDongle listed(AppDriver app, int position) {
        // Returns the dongle model the list adapter holds at position, counted in discovery order.
        return ((BluetoothDeviceAdapter) ((ListView) app.view(R.id.ls_device_list)).getAdapter()).getSelected(position);
    }
}
