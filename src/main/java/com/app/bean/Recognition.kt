package com.app.bean

/*
 * Answers of the recognition service, in its JSON shape: every answer carries log_id, and
 * error_code / error_msg instead of a result when the call failed (e.g. 110 for a bad token).
 */

/** A recognised piece of text. */
data class WordsItem(val words: String = "")

/** words_result maps each licence field name to its text. */
data class BusinessLicenseResponse(
    val log_id: Long = 0,
    val words_result_num: Int = 0,
    val words_result: Map<String, WordsItem>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)

/** Vehicle certificate: words_result maps field names (CarModel, CarColor, VinNo...) to their text. */
data class CarQualityResponse(
    val log_id: Long = 0,
    val words_result_num: Int = 0,
    val words_result: Map<String, String>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)

/**
 * The recognised landmark's name.
 */
data class LandmarkResult(val landmark: String = "")

/**
 * result is null when the call failed.
 */
data class LocationIdentyResponse(
    val log_id: Long = 0,
    val result: LandmarkResult? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)

/** One seal: major is its main text, minor the other lines, type its shape. */
data class SealItem(
    val major: WordsItem? = null,
    val minor: List<WordsItem> = ArrayList(),
    val type: String? = null,
    val probability: Double = 0.0
)

/**
 * Each entry of result is one seal found in the image.
 */
data class SealIdentyResponse(
    val log_id: Long = 0,
    val result_num: Int = 0,
    val result: List<SealItem>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)

/** One car model guess, best first. */
data class CarItem(
    val name: String = "",
    val score: Double = 0.0,
    val year: String? = null
)

/**
 * result lists the model guesses, best first.
 */
data class CarIdentyResponse(
    val log_id: Long = 0,
    val color_result: String? = null,
    val result: List<CarItem>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)

/** hasdetail is 1 when the wine was found and the other fields are filled. */
data class RedWineInfo(
    val hasdetail: Int = 0,
    val wineNameCn: String? = null,
    val wineNameEn: String? = null,
    val classifyByColor: String? = null,
    val color: String? = null,
    val description: String? = null
)

/**
 * Check result.hasdetail before reading the wine fields.
 */
data class RedWineResponse(
    val log_id: Long = 0,
    val result: RedWineInfo? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)
