/*
 * Shows one icon button per SocialItem, with the icon chosen by getIconResFromType, and passes the
 * tapped item to onBtnSelected.
 */
package com.prinorel.core.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.norlazo.models.SocialItem
import com.prinorel.core.R
import com.prinorel.core.utils.getIconResFromType

class DrawerSocialBtnsAdapter(
    private val socialItems: List<SocialItem>,
    val onBtnSelected: (SocialItem) -> Unit
) : RecyclerView.Adapter<DrawerSocialBtnsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).
            inflate(R.layout.item_social, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imv = holder.view.findViewById<AppCompatImageView>(R.id.socialBtnImv)
        imv.setImageResource(getIconResFromType(socialItems[position]))
        imv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The position is read at click time from adapterPosition, not from the bound
                // position, so the item matches the row even after the list shifts; each bind
                // replaces the listener.
                onBtnSelected(socialItems[holder.adapterPosition])
            }
        })
    }

    override fun getItemCount(): Int {
        return socialItems.size
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
