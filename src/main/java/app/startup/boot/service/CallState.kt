package app.startup.boot.service

/** States and requests of the fake call, sent over EventBus; a request's callId is its delay in seconds. */
sealed class CallState {
    object Init : CallState()
    object Ready : CallState()
    object Waiting : CallState()
    data class Connected(val callId: Int) : CallState()
    data class Busy(val callId: Int) : CallState()
    /**
     * CallRequest and CallRequestAlt carry the same fields and CallScheduler handles both alike;
     * style is 1 to 3.
     */
    data class CallRequest(
        val callId: Int, val name: String, val number: String, val ring: Boolean, val vibrate: Boolean, val style: Int
    ) : CallState()
    data class CallRequestAlt(
        val callId: Int, val name: String, val number: String, val ring: Boolean, val vibrate: Boolean, val style: Int
    ) : CallState()
}
