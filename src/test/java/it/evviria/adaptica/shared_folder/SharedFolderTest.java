/*
 * Drives the settings screen's shared-folder dialog and the measurement screens against the local
 * share, which Samba.start empties before each test while CrMeasurementTest.connect links a fresh
 * MeasuringDevice. The dialog tests check three things: a server$share$user$password setting is
 * saved only once it validates, a saved folder validates again by itself, and a saved password is
 * prefilled whole. The file tests drop emr_input.csv on the share and check two paths: Home opens
 * a prefilled measurement and deletes the file, and each saved CR measurement rewrites
 * emr_output.csv with a single row. Screens opened through open are destroyed in unplug before the
 * device is disconnected.
 */
package it.evviria.adaptica.shared_folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO;
import it.evviria.adaptica.home.views.HomeActivity;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.presentation.measurement.cr.CrMeasurementTest;
import it.evviria.adaptica.presentation.measurement.normal.NormalMeasurementTest;
import it.evviria.adaptica.settings.SettingsActivity;
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shared folder on the local samba share: validation, emr_input.csv and emr_output.csv. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MeasuringDeviceSocketShadow.class, NormalMeasurementTest.PdfPages.class})
public class SharedFolderTest {

    // A patient row without its last field; each test appends "0" or "1" and a newline. The screen
    // shows field 1, a space and field 0 as the name, field 2 as the birth date and field 3 as the
    // patient id, and emr_output.csv repeats fields 0 to 3 in its columns 1 to 4.
    private static final String INPUT = "Rossi,Mario,2017-05-06,P-42,Room 3,555-1234,";

    // JUnit builds a new instance for every test, so each test gets a device with fresh state and
    // an empty request list.
    private final MeasuringDevice device = new MeasuringDevice();

    @Before
    public void shareAndDevice() throws Exception {
        // Starting the share also deletes its files, so an emr_input.csv or emr_output.csv left by
        // an earlier test cannot open a screen or satisfy a wait here.
        Samba.start();
        // Every test starts with a folder setting that validates; tests that need another one
        // overwrite it before opening a screen.
        AdapticaPreferences.INSTANCE.writeSharedFolderUrl(Samba.setting(Samba.PASSWORD));
        CrMeasurementTest.connect(device);
    }

    /** Screens a test opened; destroyed after it, so that none polls the share in the next test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    // The controller is recorded before setup, so unplug can tear it down; the activity is
    // returned once it has been created, started and resumed.
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    @After
    public void unplug() {
        // Newest first, so a screen opened from another one, such as the measurement started by
        // Home, goes before its opener.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // The link is dropped only after the screens are gone, so no destroyed screen is still
        // waiting on the device.
        MeasuringDeviceLink.unplug();
    }

    @Test
    public void theFolderIsSavedOnlyAfterItValidatesAndAWrongPasswordIsRefused() {
        // An empty setting makes the dialog open with blank fields, so the save button's state
        // depends only on the validations below.
        AdapticaPreferences.INSTANCE.writeSharedFolderUrl("");
        View dialog = openFolderDialog();

        // et_value takes the share name and et_value2 the server address.
        type(dialog, R.id.et_value, Samba.SHARE_NAME);
        type(dialog, R.id.et_value2, Samba.SERVER);
        type(dialog, R.id.et_username, Samba.USER);
        type(dialog, R.id.et_password, "wrong");
        dialog.findViewById(R.id.bt_validate).performClick();
        // The status icon appears once a validation has finished, whether it failed or passed, so
        // waiting for it ends both cases.
        MeasuringDeviceLink.waitFor(() -> dialog.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
        assertFalse(dialog.findViewById(R.id.bt_save).isEnabled());
        // A refused validation leaves the dialog open for another try.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        type(dialog, R.id.et_password, Samba.PASSWORD);
        dialog.findViewById(R.id.bt_validate).performClick();
        // A passing validation is what enables save; nothing else does in this test.
        MeasuringDeviceLink.waitFor(() -> dialog.findViewById(R.id.bt_save).isEnabled());
        dialog.findViewById(R.id.bt_save).performClick();
        assertEquals(Samba.setting(Samba.PASSWORD), AdapticaPreferences.INSTANCE.readSharedFolderUrl());
    }

    @Test
    public void aSavedFolderValidatesByItselfWhenReopened() {
        View dialog = openFolderDialog();
        // The setting written in shareAndDevice is validated without any tap, so the icon appears
        // by itself.
        MeasuringDeviceLink.waitFor(() -> dialog.findViewById(R.id.iv_status).getVisibility() == View.VISIBLE);
        assertTrue(dialog.findViewById(R.id.bt_save).isEnabled());
        // A changed password has to be validated again before it can be saved.
        type(dialog, R.id.et_password, "other");
        // No wait is needed: editing the password disables save at once, through the field's text
        // watcher.
        assertFalse(dialog.findViewById(R.id.bt_save).isEnabled());
    }

    @Test
    public void aPasswordWithTheSeparatorIsPrefilledWhole() {
        AdapticaPreferences.INSTANCE.writeSharedFolderUrl(Samba.setting("pa$$word"));
        View dialog = openFolderDialog();
        assertEquals(Samba.USER, ((EditText) dialog.findViewById(R.id.et_username)).getText().toString());
        assertEquals("pa$$word", ((EditText) dialog.findViewById(R.id.et_password)).getText().toString());
    }

    /** Settings, Customization tab, the shared folder row's edit button: the dialog's view. */
    private View openFolderDialog() {
        // Opened through open, so it is destroyed after the test and stops polling the share.
        SettingsActivity settings = open(Robolectric.buildActivity(SettingsActivity.class));
        ((TabLayout) settings.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Waits until the tab has asked the device for its status, so the row is loaded before its
        // edit button is tapped.
        MeasuringDeviceLink.waitFor(() -> device.requests.contains(MeasuringDevice.GET_STATUS));
        settings.findViewById(R.id.srv_shared_folder_url).findViewById(R.id.bt_edit_value).performClick();
        // The dialog fragment is added by a transaction that has not run yet, so the test polls
        // for its tag.
        MeasuringDeviceLink.waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag("edit_dialog") != null);
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("edit_dialog")).requireView();
    }

    // setText fires the field's text watchers, the same way typing does.
    private static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void anInputFileOnTheShareOpensAPrefilledMeasurement() throws Exception {
        // Home acts on the input file only in the modality the test selects here.
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_2WIN);
        // The last field "0" leaves the measurement unstarted, so the test only checks the
        // prefilled form.
        Files.write(new File(Samba.SHARE, "emr_input.csv").toPath(), (INPUT + "0\n").getBytes(StandardCharsets.UTF_8));

        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class));
        // Home reads the share on a thread of its own, so the started intent can appear only after
        // some polling.
        MeasuringDeviceLink.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // the file is deleted on the reading thread once the measurement has been opened
        MeasuringDeviceLink.waitFor(() -> !new File(Samba.SHARE, "emr_input.csv").exists());

        MeasurementActivity measurement = open(Robolectric.buildActivity(MeasurementActivity.class, intent));
        // The condition is already true, so this only idles the main looper once, letting the new
        // screen apply the data it posted.
        MeasuringDeviceLink.waitFor(() -> true);
        EditText name = measurement.findViewById(R.id.et_patient_name);
        assertEquals("Mario Rossi", name.getText().toString());
        // A name that comes from the input file cannot be edited.
        assertFalse(name.isEnabled());
        assertEquals("2017-05-06", ((TextView) measurement.findViewById(R.id.et_date_of_birth)).getText().toString());
        // The patient id never appears on screen; it travels in the intent as an InputConfigDTO
        // extra.
        assertEquals("P-42", ((InputConfigDTO) intent.getSerializableExtra(MeasurementActivity.LAST_FETCHED_INPUT_CONFIG_EXTRA)).getPatientId());
    }

    @Test
    public void eachFinishedCrMeasurementReplacesTheRowInEmrOutput() throws Exception {
        // This test uses the CR modality, which is what it needs to write emr_output.csv.
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_CR_APP);
        File output = new File(Samba.SHARE, "emr_output.csv");
        // two patients one after the other: the second row overwrites the file the first wrote
        for (String input : new String[]{INPUT, "Verdi,Luca,2016-01-02,P-43,Room 4,555-4321,"}) {
            // an input file that asks to start by itself, ending in a newline as editors write it
            Files.write(new File(Samba.SHARE, "emr_input.csv").toPath(), (input + "1\n").getBytes(StandardCharsets.UTF_8));
            // Built directly rather than through open, because it is destroyed at the end of each
            // loop pass.
            ActivityController<MeasurementActivity> screen = Robolectric.buildActivity(MeasurementActivity.class);
            MeasurementActivity activity = screen.setup().get();
            // The status icon is looked up as well, because the layout that holds it is inflated
            // only after loading.
            MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.iv_both_status) != null
                    && activity.findViewById(R.id.group_loaded).getVisibility() == View.VISIBLE);

            // Each pair is the status icon to tap and the label that must then read "completed":
            // both eyes first, then the left eye, then the right eye.
            for (int[] trigger : new int[][]{{R.id.iv_both_status, R.id.tv_status_both},
                    {R.id.iv_left_status, R.id.tv_status_left}, {R.id.iv_right_status, R.id.tv_status_right}}) {
                activity.findViewById(trigger[0]).performClick();
                MeasuringDeviceLink.waitFor(() -> activity.getString(R.string.completed)
                        .equals(((TextView) activity.findViewById(trigger[1])).getText().toString()));
            }
            MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.bt_finish).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.bt_finish).performClick();
            // The finish button leads to a result view; the test waits for its tv_fixB field to
            // read "Steady" before saving.
            MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.tv_fixB) != null
                    && "Steady".equals(((TextView) activity.findViewById(R.id.tv_fixB)).getText().toString()));
            shadowOf(activity).clickMenuItem(R.id.save);

            String[] patient = input.split(",");
            // Needing column 1 to equal the current surname, "Rossi" in the first pass and "Verdi"
            // in the second, shows that the second row replaced the first rather than the stale
            // file still being read. The minimum of 24 fields guards the index reads below.
            MeasuringDeviceLink.waitFor(() -> read(output).split(",").length >= 24
                    && read(output).split(",")[1].equals(patient[0]));
            String[] row = read(output).split(",");
            assertEquals(patient[1], row[2]);
            assertEquals(patient[2], row[3]);
            assertEquals(patient[3], row[4]);
            assertEquals("2", row[20]);
            // Column 0 starts with the century digits "20", as a date of this century does, and
            // column 20 is expected to be "2".
            assertTrue(row[0].startsWith("20"));
            screen.pause().stop().destroy();
        }
    }

    // A missing or unreadable file reads as "", and splitting "" gives one field, so the waits
    // above keep polling instead of throwing.
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
