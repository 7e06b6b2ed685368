package com.landatro.ombroamigo.feature.testimony.requests

/** A request to write a testimony on the user's profile: who asks and what they wrote. */
data class TestimonyUiModel(val id: String, val userId: String, val userName: String, val text: String)
