package com.norlazo.models

data class ChromeCastModel(
    val receiverType: String,
    val appId: String,
    val stations: List<ChromeCastStationModel>?
) {
    /**
     * Returns null when there are no stations, whether stations is absent or empty.
     */
    fun getStation(stationInd: Int = 0): ChromeCastStationModel? {
        if (stations.isNullOrEmpty()) return null

        // an index past the end falls back to the first station
        if (stations.size <= stationInd) {
            return stations[0]
        }

        return stations[stationInd]
    }
}
