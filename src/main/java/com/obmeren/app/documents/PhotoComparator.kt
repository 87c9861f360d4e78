package com.obmeren.app.documents

import java.util.Comparator

import appkit.db.core.DocumentItem

/**
 * Orders entries by date() only; both arguments must be DocumentItem or the cast throws
 * ClassCastException.
 */
class PhotoComparator : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        val h1 = o1 as DocumentItem
        val h2 = o2 as DocumentItem
        return compareValues(h1.date(), h2.date())
    }
}
