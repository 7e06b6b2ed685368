package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflate a layout with this view group as its parent.
 *
 * @param layoutId Layout resource id.
 * @param attachToRoot Whether the inflated view should be attached to this view group.
 */
fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View
        = LayoutInflater.from(this.context).inflate(layoutId, this, attachToRoot)
