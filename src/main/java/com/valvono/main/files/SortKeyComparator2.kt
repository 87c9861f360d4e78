package com.valvono.main.files

import java.util.Comparator

import appkit.db.core.DocumentItem
import com.obmeren.app.documents.sortKey

/**
 * 排序键比较器
 */
class SortKeyComparator2<T> : Comparator<Any> {

    /**
     * Same ordering as SortKeyComparator: ascending sortKey(), with the same DocumentItem cast.
     */
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o1 as DocumentItem).sortKey(), (o2 as DocumentItem).sortKey())
    }
}
