package util

import android.app.Activity
import android.graphics.Color
import extensions.adjustForInsets

object ActivityUtils {
    /** Light or dark system bar icons after the theme, for a screen drawn edge to edge. */
    fun updateSystemBars(activity: Activity) = activity.adjustForInsets()

    @JvmStatic fun setTransparentNavigationBar(activity: Activity) {
        activity.window.navigationBarColor = Color.TRANSPARENT
    }
}
