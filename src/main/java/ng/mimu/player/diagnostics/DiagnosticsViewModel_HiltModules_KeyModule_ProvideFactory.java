package ng.mimu.player.diagnostics;

import dagger.internal.Factory;

/**
 * The Hilt view model key of DiagnosticsViewModel: its fully qualified class name, the key of
 * ViewModelCImpl.getHiltViewModelMap.
 */
public final class DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return "ng.mimu.player.diagnostics.DiagnosticsViewModel";
  }

  private static final class InstanceHolder {
    private static final DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
