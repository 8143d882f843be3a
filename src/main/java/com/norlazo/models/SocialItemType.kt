/*
 * Lists the four kinds of social item: phone number, web page, SMS and email.
 */
package com.norlazo.models

enum class SocialItemType{
    PHONE_NUMBER,
    WEB_PAGE,
    SMS,
    EMAIL,
}
