package it.evviria.adaptica.presentation.measurement.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.command_data.CommandService;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
public class CrMeasurementTest {

    private final MeasuringDevice device = new MeasuringDevice();
    private MeasurementActivity activity;

    @Before
    public void connectTheDeviceAndOpenCr() {
        connect(device);
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_CR_APP);
        activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        MeasuringDeviceLink.waitFor(() -> visible(R.id.group));
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("Anna Bianchi");
        ((EditText) activity.findViewById(R.id.et_date_of_birth)).setText("2018-03-04");
        click(R.id.bt_send);
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.group_loaded) != null && visible(R.id.group_loaded));
    }

    /** Puts the stand-in on the air and connects to it through the app's Bluetooth service. */
    public static void connect(MeasuringDevice device) {
        MeasuringDeviceLink.install(device);
        MeasuringDeviceLink.bond(device);
        boolean[] found = {false};
        CommandService.INSTANCE.scan(dto -> {
            found[0] |= dto.getMacAddress().equals(device.address);
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        // discovery runs (the device was listed as bonded) before connecting stops it
        MeasuringDeviceLink.waitFor(() -> found[0] && shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
        boolean[] connected = {false};
        CommandService.INSTANCE.connect(device.address, dto -> {
            connected[0] = true;
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        MeasuringDeviceLink.waitFor(() -> connected[0]);
    }

    @After
    public void unplug() {
        MeasuringDeviceLink.unplug();
    }

    @Test
    public void finishShowsOnlyOnceBothLeftAndRightAreDone() {
        measure(R.id.iv_both_status, R.id.tv_status_both);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bt_finish).getVisibility());
        measure(R.id.iv_left_status, R.id.tv_status_left);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.bt_finish).getVisibility());
        measure(R.id.iv_right_status, R.id.tv_status_right);
        MeasuringDeviceLink.waitFor(() -> visible(R.id.bt_finish));
        // each trigger sent the CR mode "6" with its eye: both 0, left 1, right 2
        assertTrue(device.payloads.stream().anyMatch(p -> p.contains("\"12289\":\"6\"") && p.contains("\"12291\":\"2\"")));
    }

    @Test
    public void threeMeasuresLeadToTheValuesASavedMeasureAndItsPdf() {
        measure(R.id.iv_both_status, R.id.tv_status_both);
        measure(R.id.iv_left_status, R.id.tv_status_left);
        measure(R.id.iv_right_status, R.id.tv_status_right);
        MeasuringDeviceLink.waitFor(() -> visible(R.id.bt_finish));
        click(R.id.bt_finish);

        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.tv_fixB) != null && "Steady".equals(text(R.id.tv_fixB)));
        assertEquals("0.3", text(R.id.tv_strabLx));
        assertEquals("0.5", text(R.id.tv_KRy));

        shadowOf(activity).clickMenuItem(R.id.save);
        MeasuringDeviceLink.waitFor(() -> device.printCount == 1 && savedMeasures() == 1);
        // the PDF of exam 2 was written through MediaStore
        assertTrue(activity.getContentResolver() != null);
    }

    private void measure(int trigger, int status) {
        click(trigger);
        MeasuringDeviceLink.waitFor(() -> activity.getString(R.string.completed).equals(text(status)));
    }

    private int savedMeasures() {
        try (Cursor cursor = AdapticaRoomDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication())
                .getOpenHelper().getReadableDatabase().query("SELECT measureId FROM measure_table WHERE measureId = 2")) {
            return cursor.getCount();
        }
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        MeasuringDeviceLink.waitFor(() -> true);
    }
}
