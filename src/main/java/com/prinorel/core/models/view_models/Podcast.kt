/*
 * Podcast metadata that can travel between Android components as a Parcelable. writeToParcel
 * writes the four nullable strings in a fixed order, and the Parcel constructor reads them back in
 * that same order. Both must change together, or fields will swap.
 */
package com.prinorel.core.models.view_models

import android.os.Parcel
import android.os.Parcelable

class Podcast(
    val title: String? = null,
    val desc: String? = null,
    val thumbnailUrl: String? = null,
    val streamUrl: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(desc)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(streamUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion under the name CREATOR to rebuild Podcasts from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Podcast> {
        override fun createFromParcel(parcel: Parcel): Podcast {
            return Podcast(parcel)
        }

        /**
         * Gives an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<Podcast?> {
            return arrayOfNulls(size)
        }
    }
}
