/*
 * Owns the application-wide Hilt component for PlayerApplication. The component manager builds the
 * singleton component from the supplier on first use, with this application as its context.
 * onCreate injects PlayerApplication's fields through that component before the superclass startup
 * runs, and the injected flag limits this to a single pass.
 */
package ng.mimu.player;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PlayerApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The singleton component is built on the first generatedComponent() call, with this
   * application as its context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerPlayerApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_PlayerApplication.this))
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

  @Override
  public void onCreate() {
    // Field injection runs before the superclass onCreate().
    hiltInternalInject();
    super.onCreate();
  }

  /**
   * Calls after the first do nothing, so injection happens at most once even if this runs before
   * onCreate.
   */
  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((PlayerApplication_GeneratedInjector) generatedComponent()).injectPlayerApplication(UnsafeCasts.<PlayerApplication>unsafeCast(this));
    }
  }
}
