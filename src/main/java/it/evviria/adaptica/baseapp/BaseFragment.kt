package it.evviria.adaptica.baseapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

/**
 * The non-binding twin of BaseBindingFragment: the layout from getLayout is inflated plainly.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayout(): Int

    abstract fun onStartView()

    abstract fun onInitObservers()

    abstract fun onInitView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayout(), container, false)

    /**
     * Hooks run in this fixed order: onInitView needs what onStartView made.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onStartView()
        onInitView()
        onInitObservers()
    }

    fun showLongToast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
}
