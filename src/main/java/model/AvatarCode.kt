package model

/** A generated avatar: an image drawn in a colour, written "<image>-<colour>". */
data class AvatarCode(val image: String, val color: String) {
    override fun toString() = "$image-$color"

    companion object {
        val DEFAULT = AvatarCode("face1", "E53935")

        /** A code that is not "<image>-<colour>" gives the default avatar. */
        fun fromString(code: String): AvatarCode {
            val dash = code.lastIndexOf('-')
            return if (dash <= 0 || dash == code.length - 1) DEFAULT else AvatarCode(code.substring(0, dash), code.substring(dash + 1))
        }
    }
}
