/*
 * Lets the GDPR dialog ask its host to close or open settings.
 */
package it.evviria.adaptica.home.views

interface SplashScreenCallback {
    fun onExit()
    fun onGoToSettings()
}
