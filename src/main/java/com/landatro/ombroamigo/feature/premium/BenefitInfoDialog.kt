/*
 * Shows a premium benefit's title and description in an alert with an OK button. create stores
 * both in the fragment's arguments, which onCreateDialog reads back.
 */
package com.landatro.ombroamigo.feature.premium

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Tells what a premium benefit gives. */
class BenefitInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("title"))
            .setMessage(requireArguments().getString("description"))
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        // Arguments rather than fields, so the texts survive the system recreating the fragment.
        fun create(title: String, description: String) = BenefitInfoDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("description", description)
            }
        }
    }
}
