/*
 * Holds the latest app feed text in a replaceable subject and fills it from a feed URL kept in
 * resources. fetchLatest pushes each result or error into the current subject, and observerFeed
 * subscribes on the io scheduler and delivers on the main thread.
 */
package com.prinorel.core.services

import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.network.requests.FetchFeedRequest
import com.prinorel.core.network.requests.RequestCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import timber.log.Timber

object AppFeedService {

    /**
     * A new observer gets the last feed value at once. After onError the terminated subject is
     * replaced, so later fetches still reach new observers.
     */
    private var appFeedSubject: BehaviorSubject<String> = BehaviorSubject.create()

    /**
     * Binds to the subject current at call time; once an error replaces it, this observer is
     * finished and has to subscribe again to get later feeds.
     */
    fun observerFeed(observer: DisposableObserver<String>): DisposableObserver<String> {
        return appFeedSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer)
    }

    fun fetchLatest() {
        val feedUrl = SyteTorSkinsApp.applicationContext().getString(R.string.app_feed_url)
        Timber.d("fetchLatest feedUrl: $feedUrl")
        // An empty URL errors current observers at once without making a request.
        if (feedUrl.isEmpty()) {
            appFeedSubject.onError(Exception("feedUrl is empty"))
            appFeedSubject = BehaviorSubject.create()
            return
        }
        FetchFeedRequest(feedUrl).addCallback(object : RequestCallback<String> {
            // Each success becomes the value that new subscribers receive first.
            override fun onSuccess(result: String) { appFeedSubject.onNext(result)
                Timber.d("FetchFeedRequest, onSuccess")
            }

            override fun onError(e: Exception) {
                appFeedSubject.onError(e)
                appFeedSubject = BehaviorSubject.create()
            }
        }).execute()
    }
}
