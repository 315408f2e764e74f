/*
 * Runs the CR measurement flow of MeasurementActivity against a MeasuringDevice reached through
 * MeasuringDeviceLink and the socket shadow, reusing the PDF page shadow and MediaStore provider
 * from NormalMeasurementTest. Every test starts from the same setup: device connected, CR saved as
 * the modality, patient form filled and sent, and the loaded group shown. Tests then trigger the
 * both, left and right measures in turn and wait for each status to read completed. They check
 * when the finish button appears, the values shown after finish, and what save writes to Room, to
 * the device and to MediaStore.
 */
package it.evviria.adaptica.presentation.measurement.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.presentation.measurement.normal.NormalMeasurementTest;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeasuringDeviceSocketShadow.class, NormalMeasurementTest.PdfPages.class})
public class CrMeasurementTest {

    // Records what the app sent (payloads) and how many prints it received; the tests read these
    // fields after driving the screen.
    private final MeasuringDevice device = new MeasuringDevice();
    private MeasurementActivity activity;

    @Before
    public void connectTheDeviceAndOpenCr() {
        connect(device);
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_CR_APP);
        activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // Waits until the patient form group is visible before filling it.
        MeasuringDeviceLink.waitFor(() -> visible(R.id.group));
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("Anna Bianchi");
        activity.findViewById(R.id.et_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 2 is March; pressing the positive button hands
        // the date to the app's listener.
        picker.updateDate(2018, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.bt_send);
        // The null check comes first because group_loaded may not be in the view hierarchy yet,
        // and visible would then fail on a null view.
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.group_loaded) != null && visible(R.id.group_loaded));
    }

    /** Puts the stand-in on the air and connects to it through the app's Bluetooth service. */
    public static void connect(MeasuringDevice device) {
        MeasuringDeviceLink.connect(device);
        // a MediaStore that keeps the PDFs it is given
        Robolectric.setupContentProvider(NormalMeasurementTest.MediaFiles.class, "media");
    }

    @After
    public void unplug() {
        // Undoes the connect made in setup after each test.
        MeasuringDeviceLink.unplug();
    }

    @Test
    public void finishShowsOnlyOnceBothLeftAndRightAreDone() {
        // Finish stays hidden after one and after two of the three measures, and is only awaited
        // after the third.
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
    public void threeMeasuresLeadToTheValuesASavedMeasureAndItsPdf() throws Exception {
        AdapticaPreferences.INSTANCE.writeFirstLineCustomPdf("Ottica Rossi & Figli <Milano>");
        measure(R.id.iv_both_status, R.id.tv_status_both);
        measure(R.id.iv_left_status, R.id.tv_status_left);
        measure(R.id.iv_right_status, R.id.tv_status_right);
        MeasuringDeviceLink.waitFor(() -> visible(R.id.bt_finish));
        click(R.id.bt_finish);

        // The null check guards against the result views not existing until the screen shown after
        // finish is in place.
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.tv_fixB) != null && "Steady".equals(text(R.id.tv_fixB)));
        assertEquals("0.3", text(R.id.tv_strabLx));
        assertEquals("0.5", text(R.id.tv_KRy));

        shadowOf(activity).clickMenuItem(R.id.save);
        // Save counts as done only when the device has had exactly one print and Room holds
        // measure 2.
        MeasuringDeviceLink.waitFor(() -> device.printCount == 1 && savedMeasures() == 1);
        // save waited for the PDF of exam 2, written through MediaStore
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Column 1 of the MediaFiles cursor is the display name, and the app names exam 2's
            // PDF with the ExamNumber_2_ prefix.
            assertTrue(cursor.getString(1).startsWith("ExamNumber_2_"));
        }
    }

    // Clicks a measure trigger, then waits until its status text equals the completed string.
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

    // Clicks a view, then lets waitFor run once with a condition that is already true.
    private void click(int id) {
        activity.findViewById(id).performClick();
        MeasuringDeviceLink.waitFor(() -> true);
    }
}
