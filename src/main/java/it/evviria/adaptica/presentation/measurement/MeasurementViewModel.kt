/*
 * Keeps the last fetched input config for the measurement screens, and the setter copies every
 * assignment, null included, onto the application's baseBadge.
 */
package it.evviria.adaptica.presentation.measurement

import it.evviria.adaptica.baseadaptica.BaseAdapticaApplication
import it.evviria.adaptica.baseadaptica.SystemStatusViewModel
import it.evviria.adaptica.baseadaptica.dto.InputConfigDTO

class MeasurementViewModel: SystemStatusViewModel() {

    var lastFetchedInputConfig: InputConfigDTO? = null
        set(value) {
            field = value
            BaseAdapticaApplication.instance.baseBadge.lastReadInputConfig = value
        }

}
