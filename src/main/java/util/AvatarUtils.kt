package util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.landatro.ombroamigo.R

object GlideUtils {
    @JvmStatic fun showCircle(request: RequestBuilder<Drawable>, context: Context): RequestBuilder<Drawable> =
        request.apply(RequestOptions.circleCropTransform().placeholder(R.drawable.placeholder_avatar))
}

object AdapterUtils {
    /** Puts items into target in place and tells the adapter what changed, items matched by key. */
    @JvmStatic fun <T, K> updateItems(adapter: RecyclerView.Adapter<*>, target: MutableList<T>, items: List<T>, key: (T) -> K) =
        adapter.updateItems(target, items, key)
}
