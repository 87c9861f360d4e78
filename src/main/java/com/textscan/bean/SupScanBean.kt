package com.textscan.bean

/** General OCR answer: one WordsResultBean per recognised line, or error_code / error_msg. */
data class SupScanBean(
    val log_id: Long = 0,
    val words_result_num: Int = 0,
    val words_result: List<WordsResultBean>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)
