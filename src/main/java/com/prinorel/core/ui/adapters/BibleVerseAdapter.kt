/*
 * Binds a nullable list of Verse items to cards, each with a title, HTML-stripped text, an image
 * and a share button. Colors and an optional fixed image height are applied once per created view,
 * while per-row data is set in onBindViewHolder. The share button's tag carries the bound
 * position, which the click listener set at creation uses to look up the verse for
 * clickedListener.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.network.responses.bible_verse.Verse
import com.prinorel.core.utils.stripHtml
import com.squareup.picasso.Picasso

class BibleVerseAdapter(
    private val context: Context?,
    private val verses: List<Verse?>?,
    private val itemHeight: Int = 0
) : RecyclerView.Adapter<BibleVerseAdapter.ViewHolder>() {

    var clickedListener: VerseClickedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.bible_verse_list_item,
                parent,
                false
            )

        view.findViewById<TextView>(R.id.verse_title_tv)
            .setTextColor(AppColorHelper.getPrimaryColor())

        view.findViewById<CardView>(R.id.verse_crd_v)
            .setCardBackgroundColor(AppColorHelper.getPrimaryColor())

        val img = view.findViewById<ImageView>(R.id.verse_image_v)
        val lp = img.layoutParams
        // An itemHeight of 0, the default, keeps the layout's image height; any other value
        // replaces it.
        if (lp != null) {
            lp.height = if (itemHeight == 0) lp.height else itemHeight
        }

        //Share button listener for share button
        view.findViewById<ImageView>(R.id.verse_share_imv)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // v.tag is the position written in onBindViewHolder; a null verses list hands
                    // the listener a null verse.
                    clickedListener?.onClicked(verses?.get(v.tag as Int))
                }
            })

        return ViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //Set tag for listener
        holder
            .view
            .findViewById<ImageView>(R.id.verse_share_imv)
            .tag = position

        // A null entry skips this block, so the recycled row keeps its previous texts and image,
        // though the share tag is still updated.
        verses?.get(position)?.run {
            holder.view
                .findViewById<TextView>(R.id.verse_title_tv)
                .text = stripHtml(title)

            holder.view
                .findViewById<TextView>(R.id.verse_content_tv)
                .text = stripHtml(content)

            // With no image source a null load clears the recycled view's picture and cancels any
            // load still pending for it.
            Picasso.with(context)
                .load(image?.src)
                .fit()
                .into(holder.view.findViewById<ImageView>(R.id.verse_image_v))
        }

    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int = verses?.size ?: 0

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    interface VerseClickedListener {
        fun onClicked(verse: Verse?)
    }
}
