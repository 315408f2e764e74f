/*
 * Lets a fragment take over back presses that BaseActivity routes to it.
 */
package it.evviria.adaptica.baseapp

interface OnBackInterface {

    fun onBackPressed()
}
