package com.landatro.ombroamigo.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Keyboard, connectivity, store and alert helpers shared by the screens.
 */
object AlertHelper {

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * With clearFocus the view also gives up its focus, so the keyboard does not come back.
     */
    fun hideKeyboard(view: View, clearFocus: Boolean = false) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        if (clearFocus) view.clearFocus()
    }

    fun setKeyboardVisible(view: View, visible: Boolean) {
        if (visible) showKeyboard(view) else hideKeyboard(view)
    }

    /**
     * True when the device has a connected network; false without a context.
     */
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkAvailable(context: Context?): Boolean = isConnected(context)

    /**
     * Opens this app's page in the store app, or in the browser when no store app is there.
     */
    fun openStore(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    fun openPlayStore(context: Context) = openStore(context)

    /**
     * A simple alert with an OK button; nothing is shown without a context.
     */
    fun show(context: Context?, @StringRes title: Int, @StringRes message: Int) {
        if (context == null) return
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
