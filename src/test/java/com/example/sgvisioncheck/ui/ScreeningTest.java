/*
 * Tests keypad-driven class screening. The first test pairs a keypad from Bluetooth discovery. The
 * others run on the class screen: a full two-eye test ends in a report held by the server, and a
 * retest reuses those results as starting levels; submitting for a student who was never tested is
 * refused. All tests share one Keypad named SG_KEY01. openClass joins it to a Bluetooth device and
 * connects the BluetoothChatService singleton before building DetailActivity, and press sends one
 * key, then lets time pass. tearDown destroys whichever activity a test kept, stops the chat
 * service and stops the server.
 */
package com.example.sgvisioncheck.ui;

import static com.example.sgvisioncheck.AppTestSupport.await;
import static com.example.sgvisioncheck.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sgvisioncheck.AppTestSupport;
import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.bluetooth.BluetoothChatService;
import com.example.sgvisioncheck.common.AppSetting;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.example.sgvisioncheck.ui.activity.SppDeviceActivity;
import com.jmwyw.sgvisioncheckks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import keypad.Keypad;
import schoolserver.SchoolServer;

/** Class screening with the keypad: pairing, one student's test to a submitted report, an untested student. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreeningTest {
    private SchoolServer server;
    /**
     * The pairing test expects this name in the device list, while a keypad named SG_KEY99 is left
     * out.
     */
    private final Keypad keypad = new Keypad("SG_KEY01");
    /**
     * Holds the controller of the activity each test builds so tearDown can destroy it; it stays
     * null if a test builds none.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.grantBluetooth();
        SPUtil.instance.setAccountId(RuntimeEnvironment.getApplication(), 7);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Follows the lifecycle order so the activity's own pause, stop and destroy code runs
            // before the service is stopped.
            controller.pause().stop().destroy();
        }
        // The service is a process-wide instance from getInstance, so it is stopped after every
        // test whether or not that test connected it.
        BluetoothChatService.getInstance(RuntimeEnvironment.getApplication()).stop();
        server.stop();
    }

    @Test
    public void pairKeypad() throws Exception {
        ActivityController<SppDeviceActivity> c = Robolectric.buildActivity(SppDeviceActivity.class).setup();
        controller = c;
        SppDeviceActivity spp = c.get();
        // Only once discovery is running can the found broadcasts below reach the screen's
        // listener.
        await("discovery", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering()); // after the whitelist arrives
        BluetoothDevice device = AppTestSupport.keypadDevice(keypad, "00:11:22:33:44:55");
        BluetoothDevice stranger = AppTestSupport.keypadDevice(new Keypad("SG_KEY99"), "00:11:22:33:44:66");
        // The stranger is announced first; the list still ends with one row, SG_KEY01, so names
        // outside the list are dropped whatever their order.
        found(spp, stranger);
        found(spp, device);
        ListView lv = spp.findViewById(R.id.lv);
        await("keypad listed", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);

        AppTestSupport.join(keypad, device);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("SG_KEY01", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.tv_connect).performClick();
        await("connected", spp::isFinishing);
        // The screen finishes with result code 1, and the chat service reaches state 3, the same
        // value openClass waits for.
        assertEquals(1, shadowOf(spp).getResultCode());
        assertEquals(3, BluetoothChatService.getInstance(spp).getState());
        // The connected keypad's address is saved in AppSetting.
        assertEquals("00:11:22:33:44:55", AppSetting.getInstance().getSppaddress());
    }

    /**
     * Delivers the broadcast the system sends for each device discovered, with the device as its
     * extra.
     */
    private static void found(Activity activity, BluetoothDevice device) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /**
     * Connects the keypad before the screen exists, then waits for both the student list and the
     * connection, since both complete asynchronously. grid becomes the GradeInfo id; gname and
     * cname are the grade and class names.
     */
    private DetailActivity openClass(int grid, String gname, String cname) throws Exception {
        BluetoothDevice device = AppTestSupport.keypadDevice(keypad, "00:11:22:33:44:55");
        AppTestSupport.join(keypad, device);
        BluetoothChatService.getInstance(RuntimeEnvironment.getApplication()).connect(device);
        GradeInfo grade = new GradeInfo();
        grade.setId(grid);
        grade.setGname(gname);
        grade.setCname(cname);
        grade.setNum2(2);
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("grade", grade)).setup();
        controller = c;
        DetailActivity detail = c.get();
        ListView lv = detail.findViewById(R.id.lv);
        await("students", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        // Keys pressed before the connection reaches state 3 would not reach the screen.
        await("keypad connected", () -> BluetoothChatService.getInstance(detail).getState() == 3);
        return detail;
    }

    private void press(byte key) {
        // Fails at once if the keypad refuses to send the key.
        assertTrue(keypad.press(key));
        // Waiting 100 ms beyond that interval keeps the next key from arriving too soon.
        pass(900); // the screen takes one key per 800 ms
    }

    /** The side the "E" opens to, as the tester sees it: 1 up, 2 down, 3 left, 4 right. */
    private static byte opening(DetailActivity detail) {
        // w and h are the last pixel indices, not sizes. Each of the four edges is sampled at
        // min(w, h) points, and a side counts as open if any sampled pixel has a red channel above
        // 128.
        Bitmap e = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_eye)).getDrawable()).getBitmap();
        int w = e.getWidth() - 1;
        int h = e.getHeight() - 1;
        boolean[] open = new boolean[5];
        for (int i = 0; i < Math.min(w, h); i++) {
            // The top and bottom rows are sampled at x = i*w/h so the samples spread across a
            // wider bitmap. For 200x100, w=199 and h=99, so i=98 gives x=196, while the side
            // columns use y=i directly.
            open[1] |= Color.red(e.getPixel(i * w / h, 0)) > 128;
            open[2] |= Color.red(e.getPixel(i * w / h, h)) > 128;
            open[3] |= Color.red(e.getPixel(0, i)) > 128;
            open[4] |= Color.red(e.getPixel(w, i)) > 128;
        }
        // Index 0 is padding so that sides can be indexed 1 to 4. The sides are checked in that
        // order, so if more than one looks open, up wins over down, left and right.
        byte[] keys = {0, Keypad.UP, Keypad.DOWN, Keypad.LEFT, Keypad.RIGHT};
        for (int side = 1; side <= 4; side++) {
            if (open[side]) {
                return keys[side];
            }
        }
        throw new AssertionError("no opening");
    }

    @Test
    public void keypadTestOfOneStudentEndsInSubmittedReport() throws Exception {
        DetailActivity detail = openClass(101, "一年级", "1班");
        ListView lv = detail.findViewById(R.id.lv);
        // Selects the first student, whose report the server holds under 1001.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        await("countdown", () -> detail.findViewById(R.id.ll_check_luo).getVisibility() == View.VISIBLE);
        press(Keypad.START);
        TextView level = detail.findViewById(R.id.tv_eyenum);

        // Right eye from 4.5: right, right, then a miss at 4.7 gives 4.6.
        assertEquals("4.5", level.getText().toString());
        // at 3 m the 4.5 symbol is 14.5 mm wide
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 14.5f, detail.getResources().getDisplayMetrics()),
                detail.findViewById(R.id.iv_eye).getLayoutParams().width);
        // opening is read again before each press because each answer changes the symbol shown.
        press(opening(detail));
        press(opening(detail));
        press(Keypad.CANT_SEE);
        // tv_luo_right holds the finished right-eye result.
        assertEquals("4.6", ((TextView) detail.findViewById(R.id.tv_luo_right)).getText().toString());

        // Left eye after the pause: a miss at 4.5, then right at 4.4 gives 4.4.
        await("left eye", () -> detail.findViewById(R.id.ll_e).getVisibility() == View.VISIBLE);
        assertEquals("4.5", level.getText().toString());
        press(Keypad.CANT_SEE);
        press(opening(detail));
        assertEquals("4.4", ((TextView) detail.findViewById(R.id.tv_luo_left)).getText().toString());

        detail.findViewById(R.id.btn_kjj).performClick(); // wears frame glasses
        // The submit key sends the report, including the glasses choice clicked above.
        press(Keypad.SUBMIT);
        // The report appears only after the upload completes, so it is polled rather than read at
        // once.
        await("report held", () -> server.report(1001) != null);
        Map<String, String> report = server.report(1001);
        assertEquals("4.6", report.get("rev"));
        assertEquals("4.4", report.get("lev"));
        // isok reads "2" once the glasses button was clicked before submitting.
        assertEquals("2", report.get("isok"));
        TextView count = detail.findViewById(R.id.tv_count_show);
        // One of the class's two students is now counted as tested.
        await("count", () -> "1/2".equals(count.getText().toString()));
        // Spoken feedback is checked through the log lines written under the SpeechSynthesizer
        // tag.
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.contains("提交成功")));

        // Tested again, the right eye starts from its last result and the left from its own.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        await("countdown again", () -> detail.findViewById(R.id.ll_check_luo).getVisibility() == View.VISIBLE);
        press(Keypad.START);
        assertEquals("4.6", level.getText().toString());
        // A miss at 4.6 followed by a correct answer ends the right eye; the left eye then has to
        // start at its own stored 4.4.
        press(Keypad.CANT_SEE);
        press(opening(detail));
        await("left eye again", () -> detail.findViewById(R.id.ll_e).getVisibility() == View.VISIBLE
                && "4.4".equals(level.getText().toString()));
    }

    @Test
    public void untestedStudentIsNotSubmittedAndKeepsUntestedCount() throws Exception {
        DetailActivity detail = openClass(101, "一年级", "1班");
        ListView lv = detail.findViewById(R.id.lv);
        // Selects the second student, whose report would be held under 1002.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        await("countdown", () -> detail.findViewById(R.id.ll_check_luo).getVisibility() == View.VISIBLE);
        // Submitting before START raises a notice dialog instead of sending anything.
        press(Keypad.SUBMIT);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertEquals("请先进行测试后再次提交", message.getText().toString());
        press(Keypad.SUBMIT); // closes the notice
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Leaves time for any submission to reach the server before checking that none did.
        pass(500);
        assertNull(server.report(1002));
        // The tested count is unchanged at 0 of 2.
        assertEquals("0/2", ((TextView) detail.findViewById(R.id.tv_count_show)).getText().toString());
    }
}
