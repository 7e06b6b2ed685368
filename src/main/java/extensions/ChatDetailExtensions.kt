package extensions

import android.view.View
import android.view.ViewGroup

/** This view and the views under it whose tag is tag. */
fun View.findAllWithTagId(tag: String): List<View> {
    val found = if (this.tag == tag) listOf(this) else emptyList()
    if (this !is ViewGroup) return found
    return found + (0 until childCount).flatMap { getChildAt(it).findAllWithTagId(tag) }
}
