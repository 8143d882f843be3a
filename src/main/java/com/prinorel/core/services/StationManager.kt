/*
 * Tracks the selected station, which is restored from shared preferences at startup and by reload;
 * neither of these emits to observers. changeStation checks the index, then sets, publishes and
 * saves the station. It then reloads recent songs, recomputes the default cover, resends Play if
 * the radio was playing and reloads Chromecast playback when that is active.
 */
package com.prinorel.core.services

import com.norlazo.models.Station
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.SyteTorSkinsApp
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.SharedPrefsHelper.PREF_KEYS.Companion.STATION_SELECTION
import com.prinorel.core.utils.fireRadioAction
import com.prinorel.core.utils.isChromeCastActive
import com.prinorel.core.utils.isRadioPlaying
import com.prinorel.core.utils.preFetchImageIfNecessary

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import kotlin.jvm.JvmStatic

/* Service to keep control over current active selected station. */
object StationManager {

    /**
     * Has no initial value; subscribers get a station only after changeStation.
     */
    private val stationSubject: BehaviorSubject<Station> = BehaviorSubject.create()
    @JvmStatic
    var currentStation: Station
    @JvmStatic
    var currentStationDefaultThumbnailRes: Int = R.drawable.defaultcover1
    var stationNotChosen = true

    init {
        // True only with several stations and no saved choice, where the -1 default marks an unset
        // preference.
        stationNotChosen = hasMultipleStations() && SharedPrefsHelper.getInt(STATION_SELECTION, -1) == -1
        // Falls back to station 0 when no choice is saved.
        currentStation = AppModelHelper.getStation(SharedPrefsHelper.getInt(STATION_SELECTION, 0))
        currentStationDefaultThumbnailRes = defaultThumbnailRes()
        preFetchStationImagesIfNecessary()
    }

    fun observerState(observer: DisposableObserver<Station>) =
            stationSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith<DisposableObserver<Station>>(observer)

    fun reload() {
        currentStation = AppModelHelper.getStation(SharedPrefsHelper.getInt(STATION_SELECTION, 0))
        currentStationDefaultThumbnailRes = defaultThumbnailRes()
        preFetchStationImagesIfNecessary()
    }

    fun changeStation(newInd: Int) {

        // An index at or above the station count leaves all state unchanged.
        if (newInd >= AppModelHelper.getStationCount()) {
            return
        }

        stationNotChosen = false

        currentStation = AppModelHelper.getStation(newInd)
        stationSubject.onNext(currentStation)
        SharedPrefsHelper.setInt(STATION_SELECTION, newInd)

        // Runs after currentStation is set, since the recent songs fetch reads its station index.
        RecentSongsService.reload()
        currentStationDefaultThumbnailRes = defaultThumbnailRes()

        // Play is sent only if the radio was already playing, so a stopped player stays stopped.
        if (isRadioPlaying(PlayerStateService.getValue()))
            fireRadioAction(PlayerAction.Play)

        if(isChromeCastActive()) {
            ChromeCastPlayerService.stopAndReload()
        }
    }

    private fun defaultThumbnailRes(): Int {
        // Stations after index 0 use the drawable named defaultcover2 when it exists;
        // getIdentifier returns 0 when it doesn't, so station 1 without it falls back to
        // defaultcover1.
        if (currentStation.stationInd > 0) {
            val defaultImgRes = SyteTorSkinsApp
                    .applicationContext()
                    .resources
                    .getIdentifier(
                            "defaultcover2",
                            "drawable",
                            SyteTorSkinsApp.applicationContext().packageName
                    )

            if (defaultImgRes != 0) {
                return defaultImgRes
            }
        }
        return R.drawable.defaultcover1
    }

    private fun preFetchStationImagesIfNecessary() {

        // Selector images are prefetched only when there are at least two stations.
        if (AppModelHelper.getStationCount() <= 1) {
            return
        }

        for (i in 0 until AppModelHelper.getStationCount()) {
            val stationImageURL = AppModelHelper.getStation(i).stationSelectorImageURL
            preFetchImageIfNecessary(SyteTorSkinsApp.applicationContext(), stationImageURL)
        }
    }

    @JvmStatic
    fun hasMultipleStations(): Boolean = AppModelHelper.getStationCount() > 1
}
