package util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** A TextWatcher that only reports the changed text to the block given to setOnTextChanged or onChanged. */
class TextWatcherAdapter : TextWatcher {
    private var onTextChanged: (String) -> Unit = {}

    fun setOnTextChanged(block: (String) -> Unit) {
        onTextChanged = block
    }

    fun onChanged(block: (String) -> Unit) = setOnTextChanged(block)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(s?.toString() ?: "")
    }

    override fun afterTextChanged(s: Editable?) {}
}

/**
 * Replaces the contents of [items] (the list the adapter shows) with [newItems] and tells the
 * adapter what moved, matching rows by [key].
 */
fun <T> RecyclerView.Adapter<*>.updateItems(items: MutableList<T>, newItems: List<T>, key: (T) -> Any?) {
    val old = ArrayList(items)
    val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun getOldListSize() = old.size
        override fun getNewListSize() = newItems.size
        override fun areItemsTheSame(o: Int, n: Int) = key(old[o]) == key(newItems[n])
        override fun areContentsTheSame(o: Int, n: Int) = old[o] == newItems[n]
    })
    items.clear()
    items.addAll(newItems)
    diff.dispatchUpdatesTo(this)
}

/** Dark system bar icons on a light theme, light ones in night mode. */
fun Activity.updateSystemBars() {
    val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    WindowCompat.getInsetsController(window, window.decorView).apply {
        isAppearanceLightStatusBars = !night
        isAppearanceLightNavigationBars = !night
    }
}

object LinkUtils {
    fun openUrl(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
