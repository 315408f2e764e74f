/*
 * Template for activities: onCreate inflates the subclass layout, installs its toolbar as the
 * action bar and only then calls setupViews, so subclasses can look up views there. Back presses
 * go first to a visible fragment implementing OnBackInterface, and fragments are swapped into the
 * subclass container, tagged by class name.
 */
package it.evviria.adaptica.baseapp

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import it.evviria.adaptica.measurement.R

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutRes(): Int

    abstract fun getContainerId(): Int

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutRes())

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setupViews()
    }

    override fun onBackPressed() {
        // Only the first visible handler gets the event; when one is found, the default back
        // behaviour of popping the back stack or finishing does not run.
        val handler = supportFragmentManager.fragments.firstOrNull { it.isVisible && it is OnBackInterface }
        if (handler != null)
            (handler as OnBackInterface).onBackPressed()
        else
            super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false

        when (item.itemId) {
            // The toolbar's up arrow is treated like a back press; any other item returns false so
            // it falls through.
            android.R.id.home -> {
                onBackPressed()
                result = true
            }
        }

        return result
    }

    protected fun switchFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction().replace(getContainerId(), fragment, fragment.javaClass.name)

        if (addToBackStack)
            transaction.addToBackStack("")

        // commitAllowingStateLoss lets a switch made after the state is saved go through instead
        // of throwing, though it may be lost if that state is later restored.
        transaction.commitAllowingStateLoss()
    }

    fun showDialog(dialogFragment: DialogFragment, dialogName: String) = dialogFragment.show(supportFragmentManager, dialogName)
}
