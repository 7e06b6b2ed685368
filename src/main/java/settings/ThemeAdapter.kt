/*
 * Shows each ThemeOption by its label resource, both in the closed spinner and in its drop-down.
 * The label depends on the premium flag. setPremium only changes the flag, so views already shown
 * keep their old label until they are bound again.
 */
package settings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.landatro.ombroamigo.R
import theme.ThemeOption

/** The theme spinner; without premium, the premium themes are marked as such. */
class ThemeAdapter(context: Context, private var premium: Boolean, themes: List<ThemeOption>) :
    ArrayAdapter<ThemeOption>(context, android.R.layout.simple_spinner_item, themes) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    fun isPremium() = premium

    fun setPremium(premium: Boolean) {
        this.premium = premium
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        label(super.getDropDownView(position, convertView, parent), position)

    /**
     * Relies on the root of the spinner layouts being a TextView, which holds for the android
     * simple_spinner layouts set here. getItem is not null for positions the spinner asks for.
     */
    private fun label(view: View, position: Int): View {
        val theme = getItem(position)!!
        val name = context.getString(theme.label)
        (view as TextView).text = if (theme.premiumFeature != null && !premium) context.getString(R.string.theme_premium, name) else name
        return view
    }
}
