/*
 * Plain value holder where all three URLs may be null but requestUserName cannot be.
 */
package com.norlazo.models.menuItems

data class ShoutOutInfoModel(val imageURL: String?, val uploadURL: String?, val shoutOutAudioURL: String?, val requestUserName: Boolean)
