/*
 * Shows a replaceable list of Podcast items with title, description and thumbnail, and reports
 * taps to clickedListener. Each view's tag holds its bound position; the click handler reads it to
 * update currentSelectionInd and look up the podcast. updateContent swaps the list and rebinds
 * every row, which also refreshes the tags. Missing thumbnails fall back to the current station's
 * default image from StationManager.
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
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.services.StationManager
import com.squareup.picasso.Picasso

class PodcastAdapter(
    private val context: Context?,
    private var podcasts: List<Podcast>?
) : RecyclerView.Adapter<PodcastAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    var clickedListener: PodCastClickedListener? = null

    /**
     * -1 until a row is tapped, then the position of the last tap; updateContent does not reset
     * it.
     */
    var currentSelectionInd = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.podcast_list_item, parent, false).apply {
                setOnClickListener {
                    // The tag must already be set by onBindViewHolder, which always binds the view
                    // before it can be tapped.
                    this@PodcastAdapter.currentSelectionInd = it?.tag as Int

                    clickedListener?.onClicked(
                        podcasts?.get(currentSelectionInd)
                    )
                }
            }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view.tag = position

        podcasts?.get(position)?.let {
            holder.view.findViewById<TextView>(R.id.podcast_title_tv).text = it.title
            holder.view.findViewById<TextView>(R.id.podcast_desc_tv).text = it.desc
            // When a URL exists, Picasso loads it scaled to fit, showing the default image while
            // loading and on error. When it is null, the default image is set directly, so a
            // recycled row does not keep the previous thumbnail.
            it.thumbnailUrl?.let{ thumbNailUrl ->


               Picasso.with(context)
                    .load(thumbNailUrl)
                    .fit()
                    .placeholder(StationManager.currentStationDefaultThumbnailRes)
                    .error(StationManager.currentStationDefaultThumbnailRes)
                    .into(holder.view.findViewById<ImageView>(R.id.podcast_thumbnail_imv))
            } ?: holder.view.findViewById<ImageView>(R.id.podcast_thumbnail_imv)
                .setImageResource(StationManager.currentStationDefaultThumbnailRes)
        }
    }

    interface PodCastClickedListener {
        fun onClicked(podcast: Podcast?)
    }

    override fun getItemCount(): Int {
        return podcasts?.size ?: 0
    }

    /**
     * A null argument empties the list, because getItemCount then returns 0.
     */
    fun updateContent(podcasts: List<Podcast>?) {
        this.podcasts = podcasts
        notifyDataSetChanged()
    }
}
