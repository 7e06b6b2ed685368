package model

/** A GIF or sticker of the chat's picker. */
data class GifData(val id: String, val url: String, val title: String, val type: GifType)

enum class GifType(val value: String) {
    GIF("gif"), STICKER("sticker")
}
