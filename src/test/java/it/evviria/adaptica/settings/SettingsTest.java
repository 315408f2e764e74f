package it.evviria.adaptica.settings;

import static it.evviria.adaptica.standin.MeasuringDeviceLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase;
import it.evviria.adaptica.baseadaptica.storage.db.entity.DevicesAssociated;
import it.evviria.adaptica.home.views.HomeActivity;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, answered by the measuring-device stand-in: one test per tab, and the power row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
public class SettingsTest {

    private final MeasuringDevice device = new MeasuringDevice();
    private SettingsActivity settings;

    /** Home reconnects to the kept device; its Settings card then opens the settings screen. */
    @Before
    public void connectAndOpenSettings() {
        device.swVersion = "9.8.7";
        device.serialNumber = "2W-424242";
        AdapticaRoomDatabase database = AdapticaRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication());
        database.clearAllTables();
        database.devicesDao().insert(new DevicesAssociated(0L, device.name, device.address, 1L));
        MeasuringDeviceLink.install(device);
        MeasuringDeviceLink.bond(device);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> device.requests.contains(MeasuringDevice.GET_VERSION) && home.findViewById(R.id.cv_settings).isEnabled());
        home.findViewById(R.id.cv_settings).findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    @After
    public void unplug() {
        MeasuringDeviceLink.unplug();
    }

    private String value(int rowId) {
        return ((TextView) settings.findViewById(rowId).findViewById(R.id.tv_status_value)).getText().toString();
    }

    private void selectTab(int index) {
        ((TabLayout) settings.findViewById(R.id.tab_layout)).getTabAt(index).select();
    }

    @Test
    public void generalTabShowsTheDevicesVersions() {
        waitFor(() -> value(R.id.srv_serial_number).equals("2W-424242"));
        assertEquals("9.8.7", value(R.id.srv_version_software));
        assertEquals(device.hwVersion, value(R.id.srv_version_hardware));
        assertEquals(device.protocolVersion, value(R.id.srv_pr));
        assertEquals(settings.getString(R.string.battery_level_080), value(R.id.srv_battery));
    }

    @Test
    public void rebootSendsReboot() {
        waitFor(() -> value(R.id.srv_serial_number).equals("2W-424242"));
        settings.findViewById(R.id.srpv_system).findViewById(R.id.bt_reboot).performClick();
        waitFor(() -> device.rebootCount == 1);
        assertFalse(device.poweredOff);
        assertEquals("\u0001", device.payloads.get(device.requests.lastIndexOf(MeasuringDevice.SET_POWER)));
    }

    @Test
    public void wiFiOffThenOn() {
        selectTab(2);
        View row = settings.findViewById(R.id.srsv_wifi);
        Switch wifi = row.findViewById(R.id.sv_status);
        waitFor(() -> wifi.getVisibility() == View.VISIBLE && wifi.isChecked());

        wifi.performClick();
        waitFor(() -> !device.wifiOn && wifi.getVisibility() == View.VISIBLE);
        assertFalse(wifi.isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.rv_wi_fi_list).getVisibility());
        selectTab(1);
        settings.findViewById(R.id.srv_wi_fi_status).findViewById(R.id.bt_status).performClick();
        waitFor(() -> value(R.id.srv_wi_fi_status).equals(settings.getString(R.string.wi_fi_disconnected)));
        assertEquals(View.GONE, settings.findViewById(R.id.srv_network_name).getVisibility());

        selectTab(2);
        wifi.performClick();
        waitFor(() -> device.wifiOn && wifi.isChecked());
        RecyclerView list = settings.findViewById(R.id.rv_wi_fi_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void wrongPasswordShowsTheFailureAfterAGoodConnection() {
        device.joinedNetwork = null;
        device.networks.put("Labor Café", "lab-pass");
        selectTab(2);
        RecyclerView list = settings.findViewById(R.id.rv_wi_fi_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);

        DialogFragment first = join(list, 0, "clinic-pass");
        waitFor(() -> "Clinic".equals(device.joinedNetwork) && first.getDialog() == null);

        DialogFragment second = join(list, 2, "wrong");
        // The device's UTF-8 network name reaches the dialog whole.
        assertEquals(settings.getString(R.string.connecting_to_device, "Labor Café"),
                ((TextView) second.requireView().findViewById(R.id.tv_change_app_measurement_type)).getText().toString());
        TextView status = second.requireView().findViewById(R.id.tv_connection_status);
        waitFor(() -> device.wifiConnectionError
                && status.getText().toString().equals(settings.getString(R.string.connection_failed)));
        assertTrue(second.getDialog().isShowing());
    }

    /** Taps the row's connect button, types the password and confirms: the connect dialog opens. */
    private DialogFragment join(RecyclerView list, int position, String password) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bt_network_action).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) prompt.findViewById(R.id.etPwd)).setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("scan_bluetooth_devices_dialog") != null);
        return (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("scan_bluetooth_devices_dialog");
    }
}
