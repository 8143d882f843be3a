/*
 * Lists a possibly null set of Notice items, showing each one's title, body and received stamp,
 * and reports taps to clickedListener. One click listener is attached per inflated view. It finds
 * its notice through the view's tag, which onBindViewHolder sets to the row position, so a view
 * must be bound before its click can resolve a notice.
 */
package com.prinorel.core.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prinorel.core.R
import com.prinorel.core.room.entities.Notice

class NoticesAdapter(
    private val context: Context?,
    private val notices: List<Notice>?
) : RecyclerView.Adapter<NoticesAdapter.ViewHolder>() {

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    /**
     * Read at click time, so it can be set or replaced after the adapter is attached; while it is
     * null, taps do nothing.
     */
    var clickedListener: NoticeClickedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_notice_item, parent, false).apply {
                    setOnClickListener {
                        clickedListener?.onClicked(notices?.get(it?.tag as Int))
                    }
                }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rebinding a recycled view overwrites its tag, so the shared click listener always
        // resolves the row the view currently shows.
        holder.view.tag = position
        holder.view.findViewById<TextView>(R.id.notice_title_tv).text = notices?.get(position)?.title
        holder.view.findViewById<TextView>(R.id.notice_body_tv).text = notices?.get(position)?.body
        // The stamp is placed into the notice_received string; if context is null, the text is set
        // to null.
        holder.view.findViewById<TextView>(R.id.notice_timestamp_tv).text =
            context?.getString(R.string.notice_received, notices?.get(position)?.formattedDateStamp)
    }

    interface NoticeClickedListener {
        fun onClicked(notice: Notice?)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return notices?.size ?: 0
    }
}
