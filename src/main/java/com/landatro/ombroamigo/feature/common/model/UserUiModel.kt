/*
 * A user as list rows hold it: the id for server calls and profile intents, the name to show.
 */
package com.landatro.ombroamigo.feature.common.model

data class UserUiModel(val id: String, val name: String)
