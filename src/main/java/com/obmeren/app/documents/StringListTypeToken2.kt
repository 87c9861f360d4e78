/*
 * Captures the generic List<String> type so Gson can build string lists.
 */
package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

class StringListTypeToken2 : TypeToken<List<String>>()
