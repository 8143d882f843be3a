/*
 * Exposes podcast content, keyed by string, as LiveData fed by PodCastService. The subscription is
 * made lazily on the first read of podcasts and disposed in onCleared.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.prinorel.core.services.PodCastItem
import com.prinorel.core.services.PodCastService

import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

import java.util.HashMap

class PodcastsViewModel : ViewModel() {
    private val podcastsData: MutableLiveData<HashMap<String, PodCastItem>> by lazy {
        MutableLiveData<HashMap<String, PodCastItem>>().also {
            // The subscription starts inside the lazy initializer, so the service is contacted
            // only if something reads podcasts.
            subscribeToPodcastFetch()
        }
    }

    val podcasts: LiveData<HashMap<String, PodCastItem>> get() = podcastsData

    /**
     * This stays null until podcasts is read, which is why onCleared uses a safe call.
     */
    private var podcastsSubscription: Disposable? = null

    private fun subscribeToPodcastFetch() {
        podcastsSubscription = PodCastService.observeContent(object : DisposableObserver<HashMap<String, PodCastItem>>() {
            override fun onComplete() {}
            override fun onError(e: Throwable) {
                // The error is only printed, and observers keep the last map they got.
                e.printStackTrace()
            }

            override fun onNext(update: HashMap<String, PodCastItem>) {
                // postValue allows emissions from any thread and delivers on the main thread.
                podcastsData.postValue(update)
            }
        })
    }

    override fun onCleared() {
        podcastsSubscription?.dispose()
    }
}
