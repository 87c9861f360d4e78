/*
 * Captures List<String> so Gson parses the file JSON of preview entries.
 */
package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>()
