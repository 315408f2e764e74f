/*
 * Contract for a host that can navigate back when asked.
 */
package it.evviria.adaptica.baseapp

interface BaseActivityCallback {

    fun goBack()
}
