/*
 * Fragment base class that keeps the hosting activity when it implements TextEntryCallback and
 * caches view lookups by id. findCachedView fills the cache lazily from the fragment's root view.
 * onDestroyView empties the cache, so views from a destroyed hierarchy are not handed out once the
 * view is recreated.
 */
package app.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import com.landatro.ombroamigo.feature.home.ui.TextEntryCallback
import java.util.HashMap

open class BaseFragment : Fragment() {

    /**
     * Stays null if the attaching context does not implement TextEntryCallback; only onAttach ever
     * assigns it.
     */
    private var host: TextEntryCallback? = null

    protected val hostActivity: TextEntryCallback?
        get() = host

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is TextEntryCallback) {
            host = context
        }
    }

    open fun onSetup() {
    }

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    // Returns null while the fragment has no view
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var cachedView = viewCache?.get(id)
        // A null findViewById result is stored as null, so an id that is not found is looked up
        // again on every call.
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById(id)
            viewCache?.put(id, cachedView)
        }
        return cachedView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
