package app.di.module

import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.IdentityViewModel
import com.app.viewmodel.InstallAppViewModel
import com.app.viewmodel.MainViewModel

import u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu306fu30c2.u306fu30dfu30dfu3091u30c2u3091.u30c2u30dfu3091u306fu306fu306fu30df
import u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu306fu30c2.u306fu30dfu30dfu3091u30c2u3091.u30dfu30dfu30dfu30c2u30c2
import u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu306fu30c2.u306fu30dfu30dfu3091u30c2u3091.u306fu30dfu30dfu3091u30c2u3091_2
import u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu306fu30c2.u3091u30c2u30c2u306fu30c2u3091u30c2u30c2u30dfu30c2.u306fu30c2u30dfu30c2u306f

/**
 * A getter, so every read of DefaultModule yields a new lambda; applying it twice to the same
 * receiver hands each definition over twice.
 */
val DefaultModule: (u306fu30c2u30dfu30c2u306f) -> Unit get() {
    return {
        //Defines IdentityViewModel
        val def = u30c2u30dfu3091u306fu306fu306fu30df<IdentityViewModel>(
            null, null,
            IdentityViewModel::class
        ).apply {
            // The lambda builds a new IdentityViewModel with no arguments each time it runs, so
            // the class must keep a no-argument constructor.
            はゑヂは { IdentityViewModel() }
            // All four definitions pass the same Factory value; keep them matching unless one view
            // model needs different handling.
            ミゑミヂゑミはヂゑ(u30dfu30dfu30dfu30c2u30c2.Factory)
        }


        // Each definition goes to the receiver with both flags false, then to the call on the next
        // line; every view model gets both steps in this order.
        it.はヂミヂは(def, u306fu30dfu30dfu3091u30c2u3091_2(false, false))
        u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.はヂミヂは(def)

        //Defines FeedbackViewModel
        val def2 = u30c2u30dfu3091u306fu306fu306fu30df<FeedbackViewModel>(
            null, null,
            FeedbackViewModel::class
        ).apply {
            はゑヂは { FeedbackViewModel() }
            ミゑミヂゑミはヂゑ(u30dfu30dfu30dfu30c2u30c2.Factory)
        }


        it.はヂミヂは(def2, u306fu30dfu30dfu3091u30c2u3091_2(false, false))
        u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.はヂミヂは(def2)

        //Defines InstallAppViewModel
        val def4 = u30c2u30dfu3091u306fu306fu306fu30df<InstallAppViewModel>(
            null, null,
            InstallAppViewModel::class
        ).apply {
            はゑヂは { InstallAppViewModel() }
            ミゑミヂゑミはヂゑ(u30dfu30dfu30dfu30c2u30c2.Factory)
        }


        it.はヂミヂは(def4, u306fu30dfu30dfu3091u30c2u3091_2(false, false))
        u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.はヂミヂは(def4)

        //Defines MainViewModel
        val def6 = u30c2u30dfu3091u306fu306fu306fu30df<MainViewModel>(
            null, null,
            MainViewModel::class
        ).apply {
            はゑヂは { MainViewModel() }
            ミゑミヂゑミはヂゑ(u30dfu30dfu30dfu30c2u30c2.Factory)
        }


        it.はヂミヂは(def6, u306fu30dfu30dfu3091u30c2u3091_2(false, false))
        u306fu3091u30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.u30c2u30dfu3091u306fu306fu306fu30df.u306fu30c2u30dfu30c2u306f.はヂミヂは(def6)

        // Makes the lambda's last expression Unit, matching the declared type whatever the
        // preceding call returns.
        Unit
    }
}
