package store.denco.assembler;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of AssemblerApp: owns the singleton component and injects the app's fields in
 * onCreate, before AssemblerApp's own onCreate body runs.
 */
public abstract class Hilt_AssemblerApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAssemblerApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AssemblerApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * Injects once; the cast holds because AssemblerApp is the only subclass.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((AssemblerApp_GeneratedInjector) generatedComponent()).injectAssemblerApp(UnsafeCasts.<AssemblerApp>unsafeCast(this));
    }
  }
}
