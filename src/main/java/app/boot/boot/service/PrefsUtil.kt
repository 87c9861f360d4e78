package app.boot.boot.service

/** One delay row of TimeSelectActivity. */
data class PrefsUtil(val time: Int, var selected: Boolean)
