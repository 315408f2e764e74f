/*
 * Checks how the home screen finds, connects to and reports on a measuring device. Each test
 * clears the Room database, then installs and bonds a new MeasuringDevice, so the rows inserted by
 * the test decide what appears: the scan dialog when no device is stored, or the reconnect dialog
 * when one is. Dialogs are found by fragment tag, progress is read from the requests the device
 * has received, and the status icons are compared by the drawable resource each one was created
 * from. The tests cover a first connection, reconnection to a stored device (including after the
 * activity is recreated), the measurement-type dialog, and a reply with a bad CRC.
 */
package it.evviria.adaptica.home;

import static it.evviria.adaptica.standin.MeasuringDeviceLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
public class HomeDeviceTest {

    /**
     * Each test sets battery or wifiOn on its own instance before the activity is built.
     */
    private final MeasuringDevice device = new MeasuringDevice();
    private AdapticaRoomDatabase database;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        database = AdapticaRoomDatabase.Companion.getDatabase(application);
        // The database is shared by the application, so rows left by an earlier test would change
        // which dialog opens.
        database.clearAllTables();
        // The device is installed, then bonded, before the activity starts, so the home screen
        // finds it on first launch.
        MeasuringDeviceLink.install(device);
        MeasuringDeviceLink.bond(device);
    }

    @After
    public void tearDown() {
        MeasuringDeviceLink.unplug();
    }

    private static int drawableOf(HomeActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Measures and lays out the list at 600x600 so view holders exist, then returns the action
     * button of row 0. If the list is empty, findViewHolderForAdapterPosition returns null and the
     * call fails.
     */
    private static View rowButton(DialogFragment dialog, int list) {
        RecyclerView recyclerView = dialog.requireView().findViewById(list);
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 600, 600);
        return recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_bluetooth_action);
    }

    @Test
    public void connectFromTheScanDialogShowsTheDeviceStatus() {
        // Set before connecting; the test expects this battery value to show ic_battery_80.
        device.battery = 5;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no stored device the scan dialog opens on its own.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("scan_bluetooth_devices_dialog") != null);
        DialogFragment scan = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("scan_bluetooth_devices_dialog");
        waitFor(() -> ((RecyclerView) scan.requireView().findViewById(R.id.rv_other_devices)).getAdapter().getItemCount() == 1);

        rowButton(scan, R.id.rv_other_devices).performClick();
        // The version request comes once the connection is set up, so the icons are checked only
        // after it.
        waitFor(() -> device.requests.contains(MeasuringDevice.GET_VERSION));

        assertEquals(R.drawable.ic_bluetooth_connected, drawableOf(home, R.id.iv_bluetooth));
        assertEquals(R.drawable.ic_battery_80, drawableOf(home, R.id.iv_battery));
        assertEquals(R.drawable.ic_signal_wifi_4, drawableOf(home, R.id.iv_signal));
        assertTrue(home.findViewById(R.id.cv_measure).isEnabled());
        // The connected device is stored and becomes the last device.
        assertEquals(device.address, database.devicesDao().getLastDevice().getMacAddress());
    }

    @Test
    public void homeReconnectsToTheKeptDevice() {
        // Two stored rows: the earlier one ends with 0L and the device's row ends with 1L, and the
        // reconnect dialog must name the device's row.
        database.devicesDao().insert(new DevicesAssociated(0L, "2WIN-EARLIER", "00:11:22:33:44:01", 0L));
        database.devicesDao().insert(new DevicesAssociated(5L, device.name, device.address, 1L));
        // With the device's wifi off, the signal icon must show ic_signal_wifi_off.
        device.wifiOn = false;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("connect_to_bluetooth_devices_dialog") != null);
        DialogFragment connect = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("connect_to_bluetooth_devices_dialog");
        assertEquals("Connecting to " + device.name,
                ((TextView) connect.requireView().findViewById(R.id.tv_change_app_measurement_type)).getText().toString());

        waitFor(() -> device.requests.contains(MeasuringDevice.GET_VERSION));
        assertEquals(R.drawable.ic_bluetooth_connected, drawableOf(home, R.id.iv_bluetooth));
        assertEquals(R.drawable.ic_signal_wifi_off, drawableOf(home, R.id.iv_signal));
        assertTrue(home.findViewById(R.id.cv_settings).isEnabled());
        // my devices, the last used first
        assertEquals(device.address, database.devicesDao().getAll().get(0).getMacAddress());
    }

    @Test
    public void theReconnectDialogGoesOnAfterARotation() {
        database.devicesDao().insert(new DevicesAssociated(0L, device.name, device.address, 1L));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("connect_to_bluetooth_devices_dialog") != null);
        // Recreation replaces the activity, so the new instance is read from the controller
        // afterwards.
        controller.recreate();
        HomeActivity home = controller.get();
        // The connection still completes on the rebuilt activity.
        waitFor(() -> device.requests.contains(MeasuringDevice.GET_VERSION));
        assertEquals(R.drawable.ic_bluetooth_connected, drawableOf(home, R.id.iv_bluetooth));
    }

    @Test
    public void changeTheMeasurementType() {
        // Starts from 2WIN so that choosing DP is an actual change.
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_2WIN);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_path).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("change_app_measurement_type_dialog") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("change_app_measurement_type_dialog");

        // CR needs its package on the device, which no connected device has reported
        dialog.requireView().findViewById(R.id.ib_cr).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("package_not_installed_dialog") != null);

        // After the CR refusal, the dialog is still usable for choosing DP.
        dialog.requireView().findViewById(R.id.ib_dp).performClick();
        dialog.requireView().findViewById(R.id.bt_save).performClick();
        // Saving closes the dialog, and only then are the stored modality and the path icon
        // checked.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("change_app_measurement_type_dialog") == null);
        assertEquals(MeasureModality.MODALITY_DP_APP, AdapticaPreferences.INSTANCE.readMeasureModality());
        assertEquals(R.drawable.ic_dp_big, drawableOf(home, R.id.iv_path));
    }

    @Test
    public void aReplyWithABadCrcIsRefused() {
        database.devicesDao().insert(new DevicesAssociated(0L, device.name, device.address, 1L));
        // Only the next reply is corrupted; the status reply is the one refused.
        device.corruptNextReplyCrc();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // connected (the reconnect dialog closes 2 s after), the status asked and its reply refused
        waitFor(() -> device.requests.contains(MeasuringDevice.GET_STATUS)
                && home.getSupportFragmentManager().findFragmentByTag("connect_to_bluetooth_devices_dialog") == null);
        assertTrue(home.findViewById(R.id.cv_settings).isEnabled());
        // With the status refused, the battery icon stays unknown and the signal icon shows wifi
        // off.
        assertEquals(R.drawable.ic_battery_unknown, drawableOf(home, R.id.iv_battery));
        assertEquals(R.drawable.ic_signal_wifi_off, drawableOf(home, R.id.iv_signal));
        // The refused status reply stops the sequence before the version is requested.
        assertFalse(device.requests.contains(MeasuringDevice.GET_VERSION));
        // The device stays stored even though its reply was refused.
        assertNotNull(database.devicesDao().getLastDevice());
    }
}
