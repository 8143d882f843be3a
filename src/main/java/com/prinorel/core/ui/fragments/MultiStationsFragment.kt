/*
 * Lets the user pick one of several stations from a list. The list adapter is attached after the
 * view is posted, and the chosen station is passed to StationManager. MainActivity is then started
 * again as the root of a fresh task.
 */
package com.prinorel.core.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norlazo.models.Station
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.adapters.MultiStationsAdapter

/**
 * Fragment to select one of many streams.
 */
class MultiStationsFragment() : BaseMenuFragment() {

    companion object {
        /** Fragment class factory. */
        fun newInstance(): MultiStationsFragment =
            MultiStationsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posting defers adapter setup to a later pass of the main thread's message queue instead
        // of running it during onViewCreated.
        view.post(Runnable {
            val stationsRcv = requireView().findViewById<RecyclerView>(R.id.stations_list_rcv)
            stationsRcv.adapter = MultiStationsAdapter(view.context, this@MultiStationsFragment::onStationSelected)
        })
    }

    private fun onStationSelected(station: Station) {
        // Only the station's index is handed to StationManager.
        StationManager.changeStation(station.stationInd)

        (activity as MainActivity).ignoreStopOnDestroy = true
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK finishes every activity in the existing task and makes
        // the new MainActivity its root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
