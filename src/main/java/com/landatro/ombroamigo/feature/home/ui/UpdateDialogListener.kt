/*
 * Handles the OK button of HomeActivity's update prompt: it opens the store using the builder's
 * context, then finishes the activity.
 */
package com.landatro.ombroamigo.feature.home.ui

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.landatro.ombroamigo.util.AlertHelper

class UpdateDialogListener(
    private val builder: AlertDialog.Builder,
    private val activity: HomeActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        AlertHelper.openStore(builder.context)
        activity.finish()
    }
}
