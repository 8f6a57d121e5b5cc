/*
 * Builds AppCoroutineExceptionHandler objects around a CrashLogger. Because the constructor is
 * private, create is the only way to obtain the factory. On each call, get asks the stored
 * provider for a CrashLogger and passes it to newInstance, which invokes the handler's
 * constructor.
 */
package store.denco.assembler.core;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppCoroutineExceptionHandler_Factory implements Factory<AppCoroutineExceptionHandler> {
  private final Provider<CrashLogger> crashLoggerProvider;

  private AppCoroutineExceptionHandler_Factory(Provider<CrashLogger> crashLoggerProvider) {
    this.crashLoggerProvider = crashLoggerProvider;
  }

  @Override
  public AppCoroutineExceptionHandler get() {
    return newInstance(crashLoggerProvider.get());
  }

  public static AppCoroutineExceptionHandler_Factory create(
      Provider<CrashLogger> crashLoggerProvider) {
    return new AppCoroutineExceptionHandler_Factory(crashLoggerProvider);
  }

  public static AppCoroutineExceptionHandler newInstance(CrashLogger crashLogger) {
    return new AppCoroutineExceptionHandler(crashLogger);
  }
}
