/*
 * Shows the kinds of the user's data as a list. A tap hands the chosen DeleteData and its confirm
 * flag to the hosting activity when it implements DeleteDataListener, and cancel just closes.
 */
package com.landatro.ombroamigo.feature.config

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.landatro.ombroamigo.R
import model.DeleteData

/** Lets the user choose which of their data to delete; the screen confirms where needed. */
class DeleteDataDialog : DialogFragment() {

    interface DeleteDataListener {
        fun requestDataAction(data: DeleteData, confirm: Boolean)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val options = DeleteData.values()
        // The labels must follow DeleteData's declaration order, since a tap's index picks
        // options[which]: the fourth label maps to the fourth value.
        val labels = arrayOf(R.string.delete_data_advices, R.string.delete_data_comments, R.string.delete_data_chats,
            R.string.delete_data_notifications).map { getString(it) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.config_delete_data)
            .setItems(labels) { _, which ->
                val data = options[which]
                (activity as? DeleteDataListener)?.requestDataAction(data, data.confirm)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
