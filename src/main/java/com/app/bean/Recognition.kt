package com.app.bean

/*
 * Answers of the recognition service, in its JSON shape: error_msg instead of a result when the
 * call failed (e.g. for a bad token).
 */

/** A recognised piece of text. */
data class WordsItem(val words: String = "")

/** words_result maps each licence field name to its text. */
data class BusinessLicenseResponse(
    val words_result: Map<String, WordsItem>? = null,
    val error_msg: String? = null
)

/** Vehicle certificate: words_result maps field names (CarModel, CarColor, VinNo...) to their text. */
data class CarQualityResponse(
    val words_result: Map<String, String>? = null,
    val error_msg: String? = null
)

data class LandmarkResult(val landmark: String = "")

data class LocationIdentyResponse(
    val result: LandmarkResult? = null,
    val error_msg: String? = null
)

/** One seal: major is its main text. */
data class SealItem(
    val major: WordsItem? = null
)

data class SealIdentyResponse(
    val result: List<SealItem>? = null,
    val error_msg: String? = null
)

/** One car model guess, best first. */
data class CarItem(
    val name: String = "",
    val score: Double = 0.0
)

data class CarIdentyResponse(
    val result: List<CarItem>? = null,
    val error_msg: String? = null
)

data class RedWineInfo(
    val wineNameCn: String? = null,
    val description: String? = null
)

data class RedWineResponse(
    val result: RedWineInfo? = null,
    val error_msg: String? = null
)
