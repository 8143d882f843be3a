/*
 * Describes one cast station; ChromeCastModel.getStation picks one from its list.
 */
package com.norlazo.models

data class ChromeCastStationModel(
    val title: String,
    val subTitle: String,
    val imageURL: String
)
