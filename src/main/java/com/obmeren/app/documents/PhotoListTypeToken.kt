package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

import appkit.db.core.DocumentItem

/**
 * Keeps the List<DocumentItem> element type for Gson when parsing child JSON.
 */
class PhotoListTypeToken : TypeToken<List<DocumentItem>>()
