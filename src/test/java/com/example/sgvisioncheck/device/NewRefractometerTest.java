/*
 * Robolectric tests that pair the measuring device from the screening screen, then check what that
 * screen shows and which requests the device received. Before each test the school server starts
 * and a fresh MeasuringDevice is installed and bonded; after it the shared service disconnects,
 * the link is unplugged, any opened activities are destroyed and the server stops. pair is the
 * shared path: it opens the pairing screen, waits for exactly one scan result, connects to it and
 * returns the screening activity once the pairing screen has finished.
 */
package com.example.sgvisioncheck.device;

import static com.example.sgvisioncheck.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sgvisioncheck.AppTestSupport;
import com.example.sgvisioncheck.bluetooth.NewYanService;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.example.sgvisioncheck.ui.activity.NewDeviceActivity;
import com.example.sgvisioncheck.widget.HomeLayout;
import com.jmwyw.sgvisioncheckks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import it.evviria.adaptica.standin.MeasuringDevice;
import it.evviria.adaptica.standin.MeasuringDeviceLink;
import it.evviria.adaptica.standin.MeasuringDeviceSocketShadow;
import schoolserver.SchoolServer;

/** Pairing the new refractometer through the measurement SDK and measuring with it from the screening screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeasuringDeviceSocketShadow.class)
public class NewRefractometerTest {
    private SchoolServer server;
    private ActivityController<DetailActivity> screening;
    private ActivityController<NewDeviceActivity> pairing;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own device and request
     * log.
     */
    private final MeasuringDevice device = new MeasuringDevice();

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        MeasuringDeviceLink.install(device);
        MeasuringDeviceLink.bond(device);
    }

    @After
    public void tearDown() {
        // getInstance returns one shared service, so a connection left open would carry into the
        // next test.
        NewYanService.getInstance().disconnect();
        MeasuringDeviceLink.unplug();
        if (pairing != null) {
            pairing.pause().stop().destroy();
        }
        if (screening != null) {
            screening.pause().stop().destroy();
        }
        server.stop();
    }

    private DetailActivity pair() {
        screening = Screening.open();
        DetailActivity detail = screening.get();
        // Robolectric only records the started intent, so the pairing activity is built from it by
        // hand.
        detail.findViewById(R.id.iv_new_show).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewDeviceActivity.class.getName(), next.getComponent().getClassName());
        pairing = Robolectric.buildActivity(NewDeviceActivity.class, next).setup();
        NewDeviceActivity screen = pairing.get();
        ListView lv = screen.findViewById(R.id.lv);
        // The list has no adapter until the scan reports, so wait for one holding exactly the
        // bonded device.
        await("scan", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(device.name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_connect).performClick();
        // Connecting finishes the pairing screen, which marks the end of the attempt; the status
        // check confirms it succeeded.
        await("connected", screen::isFinishing);
        assertTrue(NewYanService.getInstance().getConnectStatus());
        return detail;
    }

    @Test
    public void newRefractometerReportShowsOnScreeningScreen() {
        AppSetting.getInstance().setDeviceType(1); // the old refractometer was the last one connected
        DetailActivity detail = pair();
        // Pairing enables the measure button even with the stored type of 1.
        assertTrue(detail.findViewById(R.id.btn_check_qg).isEnabled());
        ((HomeLayout) detail.findViewById(R.id.hl)).checkQg();
        TextView right = detail.findViewById(R.id.tv_qu_right);
        // Only this field is awaited; the others are asserted right away, so they must be set no
        // later than it.
        await("report shown", () -> "-1.25".equals(right.getText().toString()));
        assertEquals("-0.5", ((TextView) detail.findViewById(R.id.tv_san_right)).getText().toString());
        assertEquals("-0.75", ((TextView) detail.findViewById(R.id.tv_qu_left)).getText().toString());
        assertEquals("-0.25", ((TextView) detail.findViewById(R.id.tv_san_left)).getText().toString());
        assertEquals("90", ((TextView) detail.findViewById(R.id.tv_zw_right)).getText().toString());
        // parameters, then the start of the measurement, then status polls until it is done
        int start = device.requests.indexOf(MeasuringDevice.START_MEAS);
        // indexOf finds the first START_MEAS, so the order is checked for the first measurement
        // only.
        assertEquals(MeasuringDevice.SET_MEAS_PAR, (int) device.requests.get(start - 1));
        assertTrue(device.requests.lastIndexOf(MeasuringDevice.GET_MEAS_STATUS) > start);
    }

    @Test
    public void reconnectingDoesNotReplayTheLastReportOnTheNextStudent() {
        DetailActivity detail = pair();
        ((HomeLayout) detail.findViewById(R.id.hl)).checkQg();
        TextView right = detail.findViewById(R.id.tv_qu_right);
        await("report shown", () -> "-1.25".equals(right.getText().toString()));
        ListView students = detail.findViewById(R.id.lv);
        students.performItemClick(students.getAdapter().getView(1, null, students), 1, 1);
        // Selecting the student at position 1 resets the report field to "/" at once.
        assertEquals("/", right.getText().toString());

        detail.findViewById(R.id.iv_new_show).performClick();
        // The old pairing activity is destroyed before a new one is built from the next recorded
        // intent.
        pairing.pause().stop().destroy();
        pairing = Robolectric.buildActivity(NewDeviceActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        pairing.get().findViewById(R.id.btn_disconnect).performClick();
        await("disconnected", () -> !NewYanService.getInstance().getConnectStatus());
        pairing.get().findViewById(R.id.btn_flush).performClick(); // scanning registers with the SDK again
        // One second of real time with the main looper running gives a replayed report the chance
        // to arrive; the field must still read "/".
        AppTestSupport.pass(1000);
        assertEquals("/", right.getText().toString());
    }

    @Test
    public void deviceErrorCountsAsFailedReading() {
        // Only the error code of the default results changes, from 0 to 54, so the reading fails
        // through that code alone.
        device.measureResultsJson = MeasuringDevice.DEFAULT_RESULTS.replace("\"Exam_ErrorCode\":0", "\"Exam_ErrorCode\":54");
        DetailActivity detail = pair();
        HomeLayout hl = detail.findViewById(R.id.hl);
        hl.checkQg();
        // a failed reading is retried once; the second failure ends the retries
        await("two failures", hl::getFalse);
        // A third START_MEAS would mean the retries did not stop.
        assertEquals(2, device.requests.stream().filter(r -> r == MeasuringDevice.START_MEAS).count());
    }
}
