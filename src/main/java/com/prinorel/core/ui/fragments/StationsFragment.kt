/*
 * Shows the two stations side by side, each with a background and a logo loaded through Picasso,
 * and lets the user switch between them. Station indices 0 and 1 are fixed to the two halves of
 * the layout. Button labels mark which station is playing. They are set once from
 * StationManager.currentStation and then again for every station sent to an observer, and that
 * observer is added to the inherited disposables. Switching changes the station in StationManager
 * and then restarts MainActivity in a cleared task.
 */
package com.prinorel.core.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norlazo.models.Station
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.squareup.picasso.Picasso

import io.reactivex.observers.DisposableObserver

import timber.log.Timber

/**
 * Fragment for selecting between both stations.
 */
class StationsFragment : BaseMenuFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_screen_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind background imageView for each station
        val station1ImageURL = AppModelHelper.getStation(0).stationSelectorImageURL
        // Backgrounds use the default fit = true and are scaled to the view bounds.
        bindImage(station1ImageURL, requireView().findViewById(R.id.station1_bg))

        // Bind logo for each station
        val station1LogoImageURL = AppModelHelper.getStation(0).stationLogoImageURL
        // Logos pass fit = false, so Picasso does not resize them to the view.
        bindImage(station1LogoImageURL, requireView().findViewById(R.id.station1_logo_imv), false)

        val station2ImageURL = AppModelHelper.getStation(1).stationSelectorImageURL
        bindImage(station2ImageURL, requireView().findViewById(R.id.station2_bg))

        val station2LogoImageURL = AppModelHelper.getStation(1).stationLogoImageURL
        bindImage(station2LogoImageURL, requireView().findViewById(R.id.station2_logo_imv), false)

        // The same primary colour tints both selector labels and the divider between them.
        val primaryColor = AppColorHelper.getPrimaryColor()
        requireView().findViewById<TextView>(R.id.station1_selector_btn).setTextColor(primaryColor)
        requireView().findViewById<TextView>(R.id.station2_selector_btn).setTextColor(primaryColor)
        requireView().findViewById<View>(R.id.divider).setBackgroundColor(primaryColor)

        // Sets the labels from the current station before the observer has emitted anything.
        updateUI(StationManager.currentStation)

        // Setup listeners for buttons
        requireView().findViewById<TextView>(R.id.station1_selector_btn).setOnClickListener { switchStations(0) }
        // Each selector passes its fixed index, matching the getStation index used for its images.
        requireView().findViewById<TextView>(R.id.station2_selector_btn).setOnClickListener { switchStations(1) }

        // Update UI whenever the current station changes
        val observer = object : DisposableObserver<Station>() {
            // Runs for every station StationManager emits, so both labels follow changes made
            // anywhere.
            override fun onNext(update: Station) {
                updateUI(update)
            }

            // Errors are only logged, and the labels keep their last state.
            override fun onError(e: Throwable) {
                Timber.e(e)
            }

            override fun onComplete() {  }
        }

        StationManager.observerState(observer)
        // Added to disposables so it is disposed with the fragment's other subscriptions instead
        // of updating a view that is gone.
        disposables.add(observer)
    }

    private fun updateUI(selectedStation: Station) {
        // Any index other than 1 is treated as the first station. For example, index 0 shows
        // "Playing" on station 1 and "Play" on station 2.
        if (selectedStation.stationInd != 1) {
            requireView().findViewById<TextView>(R.id.station1_selector_btn).text = getString(R.string.Playing)
            requireView().findViewById<TextView>(R.id.station2_selector_btn).text = getString(R.string.Play)
        } else {
            requireView().findViewById<TextView>(R.id.station1_selector_btn).text = getString(R.string.Play)
            requireView().findViewById<TextView>(R.id.station2_selector_btn).text = getString(R.string.Playing)
        }
    }

    /**
     * Adds nothing to the base behaviour; the labels are kept current by the observer instead.
     */
    override fun onFragmentStarted() {
        super.onFragmentStarted()

        // Do nothing
    }

    private fun switchStations(ind: Int) {
        // Switch Stations and restart MainActivity
        StationManager.changeStation(ind)
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK finishes the activities in the current task and starts
        // MainActivity as the root of a fresh task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Method for binding URLs to imageviews
     * @param url - URL of image
     * @param viewToBindTo - ImageView that the image will be bound to
     * @param fit - Whether or not the image should be resized to fit the view
     */
    private fun bindImage(url: String?, viewToBindTo: ImageView, fit: Boolean = true) {
        // A null URL loads nothing, so the view keeps whatever it already shows. apply adds fit()
        // to the request only when asked and returns the same request for into.
        url?.let { Picasso.with(context).load(it).apply {  if (fit) { this.fit() } }.into(viewToBindTo) }
    }

    companion object {
        fun newInstance(): StationsFragment {
            // Plain factory with no arguments; the station data comes from AppModelHelper and
            // StationManager.
            return StationsFragment()
        }
    }
}
