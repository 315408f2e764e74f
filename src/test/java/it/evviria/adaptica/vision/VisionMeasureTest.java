/*
 * Exercises the Vision screens against a VisionChart that ChartLink advertises at a fixed address.
 * setUp makes Rx IO work run in place and puts Rx computation work on a TestScheduler. It also
 * grants location, camera and storage permissions and turns GPS on. settle then alternates
 * main-looper idles with one-second steps of that scheduler. The tests cover connecting by a
 * scanned code, reconnecting to the kept address, keeping the wear class across recreation, and
 * saving a VisionEntity to the database and EventBus. They also cover AI mode driven by the
 * chart's answers, and calibration. tearDown destroys the BLE singleton and clears the Rx hooks.
 */
package it.evviria.adaptica.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.storage.db.AdapticaRoomDatabase;
import it.evviria.adaptica.baseadaptica.storage.db.entity.VisionEntity;
import it.evviria.adaptica.measurement.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.VisionChart;

@RunWith(RobolectricTestRunner.class)
public class VisionMeasureTest {

    /**
     * The chart is advertised at this address, and the connect test expects it to be kept in
     * preferences.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * A virtual clock: Rx timers on the computation scheduler fire only when settle advances it.
     */
    private final TestScheduler time = new TestScheduler();
    private final VisionChart chart = new VisionChart("HS-VISION-01");

    @Before
    public void setUp() {
        // The trampoline scheduler runs IO work at once on the calling thread, so no background
        // thread needs to be awaited.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Advertised after permissions and GPS are in place, so a scan started by the screen can
        // find the chart.
        ChartLink.advertise(app, chart, MAC);
    }

    @After
    public void tearDown() {
        // BleManager is a singleton that outlives the test; without this, the next test could
        // start with a stale connection.
        BleManager.getInstance().destroy();
        // Without a reset, the trampoline and TestScheduler hooks would stay in force for every
        // later test in the process.
        RxJavaPlugins.reset();
    }

    /** Runs what the main thread and the delayed (Rx timer) work have pending. */
    private void settle() {
        // Each round lets the main thread run what is queued, then fires the timers due within one
        // more virtual second; six rounds move the clock 6 s in all. The final idle handles what
        // the last step posted.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            time.advanceTimeBy(1, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Vision, scans the chart's QR code (its BLE name) and lets it connect. */
    private VisionMeasureActivity openAndConnect() {
        VisionMeasureActivity activity = Robolectric.buildActivity(VisionMeasureActivity.class).setup().get();
        activity.findViewById(R.id.btn_scan).performClick();
        settle();
        // The scan button starts CaptureActivity for a result; the test reads that request rather
        // than a camera.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A static field sets the code the capture screen returns, so the code read is the chart's
        // name.
        CaptureActivity.codeToRead = chart.getName();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture screen's result is handed back to Vision, as the system would deliver it.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        settle();
        return activity;
    }

    private void tapRow(VisionMeasureActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid_view);
        // A null view is passed, and the position doubles as the row id.
        grid.performItemClick(null, position, position);
        settle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsByScannedNameAndTappingARowMovesThePointer() {
        VisionMeasureActivity activity = openAndConnect();

        // The test expects this tip text once the chart has connected.
        assertEquals("成功连接视力表", text(activity, R.id.tv_tip));
        assertEquals(MAC, AdapticaPreferences.INSTANCE.readBleVisionTableMac());
        assertTrue(chart.isOpen());
        // On connecting, the screen sends the chart its default setup: distance 3 and optotype
        // kind 'e'.
        assertEquals(3, chart.getDistance());
        assertEquals('e', chart.getKind());

        activity.findViewById(R.id.btnright).performClick();
        // After the right eye is chosen, row 7 points the chart at 0.5 and shows 4.5 in the result
        // field.
        tapRow(activity, 7);

        assertEquals("0.5", chart.getPointedValue());
        assertEquals("4.5", text(activity, R.id.tv_lyr));
        // The row's five optotypes, read back from the chart, are drawn.
        assertEquals(5, ((LinearLayout) activity.findViewById(R.id.viewShow)).getChildCount());
    }

    @Test
    public void reconnectsToTheKeptAddressWithoutScanning() {
        // Finishing the first screen leaves its address kept in preferences for the second.
        openAndConnect().finish();

        VisionMeasureActivity activity = Robolectric.buildActivity(VisionMeasureActivity.class).setup().get();
        settle();

        assertEquals("成功连接视力表", text(activity, R.id.tv_tip));
        // Two open commands, one for each connection, show that the second screen reconnected even
        // though the test made no second scan.
        assertEquals(2, java.util.Collections.frequency(chart.getCommands(), "{service:open}"));
    }

    @Test
    public void turningTheScreenKeepsTheChosenWearClass() {
        // Both a corrected class and the naked-eye class must survive recreation.
        for (int wearClass : new int[]{R.id.rb_wear_correct, R.id.no_glasses}) {
            ActivityController<VisionMeasureActivity> screen = Robolectric.buildActivity(VisionMeasureActivity.class).setup();
            screen.get().findViewById(wearClass).performClick();
            // recreate destroys the activity and builds it again from its saved state, as a screen
            // rotation does.
            screen.recreate();
            assertTrue(((RadioButton) screen.get().findViewById(wearClass)).isChecked());
            screen.pause().stop().destroy();
        }
    }

    /**
     * EventBus calls only public subscriber methods, so both the class and onVision are public.
     */
    public static class Saved {
        final List<VisionEntity> entities = new ArrayList<>();

        @Subscribe
        public void onVision(VisionEntity entity) {
            entities.add(entity);
        }
    }

    @Test
    public void savesTheMeasuredEyesAsAVisionEntity() {
        Saved saved = new Saved();
        EventBus.getDefault().register(saved);
        try {
            VisionMeasureActivity activity = openAndConnect();
            activity.findViewById(R.id.btnright).performClick();
            // Right eye at row 7 and left eye at row 6 are expected to give 4.5 and 4.4.
            tapRow(activity, 7);
            activity.findViewById(R.id.btnleft).performClick();
            tapRow(activity, 6);
            // Naked eye: its corrected values are hidden, so none are asked for.
            activity.findViewById(R.id.no_glasses).performClick();

            // Saving writes the row to the Room database and posts the entity to the default bus,
            // which Saved collects.
            activity.findViewById(R.id.btn_savedata).performClick();
            settle();

            List<VisionEntity> rows = AdapticaRoomDatabase.Companion.getDatabase(activity).visionDao().getAllVisionReport();
            assertEquals(1, rows.size());
            assertEquals("4.5", rows.get(0).getRightVision());
            assertEquals("4.4", rows.get(0).getLeftVision());
            // The naked-eye choice is stored as wearing type 4.
            assertEquals(Integer.valueOf(4), rows.get(0).getWearingGlassesType());
            assertEquals(1, saved.entities.size());
            // Matching ids show that the posted entity and the stored row describe the same
            // person.
            assertEquals(rows.get(0).getScreeningInspectedObjectId(), saved.entities.get(0).getScreeningInspectedObjectId());
            // The form is reset for the next person.
            assertEquals(activity.getString(R.string.not_example), text(activity, R.id.tv_lyr));
        } finally {
            // The default bus is global, so the subscriber must not stay registered into later
            // tests.
            EventBus.getDefault().unregister(saved);
        }
    }

    @Test
    public void inAiModeTheChartsAnswersMoveTheRows() throws Exception {
        VisionMeasureActivity activity = openAndConnect();
        // Settings: AI mode.
        activity.findViewById(R.id.et_setting).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<VisionMeasureSettingActivity> settings =
                Robolectric.buildActivity(VisionMeasureSettingActivity.class, open.intent).setup();
        settings.get().findViewById(R.id.rb_ai).performClick();
        settings.get().findViewById(R.id.rb_5m).performClick();
        settings.get().findViewById(R.id.rb_c).performClick();
        settings.pause().stop().destroy();
        // Canceled with no data: the chosen options must take effect from the settings screen
        // itself, not from a returned intent.
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        settle();
        // The chart is told the new distance and symbol.
        assertEquals(5, chart.getDistance());
        assertEquals('c', chart.getKind());

        // The right eye's test starts at the first row once the count-down ends.
        activity.findViewById(R.id.btnright).performClick();
        // The count-down is not driven by the virtual clock alone, so the test first waits 6.3 s
        // of real time and then settles.
        Thread.sleep(6300);
        settle();
        assertEquals("0.1", chart.getPointedValue());

        // Answering the optotype the chart points at counts as correct and moves one row down,
        // from 0.1 to 0.12.
        chart.answer(chart.pointedOptotype());
        settle();
        assertEquals("0.12", chart.getPointedValue());

        // A wrong answer on that row reaches its limit: the test goes back up a row.
        chart.answer(chart.pointedOptotype() + 1);
        settle();
        assertEquals("0.1", chart.getPointedValue());
        assertEquals("4.0", text(activity, R.id.tv_lyr));

        // Seen again at the top row: the right eye is done and the left eye is announced.
        chart.answer(chart.pointedOptotype());
        settle();
        // The test expects the chart's spoken list to contain 1 once the right eye is finished.
        assertTrue(chart.getSpoken().contains(1));
        assertEquals("4.0", text(activity, R.id.tv_lyr));
    }

    @Test
    public void calibrationRefusesAValueOutsideThreePercentAndSendsZoomWithin() throws Exception {
        VisionMeasureActivity activity = openAndConnect();
        activity.findViewById(R.id.et_setting).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        VisionMeasureSettingActivity settings =
                Robolectric.buildActivity(VisionMeasureSettingActivity.class, open).setup().get();
        settings.findViewById(R.id.btn_adjust_vision).performClick();
        Intent adjust = shadowOf(settings).getNextStartedActivity();
        VisionAdjustActivity calibration = Robolectric.buildActivity(VisionAdjustActivity.class, adjust).setup().get();
        // The stored value is read first, so the test can check that a refused entry leaves it
        // unchanged.
        float before = AdapticaPreferences.INSTANCE.readAdjustVisionValue();
        EditText side = calibration.findViewById(R.id.et_adjust_value);

        // An entry of 40 is refused: a retry toast appears, the stored value stays as it was and
        // the chart keeps zoom 100.
        side.setText("40");
        calibration.findViewById(R.id.bt_adjust).performClick();
        settle();
        assertEquals("请重新校准", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AdapticaPreferences.INSTANCE.readAdjustVisionValue(), 0f);
        assertEquals(100, chart.getZoom());

        // An entry of 37.0 is accepted: the chart receives zoom 99, the stored value becomes about
        // 1.51 and the screen finishes.
        side.setText("37.0");
        calibration.findViewById(R.id.bt_adjust).performClick();
        // The accepted path is given 300 ms of real time before settling, for work that the
        // virtual clock alone does not run.
        Thread.sleep(300);
        settle();
        assertEquals(99, chart.getZoom());
        assertEquals(1.51f, AdapticaPreferences.INSTANCE.readAdjustVisionValue(), 0.01f);
        assertTrue(calibration.isFinishing());
    }
}
