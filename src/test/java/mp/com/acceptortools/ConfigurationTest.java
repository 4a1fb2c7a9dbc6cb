/*
 * Drives the configuration tab end to end under Robolectric. Each test connects an acceptor object
 * through AppDriver, opens the tab and waits for the automatic read that fills the form. The first
 * test checks the values that read brings in. It then changes the interface, bezel, security,
 * direction and bill boxes, sends them, compares the bytes the acceptor stored and reads again to
 * see the same form. The second test covers the paths that end in a dialog or a toast instead: DIP
 * switches that are set, a refused read and write, the pulses-per-dollar field rules, and a send
 * that is stopped before the acceptor's bytes change.
 */
package mp.com.acceptortools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import mp.com.acceptortools.stubs.AcceptorStandIn;
import mp.com.acceptortools.stubs.ShadowAcceptorDevice;
import mp.com.acceptortools.ui.fragment.ConfigurationFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAcceptorDevice.class)
public class ConfigurationTest {

    /**
     * Checkbox ids of the twelve bills in order, so index i is bill i + 1. The loops below rely on
     * this order to keep bills 1 and 3 as indices 0 and 2.
     */
    private static final int[] BILLS = {R.id.cb_config_enabled_bill_1, R.id.cb_config_enabled_bill_2,
            R.id.cb_config_enabled_bill_3, R.id.cb_config_enabled_bill_4, R.id.cb_config_enabled_bill_5,
            R.id.cb_config_enabled_bill_6, R.id.cb_config_enabled_bill_7, R.id.cb_config_enabled_bill_8,
            R.id.cb_config_enabled_bill_9, R.id.cb_config_enabled_bill_10, R.id.cb_config_enabled_bill_11,
            R.id.cb_config_enabled_bill_12};

    private AppDriver app;
    private AcceptorStandIn acceptor;

    /**
     * Every test starts here. The tab reads the configuration by itself on opening, so the method
     * waits for both the fragment's view and the success toast before any assertion touches the
     * form.
     */
    private void openConfiguration() {
        app = new AppDriver();
        acceptor = new AcceptorStandIn(true, 0x10, "USA", "1.25", "APX7200 V3.10");
        app.connect(acceptor);
        app.activity.rbConfig.performClick();
        AppDriver.waitFor("Configuration tab", () -> app.fragment(ConfigurationFragment.CLASSTAG) != null
                && app.fragment(ConfigurationFragment.CLASSTAG).getView() != null);
        AppDriver.waitFor("read on opening", () -> ShadowToast.showedToast("Configuration read successfully"));
        // Drains remaining posted work so the widgets hold the values the read produced.
        AppDriver.idle();
    }

    /** Read, then wait for its outcome: the success toast or a dialog. */
    private void read() {
        // Clears earlier toasts so the wait below cannot pass on the toast from an earlier read.
        ShadowToast.reset();
        app.view(R.id.btn_config_read).performClick();
        // A dialog also ends the wait, since the DIP switch and refusal outcomes show a dialog
        // instead of the toast.
        AppDriver.waitFor("read", () -> ShadowToast.showedToast("Configuration read successfully")
                || app.dialog() != null);
        AppDriver.idle();
    }

    private boolean checked(int id) {
        return ((CheckBox) app.view(id)).isChecked();
    }

    @Test
    public void readSendAndReadAgain() {
        openConfiguration();
        // Position 0 and these checked boxes are what the form shows after reading the acceptor's
        // starting configuration.
        assertEquals(0, ((Spinner) app.view(R.id.spinner_config_interface)).getSelectedItemPosition());
        assertEquals("1", ((EditText) app.view(R.id.et_config_pulse_per_dollar)).getText().toString());
        assertTrue(checked(R.id.cb_config_pulse_speed_slow));
        assertTrue(checked(R.id.cb_config_bezel_flashing_enable));
        assertTrue(checked(R.id.cb_config_acceptor_normal_security));
        assertTrue(checked(R.id.cb_config_all_four_directions));
        for (int bill : BILLS) {
            assertTrue(checked(bill));
        }

        ((Spinner) app.view(R.id.spinner_config_interface)).setSelection(4);
        // Lets the spinner's selection callback run before the clicks that follow.
        AppDriver.idle();
        app.view(R.id.cb_config_bezel_solid_on_enabled).performClick();
        app.view(R.id.cb_config_acceptor_high_security).performClick();
        app.view(R.id.cb_config_one_direction).performClick();
        // Each click toggles an already checked bill off, so every bill except indices 0 and 2
        // ends unchecked.
        for (int i = 0; i < BILLS.length; i++) {
            if (i != 0 && i != 2) {
                app.view(BILLS[i]).performClick();
            }
        }
        app.view(R.id.btn_config_send).performClick();
        AppDriver.waitFor("ACK", () -> ShadowToast.showedToast("Configuration sent successfully"));
        // RS-232, PPD 00, bezel solid on, high security in one direction, bills 1 and 3
        assertArrayEquals(new byte[]{0x08, 0x00, 0x01, 0x03, 0x00, 0x05}, acceptor.configuration);

        // Reading back shows that the form is rebuilt from the bytes the acceptor stored, not left
        // over from the clicks.
        read();
        assertEquals(4, ((Spinner) app.view(R.id.spinner_config_interface)).getSelectedItemPosition());
        assertTrue(checked(R.id.cb_config_bezel_solid_on_enabled));
        assertTrue(checked(R.id.cb_config_acceptor_high_security));
        assertTrue(checked(R.id.cb_config_one_direction));
        for (int i = 0; i < BILLS.length; i++) {
            // The message names the failing bill, e.g. "bill 4" for index 3.
            assertEquals("bill " + (i + 1), i == 0 || i == 2, checked(BILLS[i]));
        }
    }

    @Test
    public void dipSwitchesNakAndPulsesPerDollarRules() {
        openConfiguration();
        // 0x21 has bits 0 and 5 set, which the dialog message lists as One and Six.
        acceptor.dipSwitches = 0x21;
        read();
        assertEquals(app.activity.getString(R.string.dips_on), app.dialog().getTitle());
        assertEquals(app.activity.getString(R.string.dips_on_msg) + " One, Six", app.dialog().getMessage());
        // The DIP dialog takes the place of the success toast, so this read does not count as
        // successful.
        assertFalse(ShadowToast.showedToast("Configuration read successfully"));
        app.clickDialog(R.id.dialogButtonOK);

        // Clearing the switches leaves the refused configuration as the only cause of the next
        // failure.
        acceptor.dipSwitches = null;
        acceptor.refusesConfiguration = true;
        read();
        assertEquals(app.activity.getString(R.string.checksum_error_title), app.dialog().getTitle());
        assertFalse(ShadowToast.showedToast("Configuration read successfully"));
        app.clickDialog(R.id.dialogButtonOK);

        // Kept so the last assertion can show that the failed sends below leave the acceptor's
        // bytes as they were.
        byte[] stored = acceptor.configuration;
        ((Spinner) app.view(R.id.spinner_config_interface)).setSelection(4);
        AppDriver.idle();
        ShadowToast.reset();
        app.view(R.id.btn_config_send).performClick();
        // A refused write ends in the same checksum dialog as a refused read.
        AppDriver.waitFor("write refused", () -> app.dialog() != null);
        assertEquals(app.activity.getString(R.string.checksum_error_title), app.dialog().getTitle());
        assertFalse(ShadowToast.showedToast("Configuration written successfully"));
        app.clickDialog(R.id.dialogButtonOK);

        EditText ppd = app.view(R.id.et_config_pulse_per_dollar);
        // Putting 1 in front of 27 gives 127, which the field keeps. Setting 200 wipes the field
        // to empty and shows the alert toast.
        ppd.setText("27");
        ppd.getText().insert(0, "1");
        assertEquals("127", ppd.getText().toString());
        ppd.setText("200");
        assertEquals("", ppd.getText().toString());
        assertEquals(app.activity.getString(R.string.alert_ppd_msg), AppDriver.lastToast());

        ((Spinner) app.view(R.id.spinner_config_interface)).setSelection(1);
        AppDriver.idle();
        ShadowToast.reset();
        app.view(R.id.btn_config_send).performClick();
        assertEquals(app.activity.getString(R.string.ppd_msg), AppDriver.lastToast());
        assertFalse(ShadowToast.showedToast("Configuration written successfully"));
        assertArrayEquals(stored, acceptor.configuration);
    }
}
