package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

import docstore.data.entity.CookieJarHolder

/**
 * Keeps the List<CookieJarHolder> element type for Gson when parsing child JSON.
 */
class PhotoListTypeToken : TypeToken<List<CookieJarHolder>>()
