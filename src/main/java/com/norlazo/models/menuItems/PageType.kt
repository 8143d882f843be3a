/*
 * Maps integer ids to menu page kinds and back.
 */
package com.norlazo.models.menuItems

enum class PageType(val id: Int) {
    PLAYER(0),
    RECENT_SONGS(1),
    STATIONS(2),
    ONDEMAND(3),
    SHOUTOUT(4),
    ALARM(5),
    FEATURED_WEB_PAGE(6),
    EXTERNAL_WEB_PAGE(7),
    WEB_PAGE(8),
    SOCIAL(9),
    NOTICES(10),
    SLEEP_TIMER(11),
    BIBLE_VERSE(12),
    DEVELOPER(13),
    MORE(14),
    CASSETTE_PAGE(15),
    CONTACT(16),
    SMS(17),
    EXPANDABLE_MENU(18),
    UNKNOWN(19);

    companion object {
        // Unmatched ids fall back to UNKNOWN
        fun getById(id: Int): PageType {
            // Linear scan; ids are unique, so getById(6) yields FEATURED_WEB_PAGE.
            for (type in PageType.values()) {
                if (type.id == id)
                    return type
            }
            // Reached for ids such as -1 or 20; id 19 also gives UNKNOWN, but through the loop.
            return UNKNOWN
        }
    }
}
