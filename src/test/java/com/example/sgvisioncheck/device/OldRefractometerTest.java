/*
 * Robolectric test that pairs the old BLE refractometer from the screening screen, then checks
 * that one notified reading fills four result fields on that screen. OldRefractometerLink
 * advertises the device to the app's LE scan and delivers the reading through the app's GATT
 * callback. tearDown disconnects SpBleService and destroys whichever activities were opened before
 * stopping the server.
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
import com.example.sgvisioncheck.bluetooth.SpBleService;
import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.example.sgvisioncheck.ui.activity.DeviceActivity;
import com.jmwyw.sgvisioncheckks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import schoolserver.SchoolServer;
import standin.OldRefractometer;

/** Pairing the old BLE refractometer from the screening screen and reading its frame there. */
@RunWith(RobolectricTestRunner.class)
public class OldRefractometerTest {
    private SchoolServer server;
    private ActivityController<DetailActivity> screening;
    private ActivityController<DeviceActivity> pairing;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // getInstance returns a shared service, so its connection is closed here rather than left
        // for the next test.
        SpBleService.getInstance().disconnect();
        if (pairing != null) {
            pairing.pause().stop().destroy();
        }
        if (screening != null) {
            screening.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void pairedOldRefractometerFrameShowsOnScreeningScreen() {
        screening = Screening.open();
        DetailActivity detail = screening.get();
        detail.findViewById(R.id.iv_ble_show).performClick();
        // Robolectric only records the intent started by the BLE icon, so DeviceActivity is built
        // from it by hand.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), next.getComponent().getClassName());
        pairing = Robolectric.buildActivity(DeviceActivity.class, next).setup();
        DeviceActivity screen = pairing.get();

        OldRefractometer refractometer = new OldRefractometer("KR-1");
        // Each value must come back as its shortest decimal text, e.g. 0.75f as "0.75" and -0.5f
        // as "-0.5".
        refractometer.set(OldRefractometer.RS, -1.25f);
        refractometer.set(OldRefractometer.RC, -0.5f);
        refractometer.set(OldRefractometer.LS, 0.75f);
        refractometer.set(OldRefractometer.LC, -0.25f);
        OldRefractometerLink link = new OldRefractometerLink(refractometer, "00:11:22:33:44:77");
        // Sent after DeviceActivity is set up, since an advertisement reaches only the LE scans
        // registered at that moment.
        link.advertise();
        ListView lv = screen.findViewById(R.id.lv);
        await("listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("KR-1", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_connect).performClick();
        await("connected", screen::isFinishing);
        // The pairing screen must finish with result code 1, not RESULT_OK, which is -1.
        assertEquals(1, shadowOf(screen).getResultCode());

        // measure is false until the app enables notifications, so true shows the connection set
        // them up.
        assertTrue(link.measure());
        TextView right = detail.findViewById(R.id.tv_qu_right);
        // Only this field is awaited; the other three are asserted at once and must already be
        // set.
        await("frame shown", () -> "-1.25".equals(right.getText().toString()));
        assertEquals("-0.5", ((TextView) detail.findViewById(R.id.tv_san_right)).getText().toString());
        assertEquals("0.75", ((TextView) detail.findViewById(R.id.tv_qu_left)).getText().toString());
        assertEquals("-0.25", ((TextView) detail.findViewById(R.id.tv_san_left)).getText().toString());
    }
}
