package com.garmefen.play.data.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Base of the app's buses: events posted are handed to everyone observing at that moment.
 */
open class EventBus<T> {
    private val subject: Subject<T> = PublishSubject.create<T>().toSerialized()

    fun post(event: T) = subject.onNext(event)

    fun observe(): Observable<T> = subject

    fun <E : T> observeEvents(type: Class<E>): Observable<E> = subject.ofType(type)
}
