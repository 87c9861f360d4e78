/*
 * Constants shared by the camera screens, plus a helper that pulls http links out of a result.
 */
package com.eldezo.wgxtwgxh.camera

object RoutePath {
    const val PhotoEditActivityUrl = "/camera/PhotoEditActivity"
}

object CaCamera {
    const val PhotoKey = "photos"
}

/** A failed upload's message. */
class FileOperationResult(val Msg: String?)

object Util {
    const val uploadFailedMessage = "上传失败，请重试"

    fun extractUrls(result: Any?): List<String>? = (result as? List<*>)?.filterIsInstance<String>()?.filter { it.startsWith("http") }
}
