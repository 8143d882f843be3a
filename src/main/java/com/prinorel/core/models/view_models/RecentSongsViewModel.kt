/*
 * Exposes recently played songs as LiveData. The lazy initializer subscribes to RecentSongsService
 * the first time recentSongs is read, and each emitted list replaces the previous value.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.prinorel.core.services.RecentSongsService

import io.reactivex.observers.DisposableObserver

class RecentSongsViewModel : ViewModel() {
    private val recentSongsData: MutableLiveData<List<RecentSong>> by lazy {
        MutableLiveData<List<RecentSong>>().also {
            subscribeToSongsFetch()
        }
    }

    val recentSongs: LiveData<List<RecentSong>> get() = recentSongsData

    private fun subscribeToSongsFetch() {
        val observer = object: DisposableObserver<List<RecentSong>>() {
            override fun onNext(update: List<RecentSong>) {
                // setValue must run on the main thread, so the service has to emit there.
                recentSongsData.value = update
            }
            override fun onError(e: Throwable) {
                // Errors are only printed, and the last list stays in place.
                e.printStackTrace()
            }

            override fun onComplete() {}
        }

        RecentSongsService.observerState(observer)
    }
}
