/*
 * Shows a non-cancelable dialog with a three-column grid of avatars and passes the chosen avatar
 * to a listener when OK is pressed. sex and selectedIndex must be set before the dialog is
 * created, because onCreateDialog copies them into a new adapter. The index is 1-based here and
 * 0-based in the adapter, and it is converted in both directions.
 */
package app.avatar

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import app.ui.inflate
import com.landatro.ombroamigo.R

class AvatarDialogFragment : DialogFragment() {

  lateinit var adapter: AvatarAdapter

  var listener: AvatarSelectListener? = null
  /**
   * This is 1-based, so the default of 1 selects the first avatar.
   */
  var selectedIndex: Int = 1
  var sex: String = "man"

  interface AvatarSelectListener {
    fun onAvatarSelected(position: Int)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

    // For example, a selectedIndex of 3 becomes adapter position 2, and pressing OK with no tap
    // reports 3 again.
    adapter = AvatarAdapter(sex, selectedIndex - 1)
    // Back presses and outside touches do not close the dialog. Cancel has a null handler, so it
    // closes the dialog without notifying the listener.
    isCancelable = false

    return AlertDialog.Builder(context!!)
        .setView(createContentView())
        .setTitle(R.string.dialog_avatar_title)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ ->
          listener?.onAvatarSelected(adapter.selected + 1)
        }
        .setNegativeButton(android.R.string.cancel, null)
        .create()
  }

  private fun createContentView(): View {
    val contentView = context!!.inflate(R.layout.dialog_avatar, null, true) as ViewGroup

    val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerView)
    recyclerView.layoutManager = GridLayoutManager(context, 3)
    recyclerView.adapter = adapter

    return contentView
  }
}
