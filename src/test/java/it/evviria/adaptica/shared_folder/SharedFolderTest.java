package it.evviria.adaptica.shared_folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shared folder on the local samba share: validation, emr_input.csv and emr_output.csv. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
public class SharedFolderTest {

    private static final String INPUT = "Rossi,Mario,2017-05-06,P-42,Room 3,555-1234,";

    private final MeasuringDevice device = new MeasuringDevice();

    @Before
    public void shareAndDevice() throws Exception {
        Samba.start();
        AdapticaPreferences.INSTANCE.writeSharedFolderUrl(Samba.setting(Samba.PASSWORD));
        CrMeasurementTest.connect(device);
    }

    @After
    public void unplug() {
        MeasuringDeviceLink.unplug();
    }

    @Test
    public void anInputFileOnTheShareOpensAPrefilledMeasurement() throws Exception {
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_2WIN);
        Files.write(new File(Samba.SHARE, "emr_input.csv").toPath(), (INPUT + "0\n").getBytes(StandardCharsets.UTF_8));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MeasuringDeviceLink.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertFalse(new File(Samba.SHARE, "emr_input.csv").exists());

        MeasurementActivity measurement = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        MeasuringDeviceLink.waitFor(() -> true);
        EditText name = measurement.findViewById(R.id.et_patient_name);
        assertEquals("Mario Rossi", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("2017-05-06", ((TextView) measurement.findViewById(R.id.et_date_of_birth)).getText().toString());
        assertEquals("P-42", ((InputConfigDTO) intent.getSerializableExtra(MeasurementActivity.LAST_FETCHED_INPUT_CONFIG_EXTRA)).getPatientId());
    }

    @Test
    public void aFinishedCrMeasurementLeavesItsValuesInEmrOutput() throws Exception {
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_CR_APP);
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        // an input file that asks to start by itself, ending in a newline as editors write it
        Files.write(new File(Samba.SHARE, "emr_input.csv").toPath(), (INPUT + "1\n").getBytes(StandardCharsets.UTF_8));
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.iv_both_status) != null
                && activity.findViewById(R.id.group_loaded).getVisibility() == View.VISIBLE);

        for (int[] trigger : new int[][]{{R.id.iv_both_status, R.id.tv_status_both},
                {R.id.iv_left_status, R.id.tv_status_left}, {R.id.iv_right_status, R.id.tv_status_right}}) {
            activity.findViewById(trigger[0]).performClick();
            MeasuringDeviceLink.waitFor(() -> activity.getString(R.string.completed)
                    .equals(((TextView) activity.findViewById(trigger[1])).getText().toString()));
        }
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.bt_finish).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.bt_finish).performClick();
        MeasuringDeviceLink.waitFor(() -> activity.findViewById(R.id.tv_fixB) != null
                && "Steady".equals(((TextView) activity.findViewById(R.id.tv_fixB)).getText().toString()));
        shadowOf(activity).clickMenuItem(R.id.save);

        File output = new File(Samba.SHARE, "emr_output.csv");
        MeasuringDeviceLink.waitFor(() -> read(output).split(",").length >= 24);
        String[] row = read(output).split(",");
        assertEquals("Rossi", row[1]);
        assertEquals("Mario", row[2]);
        assertEquals("2017-05-06", row[3]);
        assertEquals("P-42", row[4]);
        assertEquals("2", row[20]);
        assertTrue(row[0].startsWith("20"));
    }

    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
