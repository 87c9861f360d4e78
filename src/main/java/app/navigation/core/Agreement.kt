package app.navigation.core

import android.app.Activity
import app.policy.consent.PrivacyAgreement
import dialog.AgreementDialog

/** Runs [block] at once when consent is stored, else after the user agrees in the agreement dialog. */
fun Activity.runAfterAgreement(block: () -> Unit) {
    // Stored consent skips the dialog.
    if (PrivacyAgreement.isAgreementAccepted) return block()
    val dialog = AgreementDialog(this)
    dialog.setListener(object : AgreementDialog.AgreementListener {
        override fun onAgree() {
            // Stored before block runs, so later calls skip the dialog.
            PrivacyAgreement.isAgreementAccepted = true
            block()
        }

        // Refusing only closes the dialog; block does not run.
        override fun onRefuse() = dialog.dismiss()
    })
    dialog.show()
}
