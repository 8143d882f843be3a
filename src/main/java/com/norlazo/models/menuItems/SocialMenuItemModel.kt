/*
 * Menu entry that also carries a list of SocialItem values as socialButtons.
 */
package com.norlazo.models.menuItems

import com.norlazo.models.SocialItem

data class SocialMenuItemModel(override val title: String, override val pageType: PageType, override val iconKey: String, val socialButtons: List<SocialItem> ) : MenuItemModel()
