/*
 * Sends posted objects to current subscribers through a serialized PublishRelay, filtering by
 * class on receive; late subscribers miss earlier events.
 */
package com.landatro.ombroamigo.util

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable

class EventBus {
    private val bus: Relay<Any> = PublishRelay.create<Any>().toSerialized()

    fun post(event: Any){
        bus.accept(event)
    }

    fun <T: Any> receive(clazz: Class<T>): Observable<T> = events().ofType(clazz)

    fun events(): Observable<Any> = bus
}
