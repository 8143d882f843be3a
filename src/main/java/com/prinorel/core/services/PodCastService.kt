package com.prinorel.core.services

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.network.requests.GetPodcastsRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.podcasts.PodcastListInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

object PodCastService {

    private var onDemandSubject: BehaviorSubject<HashMap<String, PodCastItem>> = BehaviorSubject.create()

    // Counts the fetches started, so the results of one that a reload has replaced are dropped.
    // Read and changed under this object's lock (reload and the results' check).
    private var fetchCount = 0

    /**
     * Fetching starts on first access of this object, using whatever station is current at that
     * moment.
     */
    init {
        configurePodCastFetch()
    }

    fun observeContent(observer: DisposableObserver<HashMap<String, PodCastItem>>): DisposableObserver<HashMap<String, PodCastItem>> =
            onDemandSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith<DisposableObserver<HashMap<String, PodCastItem>>>(observer)

    fun getValue(): HashMap<String, PodCastItem>? = onDemandSubject.value

    private fun configurePodCastFetch() {

        // A station without podcast feeds leaves the subject without any emitted value, so
        // getValue() returns null.
        val podCastFeedUrls = AppModelHelper.getAllPodCastFeedUrls(StationManager.currentStation.stationInd) ?: return
        val fetch = ++fetchCount

        // One request per feed; each result of this fetch is merged into the map separately as it
        // arrives, in any order.
        for (feedUrl in podCastFeedUrls) {
            GetPodcastsRequest(feedUrl)
                    .addCallback(object : RequestCallback<PodcastListInterface> {
                        override fun onSuccess(result: PodcastListInterface) {
                            synchronized(this@PodCastService) { if (fetch == fetchCount) update(result) }
                        }

                        override fun onError(e: Exception) {
                            Timber.e(e)
                        }
                    })
                    .execute()
        }
    }

    /**
     * Emits an empty map first so observers drop the old station's podcasts before the new feeds
     * arrive. Synchronized with the results' check, so none of the replaced fetch lands after it.
     */
    @Synchronized
    fun reload() {
        onDemandSubject.onNext(HashMap())
        configurePodCastFetch()
    }

    // Synchronized because each feed's result arrives on its own OkHttp thread.
    @Synchronized
    fun update(result: PodcastListInterface) {
        val converted = convert(result)
        // The same map instance is mutated and re-emitted, so observers holding the previous
        // emission see this change too.
        val contentList = getValue() ?: HashMap()
        // A repeated result for the same feed url replaces the earlier entry rather than adding a
        // second one.
        val feedUrl = result.feedUrl ?: return
        contentList[feedUrl] = PodCastItem(feedUrl, converted)
        onDemandSubject.onNext(contentList)
    }

    private fun convert(podcasts: PodcastListInterface): List<Podcast> {

        val convertedList = arrayListOf<Podcast>()

        if (podcasts.hasContent()) {
            // A podcast without its own image falls back to the feed-wide thumbnail.
            for (pc in podcasts.fetchPodcasts() ?: emptyList()) {
                convertedList.add(
                        Podcast(
                                pc.title,
                                pc.description,
                                pc.imageUrl ?: podcasts.podCastThumbnailUrl,
                                pc.streamUrl
                        )
                )
            }
        }

        return convertedList
    }
}
