/*
 * Builds error dialogs with the androidx AlertDialog builder, each variant wiring a title,
 * message, icon and some mix of positive, negative or neutral buttons to caller callbacks. All but
 * one return the builder without showing it, so the caller must still call show() or create() and
 * may chain more settings first. Button labels and the icon are resource ids, defaulting to the
 * framework OK/Cancel strings and the app's error drawable, while title and message are plain
 * strings. Each callback receives the DialogInterface of the dialog that fired it.
 */
package it.evviria.adaptica.baseapp.alertdialogs

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import it.evviria.adaptica.measurement.R


/**
 * Only a positive button is set; AlertDialog closes itself after a button's click handler runs, so
 * the callback does not need to dismiss it.
 */
fun showPositiveErrorAlert(context: Context,title:String,message:String, positiveButtonString:Int = android.R.string.ok,icon:Int = R.drawable.ic_error,
                           onPositiveButtonClick:(DialogInterface)->Unit):AlertDialog.Builder{

    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonString){di,_ ->
            onPositiveButtonClick(di)
        }.setIcon(icon)
    return builder
}
/**
 * Only a negative button is set. A back press or outside touch closes the dialog without calling
 * onNegativeButtonClick.
 */
fun showNegativeErrorAlert(context: Context,title:String,message:String, negativeButtonString:Int = android.R.string.cancel,icon:Int = R.drawable.ic_error,
                           onNegativeButtonClick:(DialogInterface)->Unit):AlertDialog.Builder{
    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)

        .setNegativeButton(negativeButtonString){di,_ ->
            onNegativeButtonClick(di)
        }.setIcon(icon)
    return builder
}
/**
 * The dismiss listener fires however the dialog closes, whether by the neutral button, a back
 * press or an outside touch. That makes onDismissCallback the single exit hook here.
 */
fun showDismissErrorAlert(context: Context,title:String,message:String, neutralButtonString:Int = android.R.string.ok,icon:Int = R.drawable.ic_error,
                          onDismissCallback:(DialogInterface)->Unit):AlertDialog.Builder{
    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setNeutralButton(neutralButtonString){di,_ ->
            di.dismiss()
        }
        .setOnDismissListener { di ->
            onDismissCallback(di)
        }.setIcon(icon)

    return builder
}
/**
 * This overloads the three-callback showErrorAlert below, and Kotlin picks between them by the
 * number of lambda arguments passed.
 */
fun showErrorAlert(context: Context,title:String,message:String, positiveButtonString:Int=android.R.string.ok,negativeButtonString:Int=android.R.string.cancel,icon:Int=R.drawable.ic_error,
                           onPositiveButtonClick:(DialogInterface)->Unit,
                   onNegativeButtonClick:(DialogInterface)->Unit):AlertDialog.Builder{

    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonString){di,_ ->
            onPositiveButtonClick(di)
        }
        .setNegativeButton(negativeButtonString){di,_ ->
            onNegativeButtonClick(di)
        }.setIcon(icon)
    return builder
}
// Unlike the other helpers, this one shows the dialog right away and returns it.
fun showPositiveDismissErrorAlert(context: Context,title:String,message:String, positiveButtonString:Int=android.R.string.ok,icon: Int = R.drawable.ic_error,
                           onPositiveButtonClick:(DialogInterface)->Unit,
                                  onDismissCallback:(DialogInterface)->Unit):AlertDialog{

    // A positive click runs onPositiveButtonClick first, and then onDismissCallback as the dialog
    // closes, so both fire for one click.
    val dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonString){di,_ ->
            onPositiveButtonClick(di)
        }
        .setOnDismissListener { di ->
            onDismissCallback(di)
        }.setIcon(icon).show()
    return dialog
}
/**
 * A negative click triggers onNegativeButtonClick followed by onDismissCallback, while cancelling
 * with a back press triggers only onDismissCallback.
 */
fun showNegativeDismissErrorAlert(context: Context,title:String,message:String, negativeButtonString:Int=android.R.string.cancel,icon:Int=R.drawable.ic_error,
                           onNegativeButtonClick:(DialogInterface)->Unit,
                                  onDismissCallback:(DialogInterface)->Unit):AlertDialog.Builder{
    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)

        .setNegativeButton(negativeButtonString){di,_ ->
            onNegativeButtonClick(di)
        }
        .setOnDismissListener { di ->
            onDismissCallback(di)
        }.setIcon(icon)
    return builder
}
fun showErrorAlert(context: Context,title:String,message:String, positiveButtonString:Int=android.R.string.ok,negativeButtonString:Int=android.R.string.cancel,icon: Int = R.drawable.ic_error,
                           onPositiveButtonClick:(DialogInterface)->Unit,onNegativeButtonClick:(DialogInterface)->Unit,
                   onDismissCallback:(DialogInterface)->Unit):AlertDialog.Builder{

    // Either button runs its own handler before the shared dismiss listener, so code needed on
    // every close path belongs in onDismissCallback.
    val builder = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonString){di,_ ->
            onPositiveButtonClick(di)
        }
        .setNegativeButton(negativeButtonString){di,_ ->
            onNegativeButtonClick(di)
        }
        .setOnDismissListener { di ->
            onDismissCallback(di)
        }.setIcon(icon)
    return builder
}
