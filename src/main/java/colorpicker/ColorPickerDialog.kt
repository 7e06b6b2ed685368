/*
 * Shows a dialog of colour names, and a tap passes the colour at the same index to the listener.
 * The setters must run before the dialog is created, since onCreateDialog reads the flags then.
 */
package colorpicker

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.landatro.ombroamigo.R

/** Picks a text colour (or, in fill mode, a background colour) from a short list. */
class ColorPickerDialog : DialogFragment() {
    private var fillMode = false
    private var nightMode = false
    private var listener: ((Int) -> Unit)? = null

    fun setFillMode(fill: Boolean) { fillMode = fill }
    fun setNightMode(night: Boolean) { nightMode = night }
    fun setOnColorSelectedListener(listener: (Int) -> Unit) { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Night mode uses the night array; names and colours pair by index, so each colour array
        // needs an entry for every name.
        val colors = resources.getIntArray(if (nightMode) R.array.rich_colors_night else R.array.rich_colors)
        val names = resources.getStringArray(R.array.rich_color_names)
        return AlertDialog.Builder(requireContext())
            .setTitle(if (fillMode) R.string.rich_fill_color else R.string.rich_text_color)
            .setItems(names) { _, which -> listener?.invoke(colors[which]) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
