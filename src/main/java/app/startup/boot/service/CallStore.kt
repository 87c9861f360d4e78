package app.startup.boot.service

/** The fake call shared by the call tab, the scheduler and the call screen. */
object CallStore {
    var state: CallState = CallState.Ready
    var callId = 0
    var isActive = false
    var cancelCode = 0

    /**
     * cancelCode is kept as it is.
     */
    fun reset() {
        state = CallState.Ready
        callId = 0
        isActive = false
    }
}
