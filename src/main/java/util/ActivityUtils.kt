package util

import android.app.Activity
import extensions.adjustForInsets

object ActivityUtils {
    /** Light or dark system bar icons after the theme, for a screen drawn edge to edge. */
    fun updateSystemBars(activity: Activity) = activity.adjustForInsets()
}
