/*
 * An empty view model that the settings activity obtains through ViewModelProviders.
 */
package it.evviria.adaptica.vision

import android.app.Application

import it.evviria.adaptica.baseadaptica.BaseApplicationViewModel

class VisionMeasureSettingModel(application: Application) : BaseApplicationViewModel(application) {


}
