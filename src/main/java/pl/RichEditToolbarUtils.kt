/*
 * Static helpers that Java code can call directly through @JvmStatic: toolbar colours read from
 * the app's resources for a given context, a dp-to-pixel conversion by the system display density,
 * and inflation handed to the app's inflate extension.
 */
package pl

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import app.ui.inflate
import com.landatro.ombroamigo.R

object ContextUtils {
    @JvmStatic
    fun getDividerColor(context: Context): Drawable = ColorDrawable(context.getColor(R.color.rich_divider))

    @JvmStatic
    fun getButtonForegroundUnchecked(context: Context) = context.getColor(R.color.rich_button_unchecked)

    @JvmStatic
    fun getButtonForegroundChecked(context: Context) = context.getColor(R.color.rich_button_checked)
}

/**
 * getDp truncates: 3 dp at density 1.5 gives 4.5, which becomes 4 pixels.
 */
object Dimens {
    /** Density-independent pixels to pixels. */
    @JvmStatic
    fun getDp(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()
}

object LayoutUtils {
    @JvmStatic
    fun inflate(parent: ViewGroup, layout: Int, attach: Boolean): View = parent.inflate(layout, attach)
}
