/*
 * Captures List<String> for Gson parsing of the file paths of leaf entries.
 */
package com.obmeren.app.documents

import com.google.gson.reflect.TypeToken

class StringListTypeToken3 : TypeToken<List<String>>()
