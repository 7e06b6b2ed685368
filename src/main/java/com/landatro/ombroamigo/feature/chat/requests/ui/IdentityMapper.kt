package com.landatro.ombroamigo.feature.chat.requests.ui

/**
 * Maps a value to itself. Used when no mapping/conversion is needed.
 */
internal object IdentityMapper : (Any) -> Any {

    /**
     * Returns its argument unchanged.
     */
    override fun invoke(value: Any) = value
}
