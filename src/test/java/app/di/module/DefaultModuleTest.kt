package app.di.module

import app.data.api.AppRepository
import com.app.viewmodel.FeedbackViewModel
import com.app.viewmodel.IdentityViewModel
import com.app.viewmodel.InstallAppViewModel
import com.app.viewmodel.MainViewModel
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultModuleTest {
    @Test
    fun koinHandsOutTheViewModelsWithTheSharedRepository() {
        val koin = GlobalContext.get()
        val repository = koin.get<AppRepository>()
        assertSame(repository, koin.get<IdentityViewModel>().cameraRepository)
        val feedback = FeedbackViewModel::class.java.getDeclaredField("feedbackRepository").apply { isAccessible = true }
        assertSame(repository, feedback.get(koin.get<FeedbackViewModel>()))
        assertNotNull(koin.get<InstallAppViewModel>())
        assertNotNull(koin.get<MainViewModel>())
    }
}
