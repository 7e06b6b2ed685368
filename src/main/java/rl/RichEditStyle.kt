package rl

import com.landatro.ombroamigo.R
import sl.TextStyle

/** The buttons of the rich-text toolbar: each sets one TextStyle. */
enum class RichEditStyle(private val id: Int, private val iconRes: Int, private val style: Class<out TextStyle>) {
    BOLD(R.id.rich_bold, R.drawable.ic_rich_bold, TextStyle.Bold::class.java),
    ITALIC(R.id.rich_italic, R.drawable.ic_rich_italic, TextStyle.Italic::class.java),
    UNDERLINE(R.id.rich_underline, R.drawable.ic_rich_underline, TextStyle.Underline::class.java),
    STRIKETHROUGH(R.id.rich_strikethrough, R.drawable.ic_rich_strikethrough, TextStyle.Strikethrough::class.java),
    QUOTE(R.id.rich_quote, R.drawable.ic_rich_quote, TextStyle.Quote::class.java),
    COLOR(R.id.rich_color, R.drawable.ic_rich_color, TextStyle.Color::class.java),
    COLOR_FILL(R.id.rich_color_fill, R.drawable.ic_rich_color_fill, TextStyle.Fill::class.java);

    fun buttonId() = id
    fun icon() = iconRes
    fun styleClass() = style

    /** Colour styles need a colour picked before they apply. */
    fun requiresColor() = this == COLOR || this == COLOR_FILL

    /** The style this button sets; value is the colour of the colour styles. */
    fun toTextStyle(value: Int?): TextStyle = when (this) {
        BOLD -> TextStyle.Bold
        ITALIC -> TextStyle.Italic
        UNDERLINE -> TextStyle.Underline
        STRIKETHROUGH -> TextStyle.Strikethrough
        QUOTE -> TextStyle.Quote
        COLOR -> TextStyle.Color(value ?: 0xFF000000.toInt())
        COLOR_FILL -> TextStyle.Fill(value ?: 0xFFFFFF00.toInt())
    }
}
