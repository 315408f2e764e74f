package me.fhq.basekits.common;

import it.evviria.adaptica.baseadaptica.BaseAdapticaApplication;

/**
 * Base application class of the kit; the app's own application class extends it. It is the measurement
 * module's BaseAdapticaApplication, so that module's instance and REST clients are set when the app starts.
 */
public class BWAppContext extends BaseAdapticaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
