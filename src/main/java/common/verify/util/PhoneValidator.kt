package common.verify.util

/** Mainland mobile numbers: 11 digits starting with 13-19. */
object PhoneValidator {
    /**
     * matches needs the whole string to fit, so spaces or a +86 prefix fail.
     */
    fun isValidPhone(phone: String) = phone.matches(Regex("1[3-9]\\d{9}"))
}
