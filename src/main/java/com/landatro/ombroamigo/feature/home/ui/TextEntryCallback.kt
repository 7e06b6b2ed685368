/*
 * Declares a single-method callback that receives a piece of entered text.
 */
package com.landatro.ombroamigo.feature.home.ui

interface TextEntryCallback {

    fun onTextEntered(text: String)

}
