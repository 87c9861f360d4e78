package com.obmeren.app.documents

import java.util.Comparator

import appkit.db.core.DocumentItem as CookieJarHolder

/**
 * Orders entries by date() only; both arguments must be CookieJarHolder or the cast throws
 * ClassCastException.
 */
class PhotoComparator : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val h1 = o1 as CookieJarHolder
        val h2 = o2 as CookieJarHolder
        return compareValues(h1.date(), h2.date())
    }
}
