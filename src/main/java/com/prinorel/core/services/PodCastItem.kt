/*
 * Pairs a podcast feed URL with the podcasts converted from that feed.
 */
package com.prinorel.core.services

import com.prinorel.core.models.view_models.Podcast

class PodCastItem(val url: String, val content: List<Podcast>)
