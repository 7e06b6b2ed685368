package style

/** The rich-text styles of the comment field's toolbar. */
typealias TextStyle = rl.RichEditStyle
