package profile

import android.content.Context
import android.widget.ArrayAdapter
import app.model.Language

/** A content language the profile can use; key is the language code. */
data class ProfileOption(private val language: Language) {
    fun key(): String = language.type

    override fun toString(): String = language.name
}

class ProfileAdapter(context: Context, options: List<ProfileOption>) :
    ArrayAdapter<ProfileOption>(context, android.R.layout.simple_spinner_item, options) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
