/*
 * Runtime exception that carries a numeric code and a mutable message.
 */
package endpoint

class ApiException constructor(
    var code: Int,
    override var message: String
) : RuntimeException()
