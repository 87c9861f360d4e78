/*
 * Carries the List<DocumentItem> type for Gson when parsing first-level child JSON.
 */
package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

import appkit.db.core.DocumentItem

class PhotoListTypeToken2 : TypeToken<List<DocumentItem>>()
