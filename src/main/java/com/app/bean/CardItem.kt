package com.app.bean

/** One card kind of the camera's card picker: type is its label, isSelected marks the chosen one. */
data class CardItem(
    var type: String? = null,
    var isSelected: Boolean = false
)
