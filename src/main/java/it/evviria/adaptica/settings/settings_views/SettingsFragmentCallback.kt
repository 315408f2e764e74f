/*
 * Declares the hook that pages use to tell their host that setup has finished.
 */
package it.evviria.adaptica.settings.settings_views

interface SettingsFragmentCallback {
    fun initCompleted()
}
