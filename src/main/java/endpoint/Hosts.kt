package endpoint

object Hosts {
    fun getHost(hostType: Int): String {
        // an unknown host type leaves host unset and throws on return
        lateinit var host: String
        // Types 1 to 3 are the only valid inputs; any other value fails at the return.
        when (hostType) {
            1 -> host = "http://app-api.example/"
            2 -> host = "https://api.jisuapi.com/"
            3 -> host = "https://aip.baidubce.com/"
        }
        return host
    }
}
