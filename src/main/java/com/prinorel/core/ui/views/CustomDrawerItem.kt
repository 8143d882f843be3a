/*
 * Drawer entry with its own layout that shows a background image fetched by Picasso.
 * withBackgroundImageUrl starts the download with this item as the Target. The bitmap may arrive
 * before or after bindView, so it is kept in backgroundDrawable for the next bind and also pushed
 * into the last bound image view.
 */
package com.prinorel.core.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.appcompat.widget.AppCompatImageView

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.prinorel.core.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.lang.ref.WeakReference

class CustomDrawerItem : PrimaryDrawerItem(), Target {
    /**
     * Held weakly so the item does not keep the context alive; if the context is gone when the
     * bitmap arrives, the bitmap is dropped.
     */
    private var weakRelatedContext: WeakReference<Context>? = null
    private var backgroundDrawable: BitmapDrawable? = null
    private var imv: AppCompatImageView? = null

    override fun getLayoutRes(): Int {
        return R.layout.drawer_item_feature
    }

    override fun bindView(holder: AbstractBadgeableDrawerItem.ViewHolder, payloads: List<*>) {
        super.bindView(holder, payloads)
        // Zero padding lets the background image fill the whole row.
        holder.itemView.setPadding(0, 0, 0, 0)
        imv = holder.itemView.findViewById(R.id.background_container)
        if (imv != null) {
            imv!!.setImageDrawable(backgroundDrawable)
        }
    }

    override fun getType(): Int {
        return R.id.material_drawer_item_custom_url_item
    }

    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        weakRelatedContext?.get()?.let {
            backgroundDrawable = BitmapDrawable(it.resources, bitmap)
            imv?.setImageDrawable(backgroundDrawable)
        }
    }

    /**
     * On failure the item simply has no background.
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

    fun withBackgroundImageUrl(context: Context?, backgroundUrl: String?): CustomDrawerItem {
        this.weakRelatedContext = WeakReference(context)
        Picasso.with(context).load(backgroundUrl).into(this)
        return this
    }
}
