/*
 * Shows a settings screen with editable rows for three text lines and a shared folder address, all
 * backed by SettingsCustomizationViewModel. The host must call setCallbacks before the view is
 * created, because onViewCreated passes both callbacks to the view model. Each row's click opens a
 * dialog through SettingsActivity.showDialog. A dialog's save callback updates both the row's text
 * and the matching view-model property. The shared folder row shows its address through
 * hidePassword and opens only when the view model reports the shared folder as available.
 */
package it.evviria.adaptica.settings.settings_views.settings_customization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import it.evviria.adaptica.baseadaptica.dialog.PackageNotInstalledDialog
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.settings.SettingsActivity
import it.evviria.adaptica.settings.SettingsActivityCallback
import it.evviria.adaptica.settings.dialog.EditSharedFolderDialog
import it.evviria.adaptica.settings.dialog.EditTextDialog
import it.evviria.adaptica.settings.settings_views.SettingsFragmentCallback
import it.evviria.adaptica.settings.widget.SettingsRowCustomizationView

class SettingsCustomizationFragment : Fragment() {
    /**
     * Set only through setCallbacks; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var settingsActivityCallback: SettingsActivityCallback
    private lateinit var settingsCustomizationViewModel: SettingsCustomizationViewModel
    private lateinit var settingsFragmentCallback: SettingsFragmentCallback

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_settings_customization, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it can outlive a
        // recreated view. The callbacks are set on it again each time the view is created.
        settingsCustomizationViewModel =
            ViewModelProviders.of(this).get(SettingsCustomizationViewModel::class.java).apply {
                setCallbacks(settingsActivityCallback, settingsFragmentCallback)
            }
        // setupViews reads the view model, so it must come after the assignment above.
        setupViews()
        // Runs after setupViews, so the rows first show the values read before updateStatus is
        // called.
        initOperations()
    }

    fun setCallbacks(
        settingsActivityCallback: SettingsActivityCallback,
        settingsFragmentCallback: SettingsFragmentCallback
    ) {
        this.settingsActivityCallback = settingsActivityCallback
        this.settingsFragmentCallback = settingsFragmentCallback
    }

    /**
     * Public, so the host can ask the view model to refresh its status after the view is created.
     * Calling it earlier fails on the uninitialized lateinit view model.
     */
    fun initOperations() {
        settingsCustomizationViewModel.updateStatus()
    }

    private fun setupViews() {
        // view!! throws if called outside the created view; setupViews is only reached from
        // onViewCreated.
        val firstLineCustomization = view!!.findViewById<SettingsRowCustomizationView>(R.id.srv_first_line)
        val firstLineValue = settingsCustomizationViewModel.firstLineValue
        firstLineCustomization.setupViews(getString(R.string.first_line))
        // A stored empty string is shown as the no_value_set text instead of a blank row.
        firstLineCustomization.setValue(firstLineValue.ifEmpty { getString(R.string.no_value_set) })
        firstLineCustomization.setOnClick {
            // The dialog's starting text is read from the view model at click time, not from
            // firstLineValue above, so it reflects earlier saves.
            openEditDialog(
                getString(R.string.first_line_customization),
                settingsCustomizationViewModel.firstLineValue,
                onSaveClicked = { value ->
                    firstLineCustomization.setValue(value)
                    settingsCustomizationViewModel.firstLineValue = value
                }
            )
        }

        val secondLineCustomization = view!!.findViewById<SettingsRowCustomizationView>(R.id.srv_second_line)
        val secondLineValue = settingsCustomizationViewModel.secondLineValue
        secondLineCustomization.setupViews(getString(R.string.second_line))
        secondLineCustomization.setValue(secondLineValue.ifEmpty { getString(R.string.no_value_set) })
        secondLineCustomization.setOnClick {
            openEditDialog(
                getString(R.string.second_line_customization),
                settingsCustomizationViewModel.secondLineValue,
                onSaveClicked = { value ->
                    secondLineCustomization.setValue(value)
                    settingsCustomizationViewModel.secondLineValue = value
                }
            )
        }

        val thirdLineCustomization = view!!.findViewById<SettingsRowCustomizationView>(R.id.srv_third_line)
        val thirdLineValue = settingsCustomizationViewModel.thirdLineValue
        thirdLineCustomization.setupViews(getString(R.string.third_line))
        thirdLineCustomization.setValue(thirdLineValue.ifEmpty { getString(R.string.no_value_set) })
        thirdLineCustomization.setOnClick {
            openEditDialog(
                getString(R.string.third_line_customization),
                settingsCustomizationViewModel.thirdLineValue,
                onSaveClicked = { value ->
                    thirdLineCustomization.setValue(value)
                    settingsCustomizationViewModel.thirdLineValue = value
                }
            )
        }

        val sharedFolderUrlCustomization = view!!.findViewById<SettingsRowCustomizationView>(R.id.srv_shared_folder_url)
        val sharedFolderUrlValue = settingsCustomizationViewModel.sharedFolderUrl
        sharedFolderUrlCustomization.setupViews(getString(R.string.shared_folder_url))
        sharedFolderUrlCustomization.setValue(hidePassword(sharedFolderUrlValue).ifEmpty { getString(R.string.no_value_set) })
        sharedFolderUrlCustomization.setOnClick {
            // When the shared folder is not available, the click opens the package-not-installed
            // dialog instead of the editor.
            if (settingsCustomizationViewModel.isSharedFolderAvailable) {
                openEditSharedFolderDialog(
                    getString(R.string.shared_folder_url_customization),
                    settingsCustomizationViewModel.sharedFolderUrl,
                    onValidateClicked = {
                        settingsCustomizationViewModel.validateSharedFolderUrl(it)
                    },
                    onSaveClicked = { value ->
                        sharedFolderUrlCustomization.setValue(hidePassword(value))
                        settingsCustomizationViewModel.sharedFolderUrl = value
                    }
                )
            } else {
                openPackageNotInstalledDialog()
            }
        }
    }

    /**
     * Casts the host to SettingsActivity; any other host activity makes the click throw
     * ClassCastException.
     */
    private fun openEditDialog(title: String, value: String, onSaveClicked: (String) -> Unit) {
        (requireActivity() as SettingsActivity).showDialog(
            EditTextDialog.newInstance(title, value).apply {
                this.onSaveClicked = onSaveClicked
            },
            "edit_dialog"
        )
    }

    private fun openEditSharedFolderDialog(
        title: String, value: String,
        onValidateClicked: (url: String) -> Unit,
        onSaveClicked: (url: String) -> Unit
    ) {
        (requireActivity() as SettingsActivity).showDialog(
            EditSharedFolderDialog.newInstance(title, value).apply {
                this.onSaveClicked = onSaveClicked
                this.onValidateClicked = onValidateClicked
                // The dialog receives a lambda rather than the LiveData itself, so it fetches the
                // view model's validation LiveData when it needs it.
                getValidationLiveData = { settingsCustomizationViewModel.sharedConnectionValidationLiveData }
            },
            "edit_dialog"
        )
    }

    /**
     * Uses its own tag, unlike the two editors, which both use "edit_dialog".
     */
    private fun openPackageNotInstalledDialog() {
        (requireActivity() as SettingsActivity).showDialog(
            PackageNotInstalledDialog.newInstance(),
            "package_not_installed_dialog"
        )
    }

    // mantiene il testo fino all'ultimo '$' e sostituisce il resto con '*'; senza '$' restituisce una stringa vuota
    private fun hidePassword(value: String): String {
        val indexOfPassword = value.lastIndexOf('$')
        // Worked example: "user$abc" gives index 4, so the buffer starts as "user$". With no '$',
        // the index is -1 and substring(0, 0) leaves the buffer empty.
        val stringBuffer = StringBuffer(value.substring(0, indexOfPassword + 1))
        var password = ""
        if (indexOfPassword != -1) {
            // joinTo appends one '*' per remaining character to the buffer, so "user$abc" becomes
            // "user$***". The mask keeps the length of the hidden part.
            password = value.substring(indexOfPassword + 1, value.length).map { '*' }.joinTo(stringBuffer, "").toString()
        }
        return password
    }

    /**
     * Builds the fragment with no arguments. The callbacks still have to be supplied through
     * setCallbacks.
     */
    companion object {
        fun newInstance() = SettingsCustomizationFragment()
    }
}
