package app.boot.boot.service

/** One delay row of TimeSelectActivity. */
data class TimeItem(val time: Int, var selected: Boolean)
