/*
 * Mirrors PlayerStateService updates into LiveData for the UI. It starts from a default
 * PlayerState (Idle, ContentType.Null) until the first update arrives.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.prinorel.core.services.PlayerStateService

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class PlayerStateViewModel : ViewModel() {
    private val playerState: MutableLiveData<PlayerState> = MutableLiveData(PlayerState())

    val state: LiveData<PlayerState>
        get() = playerState

    private val stateSubscription: Disposable

    init {
        // The subscription starts when the ViewModel is constructed and is disposed in onCleared.
        stateSubscription = PlayerStateService.observerState(object : DisposableObserver<PlayerState>() {
            override fun onNext(update: PlayerState) {
                // postValue keeps only the latest pending value, so if several updates arrive
                // before the main thread runs, observers see just the last.
                playerState.postValue(update)
            }

            // Errors are dropped, and the LiveData keeps its last state.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {}
        })
    }

    override fun onCleared() {
        stateSubscription.dispose()
    }
}
