/*
 * Shows the stations returned by AppModelHelper.getStations() as rows, each with its selector
 * image and a Play or Playing label, and passes the tapped station to onStationSelected. The list
 * is fetched once, on first use, and the same list then serves counting, binding and clicks. The
 * label is worked out from StationManager each time a row is bound, so it only changes when that
 * row is bound again.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norlazo.models.Station
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.utils.bindImagePicasso

class MultiStationsAdapter(
    private val context: Context,
    val onStationSelected: (Station) -> Unit
) : RecyclerView.Adapter<MultiStationsAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
    /**
     * Filled on the first call to getItemCount or onBindViewHolder, then kept for this adapter's
     * lifetime without calling getStations again.
     */
    private val stations by lazy {
        AppModelHelper.getStations()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_station, parent, false)
        // Each row gets half of the parent's height at the moment the holder is created, so two
        // rows fill the list; for example, an 800 px parent gives 400 px rows.
        v.layoutParams.height = parent.height / 2
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val station = stations[position]

        bindImagePicasso(
            context,
            station.stationSelectorImageURL,
            holder.view.findViewById(R.id.station_logo_imv)
        )

        val selectorStationButton = holder.view.findViewById<TextView>(R.id.station_selector_btn)

        // The label reads Playing only when a station has been chosen and it equals this row's
        // station; otherwise it reads Play.
        selectorStationButton.text =
            if (!StationManager.stationNotChosen && StationManager.currentStation == station)
                selectorStationButton.context.getString(R.string.Playing)
            else
                selectorStationButton.context.getString(R.string.Play)

        // The position is read when the click happens, not captured at bind time, so a row that
        // has moved since binding reports its current index.
        selectorStationButton.setOnClickListener { holder.adapterPosition.let { clickedPosition ->
            onStationSelected(this.stations[clickedPosition])
        }}
    }

    override fun getItemCount(): Int {
        return stations.size
    }
}
