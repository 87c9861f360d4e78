package com.valvono.main.files

import java.util.Comparator

import appkit.db.core.DocumentItem
import com.obmeren.app.documents.sortKey

/**
 * 排序键比较器
 */
class SortKeyComparator<T> : Comparator<Any> {

    /**
     * Orders by sortKey(); both arguments must be DocumentItem or the cast throws.
     */
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as DocumentItem).sortKey(), (o2 as DocumentItem).sortKey())
    }
}
