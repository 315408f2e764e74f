/*
 * Checks the DP data editor that MeasurementActivity hosts when DP is the saved modality; no
 * device is connected. openDp saves the modality, builds the activity and drains the main looper.
 * click and tap also drain it after each event, so LiveData and chart updates have landed before
 * the asserts run. One test loads sample data and reads the chart's three data sets, the third
 * holding the light-source values. The other selects an eye, taps the chart centre, and checks
 * that the view model, the chart entries and the shown text all take the tapped point for that eye
 * only.
 */
package it.evviria.adaptica.presentation.measurement.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import it.evviria.adaptica.baseadaptica.AdapticaPreferences;
import it.evviria.adaptica.baseadaptica.data.enum_data.MeasureModality;
import it.evviria.adaptica.measurement.R;
import it.evviria.adaptica.presentation.measurement.MeasurementActivity;
import it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config.DPCorrectDataFragment;
import it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config.DPCorrectDataViewModel;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DpCorrectDataTest {

    /** DP saved as the modality (what home's type dialog saves), then Measure opens MeasurementActivity. */
    private MeasurementActivity openDp() {
        AdapticaPreferences.INSTANCE.writeMeasureModality(MeasureModality.MODALITY_DP_APP);
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void click(MeasurementActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends a down and an up at one point 50 ms apart with the same down time, so the chart sees a
     * short tap rather than a drag.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(MeasurementActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Uses exact float equality after unboxing, so it matches only an entry holding exactly the
     * pair's x and y.
     */
    private static boolean hasEntry(LineDataSet set, Pair<Float, Float> point) {
        for (Entry e : set.getValues()) {
            if (e.getX() == point.getFirst() && e.getY() == point.getSecond()) return true;
        }
        return false;
    }

    @Test
    public void dpModalityOpensTheEditorAndAddDataLoadsTheCurvesAndLightSource() {
        MeasurementActivity activity = openDp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DPCorrectDataFragment);

        click(activity, R.id.btn_add_data);
        LineChart chart = activity.findViewById(R.id.output_data_line);
        // Three data sets: index 0 is the left eye's and index 1 the right's, as the show-left and
        // edit checks below use them, and index 2 is the light curve.
        assertEquals(3, chart.getData().getDataSets().size());
        LineDataSet light = chart.getData().getDataSets().get(2);
        // The light curve has 1401 points; it is sampled at index 499 (0), 500 (12) and 1000 (2).
        assertEquals(1401, light.getValues().size());
        assertEquals(0f, light.getValues().get(499).getY(), 0f);
        assertEquals(12f, light.getValues().get(500).getY(), 0f);
        assertEquals(2f, light.getValues().get(1000).getY(), 0f);

        click(activity, R.id.btn_show_left);
        // Show-left turns set 0's visibility off and relabels the button to end with the hide
        // string.
        assertFalse(chart.getData().getDataSets().get(0).isVisible());
        assertTrue(text(activity, R.id.btn_show_left).endsWith(activity.getString(R.string.hide)));
    }

    @Test
    public void editingAPointOnEachEyeTakesTheTappedChartValue() {
        MeasurementActivity activity = openDp();
        DPCorrectDataFragment fragment = (DPCorrectDataFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        DPCorrectDataViewModel model = ViewModelProviders.of(fragment).get(DPCorrectDataViewModel.class);
        LineChart chart = activity.findViewById(R.id.output_data_line);
        click(activity, R.id.btn_add_data);

        // The chart must be laid out with a non-zero size, or the centre tap would land at 0,0.
        assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
        click(activity, R.id.btn_edit_left);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_text_group).getVisibility());
        // Before any tap the left point's text contains 41.1.
        assertTrue(text(activity, R.id.tv_pupil_shrink_st).contains("41.1"));
        ((RadioGroup) activity.findViewById(R.id.rg_config_point)).getChildAt(0).performClick();
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        Pair<Float, Float> left = model.getLeftShrinkSt().getValue();
        // The x must differ from 4.85, showing that the tap replaced the value held before.
        assertNotEquals(4.85f, left.getFirst(), 0f);
        assertTrue(hasEntry(chart.getData().getDataSets().get(0), left));
        // Spaces on both sides make the match exact rather than part of a longer number.
        assertTrue(text(activity, R.id.tv_pupil_shrink_st).contains(" " + left.getSecond() + " "));

        click(activity, R.id.btn_edit_right);
        // Edit-right clears the left-edit flag, so the same centre tap now goes to set 1 and
        // leaves the left point unchanged.
        assertFalse(model.getEditLeftChart().getValue());
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        Pair<Float, Float> right = model.getRightShrinkSt().getValue();
        assertTrue(hasEntry(chart.getData().getDataSets().get(1), right));
        assertEquals(left, model.getLeftShrinkSt().getValue());
        assertTrue(text(activity, R.id.tv_pupil_shrink_st).contains(" " + right.getSecond() + " "));
    }
}
