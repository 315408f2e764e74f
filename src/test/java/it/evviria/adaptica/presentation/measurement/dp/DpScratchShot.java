package it.evviria.adaptica.presentation.measurement.dp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DpScratchShot {
    @Test
    public void shot() throws Exception {
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_DP_APP);
        MeasurementActivity a = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_add_data).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_edit_left).performClick();
        ShadowLooper.idleMainLooper();
        ((RadioGroup) a.findViewById(R.id.rg_config_point)).getChildAt(0).performClick();
        View chart = a.findViewById(R.id.output_data_line);
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth()/2f, chart.getHeight()/2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.getWidth()/2f, chart.getHeight()/2f, 0));
        ShadowLooper.idleMainLooper();
        System.out.println("CHART " + chart.getWidth() + "x" + chart.getHeight());
        View root = ((android.view.ViewGroup) chart.getParent());
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/dp-shot.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
