/*
 * Measures a patient with a connected measuring device and watches what the result screen sends to
 * a cloud service. The service is started once for the whole class, so its token and analysis
 * counters carry over between tests; each test therefore reads them before measuring and compares
 * differences, never absolute values. The device answers through the shadowed socket and is
 * unplugged after each test. Whether an upload happens depends on package 17 appearing in the
 * device's installed packages, and the token written to preferences decides whether a renewal is
 * needed.
 */
package it.evviria.adaptica.baseadaptica.cloud;

import static it.evviria.adaptica.standin.MeasuringDeviceLink.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.presentation.measurement.normal.NormalMeasurementTest;
import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;
import standin.CloudService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The normal result screen sends the pupil images to the cloud service stand-in when the device has package 17. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudUploadTest {

    /**
     * Static because it is started in BeforeClass and stopped in AfterClass.
     */
    private static CloudService cloud;
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh device and its
     * own installed packages and request log.
     */
    private final MeasuringDevice device = new MeasuringDevice();
    private MeasurementActivity activity;

    @BeforeClass
    public static void startTheService() throws Exception {
        cloud = CloudService.start();
    }

    @AfterClass
    public static void stopTheService() {
        cloud.stop();
    }

    @After
    public void unplug() {
        // Disconnects the device after every test so the next one connects from scratch.
        MeasuringDeviceLink.unplug();
    }

    /** Connects the device, enters a patient and measures until the result screen has the pupil images. */
    private void measure() {
        MeasuringDeviceLink.connect(device);
        // Registers external storage with 1<<20 = 1,048,576 blocks in total, of which 1<<19 =
        // 524,288 are free and available, so any free-space check sees half the storage free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(NormalMeasurementTest.MediaFiles.class, "media");
        // Sticky, so receivers registered later by the activity still get the connectivity
        // broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // Written before the activity is built so it starts in 2WIN modality.
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_2WIN);
        activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.group).isShown());
        ((EditText) activity.findViewById(R.id.et_patient_name)).setText("Anna Bianchi");
        activity.findViewById(R.id.et_date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so this sets 4 March 2018.
        picker.updateDate(2018, 2, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.bt_send).performClick();
        // Ends once the result view exists and the device has been asked for the measurement
        // images, which is the point from which an upload can start.
        waitFor(() -> activity.findViewById(R.id.tv_od_ds_value) != null
                && device.requests.contains(MeasuringDevice.GET_MEAS_IMG));
    }

    private String lastToast() {
        // The toast uses a custom view, so its text is read from the customToastTitle view rather
        // than from the toast's own message.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.customToastTitle)).getText().toString();
    }

    @Test
    public void uploadWithAValidToken() {
        device.installedPackages.add(17);
        AdapticaPreferences.INSTANCE.writeToken(cloud.issueToken());
        // Counters from earlier tests in the class are recorded here as the baseline.
        int tokens = cloud.issuedTokens();
        int analyses = cloud.analyses();
        measure();
        waitFor(() -> cloud.analyses() == analyses + 1
                && lastToast().equals(activity.getString(R.string.success_ai_data_message)));
        // A valid token is used as it is, and no new one is issued.
        assertEquals(tokens, cloud.issuedTokens());
        assertEquals("2W-000123", cloud.lastAnalysis().get("20504").getAsString());
        // Fails if the cloud icon still shows ic_cloud_off after the upload.
        assertNotEquals(R.drawable.ic_cloud_off,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_cloud)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anExpiredTokenIsRenewedOnceAndTheCallRetried() {
        device.installedPackages.add(17);
        AdapticaPreferences.INSTANCE.writeToken(cloud.issueToken());
        // Makes the stored token invalid, so the first upload call has to renew it.
        cloud.expireTokens();
        int tokens = cloud.issuedTokens();
        int analyses = cloud.analyses();
        measure();
        waitFor(() -> cloud.analyses() == analyses + 1);
        // Exactly one renewal happens, and the retried call then counts as a single new analysis.
        assertEquals(tokens + 1, cloud.issuedTokens());
        // The renewed token is named after the issue count: with 3 tokens issued before, the
        // renewal is the 4th and "token-4" is stored.
        assertEquals("token-" + (tokens + 1), AdapticaPreferences.INSTANCE.readToken());
    }

    @Test
    public void noUploadWithoutPackage17() throws Exception {
        int analyses = cloud.analyses();
        measure();
        waitFor(() -> activity.findViewById(R.id.tv_od_ds_value).isShown());
        // The wait gives an upload time to land if one were started; the count must still equal
        // the baseline.
        Thread.sleep(1000);
        assertEquals(analyses, cloud.analyses());
    }
}
