package util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.setVisible as showIf
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.landatro.ombroamigo.R

object ViewUtils {
    @JvmStatic fun gone(view: View) = view.showIf(false)

    @JvmStatic fun setVisible(view: View, visible: Boolean) = view.showIf(visible)
}

object ContextUtils {
    @JvmStatic fun getIconColor(context: Context) = ContextCompat.getColor(context, R.color.icon_avatar)
}

object GlideUtils {
    @JvmStatic fun showCircle(request: RequestBuilder<Drawable>, context: Context): RequestBuilder<Drawable> =
        request.apply(RequestOptions.circleCropTransform().placeholder(R.drawable.placeholder_avatar))
}

object ActivityUtils {
    @JvmStatic fun setTransparentNavigationBar(activity: Activity) {
        activity.window.navigationBarColor = Color.TRANSPARENT
    }
}

object AdapterUtils {
    /** Puts items into target in place and tells the adapter what changed, items matched by key. */
    @JvmStatic fun <T, K> updateItems(adapter: RecyclerView.Adapter<*>, target: MutableList<T>, items: List<T>, key: (T) -> K) {
        val old = ArrayList(target)
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(o: Int, n: Int) = key(old[o]) == key(items[n])
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == items[n]
        })
        target.clear()
        target.addAll(items)
        diff.dispatchUpdatesTo(adapter)
    }
}
