/*
 * Exposes Bible verses for the current station as LiveData, loading them once. The first read of
 * bibleVerses runs the lazy initializer, which starts a GetBibleVersesRequest. A successful result
 * is posted into the LiveData, while errors are only logged.
 */
package com.prinorel.core.models.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.norlazo.utils.AppModelHelper
import com.prinorel.core.network.requests.GetBibleVersesRequest
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.responses.bible_verse.BibleVerseListContent
import com.prinorel.core.services.StationManager

import timber.log.Timber

class BibleVersesViewModel : ViewModel() {
    private val bibleVersesData: MutableLiveData<BibleVerseListContent> by lazy {
        MutableLiveData<BibleVerseListContent>().also {
            fetchBibleVerses()
        }
    }

    val bibleVerses: LiveData<BibleVerseListContent> get() = bibleVersesData

    private fun fetchBibleVerses() {
        // The station is read when the load starts, so a later station change does not reload
        // verses.
        val url = AppModelHelper.getBibleVersesUrl(StationManager.currentStation.stationInd)

        // A null URL sends no request, and the LiveData stays without a value.
        if (url != null) {
            GetBibleVersesRequest(url).addCallback(object : RequestCallback<BibleVerseListContent> {
                override fun onSuccess(result: BibleVerseListContent) {
                    // postValue lets the callback run on any thread; observers get the value on
                    // the main thread.
                    bibleVersesData.postValue(result)
                }

                override fun onError(e: Exception) {
                    Timber.e(e)
                }

            }).execute()
        }
    }
}
