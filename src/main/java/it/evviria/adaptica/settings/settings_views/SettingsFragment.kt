/*
 * Hosts the settings screen as four tabbed pages in a ViewPager, each page a child fragment.
 * onStartView casts the hosting activity to SettingsActivityCallback and gets the shared
 * SettingsViewModel from it. onInitView needs that callback already set, because it hands it to
 * every page. onInitView then builds the pages, registers them with the adapter, starts a page's
 * operations when that page is selected, and swaps the progress bar for the content. Two of the
 * pages also receive this fragment as SettingsFragmentCallback, so they can call initCompleted.
 */
package it.evviria.adaptica.settings.settings_views

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.onPageSelected
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.SettingsViewModel
import it.evviria.adaptica.settings.adapters.ViewPagerFragmentAdapter
import it.evviria.adaptica.settings.settings_views.settings_customization.SettingsCustomizationFragment
import it.evviria.adaptica.settings.settings_views.settings_status.SettingsStatusFragment
import it.evviria.adaptica.settings.settings_views.settings_wifi.SettingsWiFiFragment
import it.evviria.adaptica.settings.settings_views.settings_wifi_list.SettingsWiFiListFragment
import it.evviria.adaptica.utils.ifLet

class SettingsFragment : BaseFragment(), SettingsFragmentCallback {

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * Assigned only in onStartView; the cast throws ClassCastException when the hosting activity
     * does not implement the interface.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback
    private lateinit var settingsViewModel: SettingsViewModel
    private var dialog: AlertDialog? = null

    private lateinit var adapter: ViewPagerFragmentAdapter
    private lateinit var settingsStatusFragment: SettingsStatusFragment
    private lateinit var settingsWiFiFragment: SettingsWiFiFragment
    private lateinit var settingsWiFiListFragment: SettingsWiFiListFragment
    private lateinit var settingsCustomizationFragment: SettingsCustomizationFragment

    override fun getLayout(): Int {
        return R.layout.fragment_settings
    }

    override fun onStartView() {
        settingsActivityCallback = activity as SettingsActivityCallback
        // The !! throws NullPointerException if the activity supplies no view model.
        settingsViewModel = settingsActivityCallback.onGetSettingsViewModel()!!
    }

    override fun onInitView() {
        // The status and customization pages also get this fragment, so they can call
        // initCompleted.
        settingsStatusFragment = SettingsStatusFragment.newInstance().also {
            it.setCallbacks(settingsActivityCallback, this@SettingsFragment)
        }

        settingsWiFiFragment = SettingsWiFiFragment.newInstance().also {
            it.setCallback(settingsActivityCallback)
        }

        settingsWiFiListFragment = SettingsWiFiListFragment.newInstance().also {
            it.setCallback(settingsActivityCallback)
        }

        settingsCustomizationFragment = SettingsCustomizationFragment.newInstance().also {
            it.setCallbacks(settingsActivityCallback, this@SettingsFragment)
        }

        // Registration order sets the page indices 0 to 3, which the selection handler below
        // relies on; the last title is a literal rather than a string resource.
        adapter = ViewPagerFragmentAdapter(activity!!.supportFragmentManager).apply {
            addFragment(settingsStatusFragment, getString(R.string.general))
            addFragment(settingsWiFiFragment, getString(R.string.wi_fi_status))
            addFragment(settingsWiFiListFragment, getString(R.string.wi_fi_connect))
            addFragment(settingsCustomizationFragment, "Customization")
        }

        view!!.findViewById<ViewPager>(R.id.vp_settings).apply {
            adapter = this@SettingsFragment.adapter
            // With four pages, a limit of 4 keeps every page retained while it is not visible.
            offscreenPageLimit = 4
            // Each page starts its operations when it gets selected
            onPageSelected { target ->
                when (target) {
                    // Indices match the addFragment order above; any other index is ignored.
                    0 -> settingsStatusFragment.initOperations()
                    1 -> settingsWiFiFragment.initOperations()
                    2 -> settingsWiFiListFragment.initOperations()
                    3 -> settingsCustomizationFragment.initOperations()
                }
            }
        }.also {
            // Ties the tabs to the pager, so moving either one moves the other.
            view!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(it)
        }

        initCompleted()
    }

    override fun onStop() {
        super.onStop()

        // A null dialog skips this step.
        dialog?.let { dialog ->
            dialog.ifLet({ it.isShowing }, { it.dismiss() })
        }
    }

    override fun onInitObservers() {}

    /**
     * Each findViewById goes through view!!, so calling this when there is no view throws
     * NullPointerException.
     */
    override fun initCompleted() {
        view!!.findViewById<ProgressBar>(R.id.pb_settings).visibility = View.GONE
        view!!.findViewById<Group>(R.id.group_settings).visibility = View.VISIBLE
    }
}
