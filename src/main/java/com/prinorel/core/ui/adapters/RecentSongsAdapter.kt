/*
 * Shows a read-only, possibly null list of RecentSong items, each with its title, artist and
 * thumbnail. Views are inflated plainly, with no click handling. Each bind fills them from the
 * song at that position. A song without a thumbnail, or whose image fails to load, shows the
 * current station's default image from StationManager.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinorel.core.R
import com.prinorel.core.models.view_models.RecentSong
import com.prinorel.core.services.StationManager
import com.squareup.picasso.Picasso

class RecentSongsAdapter(
    private val context: Context?,
    private val songs: List<RecentSong>?
) : RecyclerView.Adapter<RecentSongsAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recent_song_list_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list or a null entry skips binding, so the row keeps whatever it showed before.
        songs?.get(position)?.let { song ->
            holder.view.findViewById<TextView>(R.id.song_title_tv).text = song.title
            holder.view.findViewById<TextView>(R.id.song_artist_tv).text = song.artist

            // With a thumbnail, Picasso loads it scaled to fit, using the default image as
            // placeholder and on error. Without one, the default image is set at once, so a
            // recycled row never shows another song's picture.
            song.thumbnail?.let{ thumbnail ->
               Picasso.with(context)
                    .load(thumbnail)
                    .fit()
                    .placeholder(StationManager.currentStationDefaultThumbnailRes)
                    .error(StationManager.currentStationDefaultThumbnailRes)
                    .into(holder.view.findViewById<ImageView>(R.id.song_thumbnail_imv))
            } ?: holder.view.findViewById<ImageView>(R.id.song_thumbnail_imv)
                .setImageResource(StationManager.currentStationDefaultThumbnailRes)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return songs?.size ?: 0
    }
}
