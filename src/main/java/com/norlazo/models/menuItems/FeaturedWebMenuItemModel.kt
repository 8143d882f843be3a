/*
 * Menu item model with a nullable url and optional FeaturedWebMoreInfo beyond the shared fields.
 */
package com.norlazo.models.menuItems

import com.norlazo.models.FeaturedWebMoreInfo

data class FeaturedWebMenuItemModel(
    override val title: String,
    override val pageType: PageType,
    override val iconKey: String,
    val url: String?,
    val moreInfo: FeaturedWebMoreInfo?
) : MenuItemModel()
