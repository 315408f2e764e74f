/*
 * Activity for the DP data-correction screen, built on SystemStatusActivity. It supplies its
 * layout and container ids and hands its MeasurementViewModel to the base class through
 * baseViewModel.
 */
package it.evviria.adaptica.presentation.measurement.dp_measurement.dp_measurement_config

import android.os.Bundle

import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.measurement.MeasurementViewModel

class DPCorrectDataActivity : SystemStatusActivity() {

    private lateinit var measurementViewModel: MeasurementViewModel

    /**
     * The base class sees the measurement model through its SystemStatusViewModel type, so
     * MeasurementViewModel must extend it.
     */
    override val baseViewModel: SystemStatusViewModel get() = measurementViewModel

    override fun getLayoutRes(): Int {
        return R.layout.activity_dpcorrect_data
    }

    override fun getContainerId(): Int {
        return R.layout.activity_dpcorrect_data
    }

    override fun setupViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so this layout replaces any content the base class has set.
        setContentView(R.layout.activity_dpcorrect_data)

        initData()
    }

    private fun initData() {

    }

}
