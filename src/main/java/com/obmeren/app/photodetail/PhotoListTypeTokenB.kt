/*
 * Declares a Gson type token for a nullable list of nullable strings.
 */
package com.obmeren.app.photodetail

import com.google.gson.reflect.TypeToken

class PhotoListTypeTokenB : TypeToken<List<String?>?>()
