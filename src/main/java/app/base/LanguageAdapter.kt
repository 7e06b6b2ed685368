/*
 * Adapts a list of Language items for a selection widget, drawing each entry with its flag image
 * and name. The selected view and the drop-down rows both go through bindView, so they share one
 * row layout.
 */
package app.base

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import app.model.Language
import app.ui.inflate
import com.landatro.ombroamigo.R

class LanguageAdapter(context: Context, languages: MutableList<Language>)
    : ArrayAdapter<Language>(context, R.layout.item_adapter_language, languages) {


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(position, convertView, parent)
    }

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when the widget passes one, otherwise inflates the row layout; the
        // child views are looked up again on every bind.
        val view = convertView ?: parent.inflate(R.layout.item_adapter_language)
        val item = getItem(position)
        val imgFlag = view.findViewById<ImageView>(R.id.imgFlag)
        val txtName = view.findViewById<TextView>(R.id.txtName)
        imgFlag.setImageResource(item.flag)
        txtName.text = item.name
        return view
    }

}
