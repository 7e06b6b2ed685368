package util

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.ui.toastResource
import com.landatro.ombroamigo.R

object ContextUtils {
    /** The theme's primary text colour. */
    fun getDefaultTextColor(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    @JvmStatic fun getIconColor(context: Context) = ContextCompat.getColor(context, R.color.icon_avatar)

    fun showToast(context: Context, message: Int) = context.toastResource(message)

    /** The app's string of that resource name, or null when there is none. */
    fun getStringByName(context: Context, name: String): String? =
        stringId(context, name)?.let { context.getString(it) }

    /** The app's string of that resource name formatted with the arguments, or null when there is none. */
    fun getFormattedStringByName(context: Context, name: String, vararg args: Any): String? =
        stringId(context, name)?.let { context.getString(it, *args) }

    private fun stringId(context: Context, name: String) =
        context.resources.getIdentifier(name, "string", context.packageName).takeIf { it != 0 }
}
