/*
 * Supplies two coroutine service implementations by building them directly rather than looking
 * them up. Each method creates one new Android-specific instance on every call and returns an
 * iterator over a single-element list. Any throwable raised while building is rethrown as
 * ServiceConfigurationError, keeping its message and cause.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceProviders {
  public static Iterator<CoroutineExceptionHandler> exceptionPreHandlerIterator() {
    try {
      // The cast makes asList infer the interface type rather than the concrete class, so the list
      // matches the declared return type.
      return Arrays
        .asList(
          (CoroutineExceptionHandler) new AndroidExceptionPreHandler())
        .iterator();
    } catch (final Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }

  public static Iterator<MainDispatcherFactory> dispatcherFactoryIterator() {
    try {
      return Arrays
        .asList(
          (MainDispatcherFactory) new AndroidDispatcherFactory())
        .iterator();
    } catch (final Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }
}
