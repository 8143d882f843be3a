/*
 * Keeps the current station's recent songs in a behavior subject. The feed is fetched once at
 * startup, then every 25 seconds and on reload, and a counter lets only the newest fetch's
 * response be published. After each published list, when the resource flag allows, a song2img
 * lookup runs for each song. Each URL found is cached by the song's text and republished through
 * updateTrack.
 */
package com.prinorel.core.services

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.extensions.getSongToImageServiceUrl
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.network.requests.GetRecentSongsRequest
import com.prinorel.core.network.requests.GetSongThumbnailRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.recent_songs.rsmediaserver.RecentSongsInterface

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import timber.log.Timber

object RecentSongsService {

    /**
     * Starts with no value, so getValue and getLatest return null until a fetch succeeds or reload
     * emits.
     */
    private var recentSongsSubject: BehaviorSubject<List<RecentSong>> = BehaviorSubject.create()
    /**
     * Each fetch takes the next number, and its callback publishes only if that number is still
     * the current one; e.g. fetch 3's response arriving after fetch 4 has started is dropped.
     */
    @Volatile
    private var fetchCount = 0
    /**
     * Keyed by the song's toString(), so songs with equal strings share one URL; an empty cached
     * value counts as a miss.
     */
    private val songToThumbUrlMap = hashMapOf<String, String>() // track metadata -> thumbnailUrl (cache result)

    init {
        configureSongsFetch()
        // The returned Disposable is discarded, so nothing here stops this polling.
        Observable.interval(25, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { configureSongsFetch() }
    }

    fun observerState(observer: DisposableObserver<List<RecentSong>>) =
        recentSongsSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer)

    fun getValue(): List<RecentSong>? = recentSongsSubject.value

    /**
     * The first list entry is taken as the latest song; null when there is no value or the list is
     * empty.
     */
    fun getLatest(): RecentSong? = getValue()?.firstOrNull()

    fun reload() {
        // Clears subscribers' lists first; the new fetch also raises fetchCount, so any response
        // still pending from the old station is dropped.
        recentSongsSubject.onNext(listOf())
        configureSongsFetch()
    }

    // configureSongsFetch retrieves the recent songs feed for the current station; a response
    // that arrives after a later fetch has started is dropped.
    fun configureSongsFetch() {
        val fetch = ++fetchCount

        AppModelHelper.getRecentSongsFeedUrl(StationManager.currentStation.stationInd)?.apply {

            GetRecentSongsRequest(this)
                    .addCallback(object : RequestCallback<RecentSongsInterface> {
                        override fun onSuccess(result: RecentSongsInterface) {
                            // A response without content leaves the published list unchanged.
                            if (fetch == fetchCount && result.hasContent()) {
                                val songs = convert(result)
                                recentSongsSubject.onNext(songs)
                                // Published before thumbnails are looked up, so the songs show at
                                // once; each thumbnail found then causes another emission.
                                fetchThumbnailsIfNecessary(songs)
                            }
                        }

                        override fun onError(e: Exception) {
                            Timber.e(e)
                        }
                    })
                    .execute()
        } ?: Timber.d("configureSongsFetch(), no feedUrl available")
    }

    // fetchThumbnailsIfNecessary sends out requests to the song2img service for artist-image matching.
    fun fetchThumbnailsIfNecessary(songs: List<RecentSong>) {

        SyteTorSkinsApp.applicationContext().resources?.apply {

            if (getBoolean(R.bool.use_song2img)) {

                for (song in songs) {

                    val cachedUrl = songToThumbUrlMap[song.toString()]
                    // A cache hit skips the request but still calls updateTrack, so each cached
                    // song causes its own emission.
                    if (!cachedUrl.isNullOrEmpty()) {
                        updateTrack(song, cachedUrl)
                        continue
                    }

                    // A song with no service URL keeps the thumbnail the feed gave it.
                    song.getSongToImageServiceUrl()?.apply {

                        GetSongThumbnailRequest(this)
                                .addCallback(object : RequestCallback<String> {
                                    override fun onSuccess(result: String) {
                                        songToThumbUrlMap[song.toString()] = result
                                        updateTrack(song, result)
                                    }

                                    override fun onError(e: Exception) {
                                        Timber.e(e)
                                    }
                                })
                                .execute()
                    }
                }
            }
        }
    }

    // updateTrack creates a new list with the song2img obtained thumbnail url included
    fun updateTrack(songToUpdate: RecentSong, thumbnailUrl: String) {

        val updatedSongs = arrayListOf<RecentSong>()
        // The same song objects are reused, so the earlier list sees the new thumbnailUrl too;
        // only the list is new. With no current value, an empty list is emitted.
        getValue()?.apply {
            for (song in this) {

                if (song == songToUpdate)
                    song.thumbnailUrl = thumbnailUrl

                updatedSongs.add(song)
            }
        }
        // Emits even when no song matched, for instance after a newer fetch replaced the list.
        recentSongsSubject.onNext(updatedSongs)
    }

    // convert transfers the parsed recent songs response to a view model.
    fun convert(songs: RecentSongsInterface): List<RecentSong> {

        val convertedList = arrayListOf<RecentSong>()

        if (songs.hasContent()) {
            for (song in songs.fetchSongs() ?: emptyList()) {
                convertedList.add(RecentSong(song.title, song.artist, song.thumbnailUrl))
            }
        }

        return convertedList
    }
}
