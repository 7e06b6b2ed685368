/*
 * The one-off outcomes of testimony request actions; Failed carries the call's error.
 */
package com.landatro.ombroamigo.feature.testimony.requests

sealed class TestimonyEffect {
    object Accepted : TestimonyEffect()
    object Denied : TestimonyEffect()
    object Cleared : TestimonyEffect()
    data class Failed(val error: Throwable) : TestimonyEffect()
}
