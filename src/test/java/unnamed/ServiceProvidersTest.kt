package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/**
 * The handler and factory types behind these iterators are internal coroutine API, hence the
 * opt-in.
 */
@OptIn(InternalCoroutinesApi::class)
class ServiceProvidersTest {
    @Test
    fun eachIteratorYieldsItsOneProvider() {
        // Each iterator must yield exactly one provider, the Android one; a second would fail
        // hasNext.
        val handlers = ServiceProviders.exceptionPreHandlerIterator()
        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler", handlers.next().javaClass.name)
        assertFalse(handlers.hasNext())
        val factories = ServiceProviders.dispatcherFactoryIterator()
        assertEquals("kotlinx.coroutines.android.AndroidDispatcherFactory", factories.next().javaClass.name)
        assertFalse(factories.hasNext())
    }
}
