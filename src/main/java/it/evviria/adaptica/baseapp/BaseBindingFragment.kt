/*
 * Base fragment that inflates a data-binding layout chosen by the subclass and then runs three
 * setup hooks. onCreateView fills binding, so subclasses may use it from onViewCreated onward, and
 * the hooks fire in a fixed order: start, view setup, observers.
 */
package it.evviria.adaptica.baseapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseBindingFragment<T: ViewDataBinding> : Fragment() {

    abstract fun getLayout(): Int

    abstract fun onStartView()

    abstract fun onInitObservers()

    abstract fun onInitView()

    // **********************************************************************************************
    // *** Fields
    // **********************************************************************************************

    protected lateinit var binding: T

    // **********************************************************************************************
    // *** Overriden methods
    // **********************************************************************************************

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayout(), container, false)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers come last, so any value they receive at once finds the views already prepared
        // by the earlier hooks.
        onStartView()
        onInitView()
        onInitObservers()
    }
}
