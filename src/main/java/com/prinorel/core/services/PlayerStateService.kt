/*
 * Keeps the latest player state in a behavior subject. updateState publishes a state, each
 * subscriber gets the current value and then every later one, and getValue reads the value without
 * subscribing.
 */
package com.prinorel.core.services

import com.prinorel.core.models.view_models.PlayerState

import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.BehaviorSubject

object PlayerStateService {

    private var playerStateSubject: BehaviorSubject<PlayerState> = BehaviorSubject.create()

    fun observerState(observer: DisposableObserver<PlayerState>): DisposableObserver<PlayerState> =
        playerStateSubject
                .subscribeWith<DisposableObserver<PlayerState>>(observer)

    fun getValue(): PlayerState? = playerStateSubject.value

    @Synchronized
    fun updateState(update: PlayerState) = playerStateSubject.onNext(update)
}
