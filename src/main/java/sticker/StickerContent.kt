package sticker

import item.Sticker

/** What a sticker comment carries: the sticker's group and picture. */
data class StickerContent(val groupId: String, val url: String) {
    companion object {
        fun from(sticker: Sticker) = StickerContent(sticker.groupId, sticker.url)
    }
}
