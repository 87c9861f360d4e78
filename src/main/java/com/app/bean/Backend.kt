package com.app.bean

/** One agreement page of the backend's protocol config; SplashActivity stores protocolUrl by protocolType (1, 2, 7, 8). */
data class AgreementItem(
    val id: Int = 0,
    val protocolType: Int? = null,
    val protocolName: String? = null,
    val protocolUrl: String? = null
)

/** Feedback body; FeedbackActivity fills it with apply { }, so every field is a var with a default. */
data class FeedbackRequest(
    var appSource: String? = null,
    var appVersion: String? = null,
    var deviceId: String? = null,
    var content: String? = null,
    var contactInformation: String? = null,
    var feedbackType: Int = 1
)

/** Asks for the app's remote settings; an empty keys list asks for all of them. */
data class ConfigInfoRequest(
    var appSource: String? = null,
    var channel: String? = null,
    var appVersion: String? = null,
    var keys: List<String> = ArrayList()
)

/** The settings answered for one app source and channel. */
data class ConfigInfoItem(
    val appSource: String? = null,
    val channel: String? = null,
    val appVersion: String? = null,
    val configs: Map<String, String> = LinkedHashMap()
)
