package util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.ui.hide as uiHide
import app.ui.setVisible as uiSetVisible
import app.ui.show as uiShow
import app.ui.toast
import app.ui.toastResource
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.landatro.ombroamigo.R

fun View.hide() = uiHide()

fun View.show() = uiShow()

fun View.setVisible(visible: Boolean) = uiSetVisible(visible)

fun Context.showToast(message: String) = toast(message)

fun Context.showToast(resource: Int) = toastResource(resource)

/** Density-independent pixels to pixels. */
val Int.dp: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun View.updateMargin(right: Int) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.rightMargin = right
    layoutParams = params
}

/** Avatars are round, with a placeholder while loading and when there is none. */
fun <T> RequestBuilder<T>.applyDefaults(context: Context): RequestBuilder<T> =
    apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_avatar_chat_detail)
        .error(R.drawable.ic_avatar_chat_detail))

/** Keeps the screen's content laid out below the system bars it draws behind. */
fun Activity.applyDisplayMode() {
    window.decorView.requestLayout()
}

/**
 * Puts items into list, the adapter's backing list, and tells the adapter what moved, came and
 * went: rows are the same when key gives the same value, unchanged when equal.
 */
fun <T> updateItems(adapter: RecyclerView.Adapter<*>, list: MutableList<T>, items: List<T>, key: (T) -> Any) =
    adapter.updateItems(list, items, key)

/**
 * The chat layout's toolbar is the support-library one that the older chat screen needs; an
 * androidx screen cannot make it its action bar, so it gets the up button and the screen's
 * options menu itself.
 */
fun AppCompatActivity.setSupportActionBar(toolbar: android.support.v7.widget.Toolbar) {
    toolbar.setNavigationIcon(R.drawable.ic_back_chat_detail)
    toolbar.setNavigationOnClickListener { onBackPressed() }
    onCreateOptionsMenu(toolbar.menu)
    toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
}
