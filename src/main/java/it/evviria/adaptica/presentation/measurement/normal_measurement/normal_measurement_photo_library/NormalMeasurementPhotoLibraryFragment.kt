/*
 * Shows one measurement's images: a large last image plus separate right-eye and left-eye lists,
 * all rebuilt from a MeasureImage passed in the fragment arguments. newInstance stores that object
 * in the arguments. onInitView decodes its Base64 fields into temp files and feeds them to two
 * ImageListAdapter instances. Alongside this, the view model's status stream is forwarded to the
 * hosting activity's callback until onPause stops listening. onStartView assigns the lateinit view
 * model and callback, so it must run before onInitObservers or onPause touch them.
 */
package it.evviria.adaptica.presentation.measurement.normal_measurement.normal_measurement_photo_library

import android.graphics.BitmapFactory
import android.util.Base64.decode
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.evviria.adaptica.baseadaptica.SystemStatusActivity
import it.evviria.adaptica.baseadaptica.data.Image
import it.evviria.adaptica.baseadaptica.data.MeasureImage
import it.evviria.adaptica.baseadaptica.storage.dir.StorageUtil
import it.evviria.adaptica.baseapp.BaseFragment
import it.evviria.adaptica.baseapp.OnBackInterface
import it.evviria.adaptica.baseapp.observe
import it.evviria.adaptica.baseapp.safeDismiss
import it.evviria.adaptica.measurement.R
import it.evviria.adaptica.presentation.adapters.ImageListAdapter
import it.evviria.adaptica.presentation.measurement.MeasurementActivity
import it.evviria.adaptica.presentation.measurement.normal_measurement.NormalMeasurementActivityCallback
import it.evviria.adaptica.utils.ifLet
import java.io.File

class NormalMeasurementPhotoLibraryFragment : BaseFragment(), OnBackInterface {

    companion object {

        /**
         * Argument keys written by newInstance; onInitView reads KEY_MAIN_IMAGE back.
         */
        private const val KEY_MEAS_NUMBER = "KEY_MEAS_NUMBER"
        private const val KEY_MAIN_IMAGE = "KEY_MAIN_IMAGE"

        /**
         * bundleOf throws IllegalArgumentException unless MeasureImage is a type a Bundle can
         * hold, such as Parcelable or Serializable.
         */
        fun newInstance(measurementNumber: Long, measureImages: MeasureImage)
                : NormalMeasurementPhotoLibraryFragment {
            val normalMeasurementPhotoLibraryFragment = NormalMeasurementPhotoLibraryFragment()
            normalMeasurementPhotoLibraryFragment.arguments =
                bundleOf(KEY_MEAS_NUMBER to measurementNumber, KEY_MAIN_IMAGE to measureImages)
            return normalMeasurementPhotoLibraryFragment
        }
    }

    /**
     * Obtained through ViewModelProviders.of(this), so it is scoped to this fragment rather than
     * shared with the activity.
     */
    private lateinit var normalMeasurementPhotoLibraryViewModel: NormalMeasurementPhotoLibraryViewModel
    /**
     * One adapter per eye, each showing its own list; filled only in onInitView and emptied in
     * onBackPressed.
     */
    private lateinit var rightAdapter: ImageListAdapter
    private lateinit var leftAdapter: ImageListAdapter
    private var dialog: AlertDialog? = null
    private lateinit var normalMeasurementActivityCallback: NormalMeasurementActivityCallback

    @LayoutRes
    override fun getLayout() = R.layout.fragment_normal_measurement_photo_library

    override fun onStartView() {
        normalMeasurementPhotoLibraryViewModel =
            ViewModelProviders.of(this).get(NormalMeasurementPhotoLibraryViewModel::class.java)
        // The host must be a MeasurementActivity that also implements
        // NormalMeasurementActivityCallback, otherwise this cast throws ClassCastException.
        normalMeasurementActivityCallback = (activity as MeasurementActivity) as NormalMeasurementActivityCallback
    }

    override fun onInitView() {
        rightAdapter = ImageListAdapter()
        leftAdapter = ImageListAdapter()

        // view!! requires that the fragment's view already exists when onInitView runs; a null
        // view throws here.
        view!!.findViewById<RecyclerView>(R.id.rv_right_pupils).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = rightAdapter
        }

        view!!.findViewById<RecyclerView>(R.id.rv_left_pupils).run {
            layoutManager = LinearLayoutManager(activity)
            adapter = leftAdapter
        }

        // Without a MeasureImage argument the result is null. The lists are then never filled, and
        // the visibility changes and the last-image bitmap are skipped.
        val lastImageFile = when (val mainImage = arguments?.get(KEY_MAIN_IMAGE) as MeasureImage?) {
            null -> null
            else -> {
                // Flag 0 is Base64.DEFAULT; malformed Base64 makes decode throw
                // IllegalArgumentException before any list is filled. File wraps the path string
                // that createTempImage returns.
                File(
                    StorageUtil.createTempImage(context!!, "mainImageTemp.jpg", decode(mainImage.measureImageLast, 0))
                ).also {
                    // Inside also, so the lists load only when a main image exists; the left list
                    // is filled before the right one.
                    loadLeftPupils(mainImage)
                    loadRightPupils(mainImage)
                    // Swaps the empty-state labels for the lists; this happens even if every slot
                    // was skipped and both lists end up empty.
                    view!!.findViewById<TextView>(R.id.tv_left_pupils_empty).visibility = View.INVISIBLE
                    view!!.findViewById<TextView>(R.id.tv_right_pupils_empty).visibility = View.INVISIBLE
                    view!!.findViewById<RecyclerView>(R.id.rv_left_pupils).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.rv_right_pupils).visibility = View.VISIBLE
                }
            }
        }
        if (lastImageFile != null) {
            // Guards against a temp file that was not written. decodeFile returns null for
            // unreadable data, and setImageBitmap then shows no image.
            if (lastImageFile.exists()) {
                view!!.run {
                    findViewById<ImageView>(R.id.iv_last).setImageBitmap(
                        BitmapFactory.decodeFile(lastImageFile.absolutePath)
                    )
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Sets isStopped before stopListening, so the view model sees the stopped flag while it
        // shuts down.
        normalMeasurementPhotoLibraryViewModel.run {
            isStopped = true
            stopListening()
        }
    }

    override fun onInitObservers() {
        // Each emitted status goes first to the activity callback, with Wi-Fi, battery and
        // installed-package values, and then drives the cloud icon.
        observe(normalMeasurementPhotoLibraryViewModel.statusLiveData, this, { status ->
            normalMeasurementActivityCallback.onSystemStatusChanged(
                status.statusWifi,
                status.statusBattery,
                status.statusInstalledPackages
            )
            // Only id 17 has a branch; other ids do nothing. The icon is set green here but never
            // set back, so it stays green after later statuses.
            status.statusInstalledPackages.forEach { pckId ->
                when (pckId) {
                    // package 17 turns the cloud icon green
                    17 -> {
                        (requireActivity() as SystemStatusActivity).cloudConnection.setImageDrawable(
                            ContextCompat.getDrawable(context!!, R.drawable.ic_cloud_green)
                        )
                    }
                }
            }
        }, {

        })
        // Requested after the observer is registered, so the first result already has a
        // subscriber.
        normalMeasurementPhotoLibraryViewModel.getStatus()
    }

    /**
     * Both lists are cleared before the back stack is popped. If fragmentManager is null because
     * the fragment is detached, the lists are still cleared but nothing is popped.
     */
    override fun onBackPressed() {
        rightAdapter.deleteAll()
        leftAdapter.deleteAll()
        fragmentManager?.popBackStack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // safeDismiss is called on the nullable dialog without ?., so its receiver accepts null.
        dialog.safeDismiss()
    }

    /**
     * Adds up to eight entries in the fixed order R1 to R8, which is the order they appear in the
     * list. Each field is Base64-decoded with DEFAULT flags into its own temp file; a missing slot
     * (null or "-1000") is skipped, as the view model does.
     */
    private fun loadRightPupils(measureImage: MeasureImage) {
        // Worked example: with R1 and R3 present and R2 null, the list shows R1 at position 0 and
        // R3 at position 1. No placeholder is left for R2.
        measureImage.measureImageR1?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R1",
                    StorageUtil.createTempImage(context!!, "R1.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR2?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R2",
                    StorageUtil.createTempImage(context!!, "R2.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR3?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R3",
                    StorageUtil.createTempImage(context!!, "R3.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR4?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R4",
                    StorageUtil.createTempImage(context!!, "R4.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR5?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R5",
                    StorageUtil.createTempImage(context!!, "R5.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR6?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R6",
                    StorageUtil.createTempImage(context!!, "R6.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR7?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R7",
                    StorageUtil.createTempImage(context!!, "R7.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageR8?.ifLet({ it != "-1000" }, {
            rightAdapter.addImage(
                Image(
                    "R8",
                    StorageUtil.createTempImage(context!!, "R8.jpg", decode(it, 0))
                )
            )
        })

    }

    /**
     * The left-eye version of loadRightPupils: entries L1 to L8 in that order, each decoded into
     * its own temp file, missing slots skipped.
     */
    private fun loadLeftPupils(measureImage: MeasureImage) {
        // Same as the right side: present slots keep their L1..L8 order without gaps. For example,
        // L2 and L5 alone end up at positions 0 and 1.
        measureImage.measureImageL1?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L1",
                    StorageUtil.createTempImage(context!!, "L1.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL2?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L2",
                    StorageUtil.createTempImage(context!!, "L2.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL3?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L3",
                    StorageUtil.createTempImage(context!!, "L3.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL4?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L4",
                    StorageUtil.createTempImage(context!!, "L4.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL5?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L5",
                    StorageUtil.createTempImage(context!!, "L5.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL6?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L6",
                    StorageUtil.createTempImage(context!!, "L6.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL7?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L7",
                    StorageUtil.createTempImage(context!!, "L7.jpg", decode(it, 0))
                )
            )
        })
        measureImage.measureImageL8?.ifLet({ it != "-1000" }, {
            leftAdapter.addImage(
                Image(
                    "L8",
                    StorageUtil.createTempImage(context!!, "L8.jpg", decode(it, 0))
                )
            )
        })
    }
}
