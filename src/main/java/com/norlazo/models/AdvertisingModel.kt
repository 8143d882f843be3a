/*
 * Holds one ad code; AppBaseModel keeps a list of these under advertising.
 */
package com.norlazo.models

data class AdvertisingModel (
    val adCode: String
)
