package com.textscan.bean

import java.io.Serializable

/** The text of one OCR line, or of one page once the lines are joined; editable in WordsEditDialog. */
data class WordsResultBean(var words: String = "") : Serializable
