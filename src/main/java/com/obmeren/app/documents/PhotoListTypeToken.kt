package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

import appkit.db.core.DocumentItem as CookieJarHolder

/**
 * Keeps the List<CookieJarHolder> element type for Gson when parsing child JSON.
 */
class PhotoListTypeToken : TypeToken<List<CookieJarHolder>>()
