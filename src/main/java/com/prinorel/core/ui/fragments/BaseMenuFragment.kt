/*
 * Adds to BaseFragment an optional MenuItemModel that callers can set.
 */
package com.prinorel.core.ui.fragments

import com.norlazo.models.menuItems.MenuItemModel

abstract class BaseMenuFragment : BaseFragment() {
    var menuItemModel: MenuItemModel? = null
}
