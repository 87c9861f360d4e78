package com.obmeren.app.photodetail

import com.google.gson.reflect.TypeToken

// Gson type token for a list of strings.
class PhotoListTypeTokenA : TypeToken<List<String?>?>()
