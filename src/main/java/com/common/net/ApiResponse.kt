package com.common.net

/**
 * The backend's envelope: a status code, a message and the payload.
 */
data class ApiResponse<T>(val code: Int, val message: String, val data: T)
