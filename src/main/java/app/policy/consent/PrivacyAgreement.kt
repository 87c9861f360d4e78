package app.policy.consent

import android.content.Context
import com.app.main.AppConfigManager

/**
 * Whether the user accepted the privacy agreement, kept in SharedPreferences.
 */
object PrivacyAgreement {
    private val prefs get() = AppConfigManager.context().getSharedPreferences("consent", Context.MODE_PRIVATE)

    /**
     * apply() writes in the background, but a read right after the set already sees the new value.
     */
    var isAgreementAccepted: Boolean
        get() = prefs.getBoolean("agreement_accepted", false)
        set(value) = prefs.edit().putBoolean("agreement_accepted", value).apply()
}
