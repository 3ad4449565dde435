/*
 * Wires the player app's object graph: a root singleton component creates and caches the shared
 * services, and child components for retained activity state, activities, fragments, views, view
 * models and services hang below it. Each child keeps final references to its ancestors. Each
 * component is made through a builder that rejects a missing required argument before construction
 * starts. Singleton objects come from one switch-based provider per binding id and are cached by
 * DoubleCheck or SingleCheck wrappers, so the application, the playback service, the main
 * activity, background workers and the diagnostics view model all receive the same instances.
 * Injection methods push those instances into framework-created objects, and a worker factory maps
 * worker class names to factories that build workers from the same singletons.
 */
package ng.mimu.player;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import ng.mimu.core.auth.DeviceInfoProvider;
import ng.mimu.core.auth.IotCredentialsStore;
import ng.mimu.core.auth.PairingApi;
import ng.mimu.core.auth.PairingSecretStore;
import ng.mimu.core.auth.PairingService;
import ng.mimu.core.auth.di.AuthModule_ProvideDeviceInfoProviderFactory;
import ng.mimu.core.auth.di.AuthModule_ProvidePairingApiFactory;
import ng.mimu.core.cv.camera.Camera2Enumerator;
import ng.mimu.core.cv.camera.CameraSourceSelector;
import ng.mimu.core.cv.camera.UvcEnumerator;
import ng.mimu.core.cv.detection.ModelLoader;
import ng.mimu.core.cv.detection.PersonDetectorFactory;
import ng.mimu.core.cv.internal.audit.CameraAuditWriter;
import ng.mimu.core.cv.internal.bridge.CvImpressionTrackerImpl;
import ng.mimu.core.cv.internal.bridge.ProductionCvFrameSource;
import ng.mimu.core.cv.internal.bridge.SceneObserverImpl;
import ng.mimu.core.cv.internal.calibration.PreferencesCalibrationStore;
import ng.mimu.core.cv.internal.di.CvInternalModule_Companion_ProvideCameraAuditDaoFactory;
import ng.mimu.core.cv.internal.di.CvInternalModule_Companion_ProvideYuvConverterProviderFactory;
import ng.mimu.core.cv.internal.healthcheck.CvHealthCheck;
import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.database.dao.CameraAuditDao;
import ng.mimu.core.hardware.di.HardwareModule;
import ng.mimu.core.hardware.di.HardwareModule_Companion_ProvideSysfsThermalZoneReaderFactory;
import ng.mimu.core.hardware.di.HardwareModule_Companion_ProvideWakeLockTagFactory;
import ng.mimu.core.hardware.power.PowerManagerWakeLockFactory;
import ng.mimu.core.hardware.power.WakeLockFactory;
import ng.mimu.core.hardware.power.WakeLockManager;
import ng.mimu.core.hardware.thermal.AndroidThermalStatusProvider;
import ng.mimu.core.hardware.thermal.PowerManagerThermalStatusProvider;
import ng.mimu.core.hardware.thermal.ThermalMonitor;
import ng.mimu.core.hardware.thermal.ThermalZoneReader;
import ng.mimu.core.monitoring.TimberStructuredLogger;
import ng.mimu.core.playback.DecisionChain;
import ng.mimu.core.playback.FallbackProvider;
import ng.mimu.core.playback.HintsProvider;
import ng.mimu.core.playback.PlayEligibilityChecker;
import ng.mimu.core.playback.PlayRecorder;
import ng.mimu.core.playback.ScheduleProvider;
import ng.mimu.core.playback.ServerDecisionProvider;
import ng.mimu.core.playback.audio.AudioPolicy;
import ng.mimu.core.playback.di.PlaybackModule_ProvideAudioPolicyFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvideDecisionChainFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvideFallbackProviderFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvideHintsProviderFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvidePlayEligibilityCheckerFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvidePlayRecorderFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvideScheduleProviderFactory;
import ng.mimu.core.playback.di.PlaybackModule_ProvideServerDecisionProviderFactory;
import ng.mimu.core.playback.display.DisplayWatcher;
import ng.mimu.core.playback.fallback.HostPromoRotator;
import ng.mimu.core.playback.fallback.HouseAdStore;
import ng.mimu.core.playback.recovery.RecoveryGate;
import ng.mimu.core.playback.render.PlaybackPlayerManager;
import ng.mimu.core.playback.service.PlaybackService;
import ng.mimu.core.playback.service.PlaybackService_MembersInjector;
import ng.mimu.core.statemachine.StateMachine;
import ng.mimu.core.storage.CreativeDownloader;
import ng.mimu.core.storage.DownloadManager;
import ng.mimu.core.storage.LRUEvictionPolicy;
import ng.mimu.core.sync.BlockSetSignal;
import ng.mimu.core.sync.ConfigSyncWorker;
import ng.mimu.core.sync.DiagnosticsEventBus;
import ng.mimu.core.sync.HeartbeatScheduler;
import ng.mimu.core.sync.HostContentSignal;
import ng.mimu.core.sync.HostFallbackSyncWorker;
import ng.mimu.core.sync.ManifestSyncWorker;
import ng.mimu.core.sync.PlaybackPauseStore;
import ng.mimu.core.sync.RemoteActionExecutor;
import ng.mimu.core.sync.SelfUpdateWorker;
import ng.mimu.core.sync.SyncCoordinator;
import ng.mimu.core.sync.SyncDownWorker;
import ng.mimu.core.sync.SyncLogger;
import ng.mimu.core.sync.SyncUpWorker;
import ng.mimu.core.sync.api.ApiClient;
import ng.mimu.core.sync.config.ConfigStore;
import ng.mimu.core.sync.di.SyncModule_ProvideApiClientFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideApplicationScopeFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideCreativeDownloaderFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideDownloadManagerFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideLruEvictionPolicyFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideMimuDatabaseFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideStateMachineFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideSyncCoordinatorFactory;
import ng.mimu.core.sync.di.SyncModule_ProvideSyncLoggerFactory;
import ng.mimu.core.sync.iot.IotCommandDispatcher;
import ng.mimu.core.sync.iot.IotControlClient;
import ng.mimu.player.audience.AdaptiveImpressionTracker;
import ng.mimu.player.audience.BleFootfallScanner;
import ng.mimu.player.audience.BleImpressionTracker;
import ng.mimu.player.di.AppAuthConfigModule;
import ng.mimu.player.di.AppAuthConfigModule_ProvideAppVersionFactory;
import ng.mimu.player.di.AppAuthConfigModule_ProvideAuthBaseUrlFactory;
import ng.mimu.player.diagnostics.DiagnosticsRepository;
import ng.mimu.player.diagnostics.DiagnosticsViewModel;
import ng.mimu.player.diagnostics.DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory;
import ng.mimu.player.recovery.PowerCutRecovery;
import ng.mimu.player.vision.VisionAnomalyDetector;
import ng.mimu.player.vision.VisionModelUpdater;
import ng.mimu.player.vision.VisionObservationWorker;
import ng.mimu.player.vision.VisionPatternStore;
import ng.mimu.player.vision.VisionScheduler;

/**
 * Its only static method returns a fresh root builder, and the nested classes form the component
 * tree, where each child implementation holds final links to every ancestor so its bindings can
 * reach singletons directly.
 */
public abstract class DaggerPlayerApplication_HiltComponents_SingletonC {
  /**
   * Each call returns a new, empty Builder and nothing is shared between builders, so building
   * twice yields two independent singleton graphs with separate databases, loggers and stores.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required input: build() refuses to proceed while this is null, and SingletonCImpl keeps it
     * to obtain the application Context for every binding that needs one.
     */
    public ApplicationContextModule applicationContextModule;

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException right away on null, so a bad argument fails at
      // the call site rather than later inside build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public PlayerApplication_HiltComponents.SingletonC build() {
      // Throws IllegalStateException naming ApplicationContextModule if the setter was never
      // called; the new SingletonCImpl only assigns provider fields in its constructor, so no
      // service object is created at this point.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builder for a view hosted inside a fragment; the four parent components arrive already built
   * through the constructor, and only the View has to be supplied before build().
   */
  public static final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    public View view;

    public ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ViewWithFragmentC build() {
      // Fails with IllegalStateException when view(View) was not called first; ViewCBuilder
      // applies the same rule.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Same as ViewWithFragmentCBuilder but for views hosted directly by an activity, so it carries
   * no fragment component.
   */
  public static final class ViewCBuilder implements ViewComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public View view;

    public ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Collects the two inputs each view model component needs; both are mandatory, and build()
   * checks them in order, so a missing SavedStateHandle is reported before a missing
   * ViewModelLifecycle.
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    public ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // The new component links only to the singleton and retained-activity components; it never
      // sees an Activity or Fragment object.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Handed out by ActivityRetainedCImpl.activityComponentBuilder; it requires the Activity and
   * passes it to ActivityCImpl, whose constructor does not store it.
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    public ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Created by ActivityCImpl.fragmentComponentBuilder; the fragment is required before build(),
   * but FragmentCImpl does not keep it.
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    public FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Carries only parent links and declares no bindings of its own, so anything resolved through it
   * comes from the singleton level.
   */
  public static final class ViewWithFragmentCImpl extends PlayerApplication_HiltComponents.ViewWithFragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl;

    /**
     * Self-reference set during field initialization, before the constructor body runs, so nested
     * code can name this component the same way it names its parents.
     */
    public final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Same shape as ViewWithFragmentCImpl minus the fragment link; the View argument is accepted but
   * not stored.
   */
  public static final class ViewCImpl extends PlayerApplication_HiltComponents.ViewC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Per-view-model component whose only binding is the diagnostics view model, built on demand
   * from singleton services.
   */
  public static final class ViewModelCImpl extends PlayerApplication_HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * Unscoped: each get() constructs a new DiagnosticsViewModel, so keeping one instance across
     * configuration changes is up to the ViewModelStore that asks for it, not this field.
     */
    public Provider<DiagnosticsViewModel> diagnosticsViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      // initialize must run before getHiltViewModelMap is used, because the map reads this field
      // and ImmutableMap.of rejects a null value with NullPointerException.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Id 0 is the only case the nested switch handles; any other id throws AssertionError when
      // get() is called.
      this.diagnosticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
    }

    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Keyed by the view model's fully qualified class name; the raw Provider cast only widens
      // the generic type so the value fits the ViewModel map, and no conversion takes place.
      return ImmutableMap.<String, javax.inject.Provider<ViewModel>>of("ng.mimu.player.diagnostics.DiagnosticsViewModel", ((Provider) diagnosticsViewModelProvider));
    }

    @Override
    public Map<String, Object> getHiltViewModelAssistedMap() {
      // Empty because no view model in this component uses assisted injection.
      return ImmutableMap.<String, Object>of();
    }

    /**
     * Dispatches by integer id instead of needing one class per binding; get() switches on id and
     * builds a fresh object from singleton providers on every call, leaving any caching to a
     * wrapper.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // ng.mimu.player.diagnostics.DiagnosticsViewModel 
          // Pulls four singletons; DiagnosticsRepository and HeartbeatScheduler were built with
          // the same cached DiagnosticsEventBus passed here, so all three objects hold one bus
          // instance.
          return (T) new DiagnosticsViewModel(singletonCImpl.diagnosticsRepositoryProvider.get(), singletonCImpl.diagnosticsEventBusProvider.get(), singletonCImpl.provideSyncCoordinatorProvider.get(), singletonCImpl.heartbeatSchedulerProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component that outlives single activity instances; it owns one ActivityRetainedLifecycle and
   * creates activity component builders on request.
   */
  public static final class ActivityRetainedCImpl extends PlayerApplication_HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes the lifecycle a single instance per retained component, so every caller
      // of getActivityRetainedLifecycle on this component gets the same object, while a new
      // retained component gets a new one.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call makes a new builder bound to this retained component; several activities built
      // from it get separate ActivityCImpl instances that share this parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle comes from a static factory call and is cached by the DoubleCheck
          // wrapper in initialize, not by this switch.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component with no bindings of its own; it only fills PlaybackService fields from
   * singletons.
   */
  public static final class ServiceCImpl extends PlayerApplication_HiltComponents.ServiceC {
    public final SingletonCImpl singletonCImpl;

    public final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectPlaybackService(PlaybackService playbackService) {
      // Entry point from the component interface; the work happens in injectPlaybackService2,
      // which also returns the instance.
      injectPlaybackService2(playbackService);
    }

    /**
     * Every value except PlayRecorder is resolved during this call, so injecting the service
     * builds the playback, sync, IoT, wake-lock and audience graphs if nothing created them
     * earlier. Since all are cached singletons, reordering these calls changes only which objects
     * are built first, not which instances the service receives.
     */
    public final PlaybackService injectPlaybackService2(PlaybackService instance) {
      PlaybackService_MembersInjector.injectPlayerManager(instance, singletonCImpl.playbackPlayerManagerProvider.get());
      PlaybackService_MembersInjector.injectDisplayWatcher(instance, singletonCImpl.displayWatcherProvider.get());
      PlaybackService_MembersInjector.injectLogger(instance, singletonCImpl.timberStructuredLoggerProvider.get());
      PlaybackService_MembersInjector.injectHeartbeatScheduler(instance, singletonCImpl.heartbeatSchedulerProvider.get());
      // Building IotControlClient reaches IotCommandDispatcher, which pulls SyncCoordinator,
      // BlockSetSignal and PlaybackPauseStore; the service receives those same instances directly
      // below, and DecisionChain holds the same pause store.
      PlaybackService_MembersInjector.injectIotControlClient(instance, singletonCImpl.iotControlClientProvider.get());
      PlaybackService_MembersInjector.injectDecisionChain(instance, singletonCImpl.provideDecisionChainProvider.get());
      // DoubleCheck.lazy defers PlayRecorder, and any not-yet-built dependency it has, until the
      // service's first Lazy.get(); later get() calls return that same object.
      PlaybackService_MembersInjector.injectPlayRecorder(instance, DoubleCheck.lazy(singletonCImpl.providePlayRecorderProvider));
      PlaybackService_MembersInjector.injectStateMachine(instance, singletonCImpl.provideStateMachineProvider.get());
      PlaybackService_MembersInjector.injectWakeLockManager(instance, singletonCImpl.wakeLockManagerProvider.get());
      PlaybackService_MembersInjector.injectHouseAdStore(instance, singletonCImpl.houseAdStoreProvider.get());
      PlaybackService_MembersInjector.injectPairingSecretStore(instance, singletonCImpl.pairingSecretStoreProvider.get());
      PlaybackService_MembersInjector.injectSyncCoordinator(instance, singletonCImpl.provideSyncCoordinatorProvider.get());
      PlaybackService_MembersInjector.injectDiagnosticsEventBus(instance, singletonCImpl.diagnosticsEventBusProvider.get());
      PlaybackService_MembersInjector.injectHostContentSignal(instance, singletonCImpl.hostContentSignalProvider.get());
      PlaybackService_MembersInjector.injectBlockSetSignal(instance, singletonCImpl.blockSetSignalProvider.get());
      PlaybackService_MembersInjector.injectPlayEligibilityChecker(instance, singletonCImpl.providePlayEligibilityCheckerProvider.get());
      PlaybackService_MembersInjector.injectDownloadManager(instance, singletonCImpl.provideDownloadManagerProvider.get());
      // The CV tracker slot receives AdaptiveImpressionTracker, which wraps the camera-based and
      // BLE-based trackers, so this one request constructs camera source selection, detection,
      // calibration, audit writing and the BLE scanner.
      PlaybackService_MembersInjector.injectCvTracker(instance, singletonCImpl.adaptiveImpressionTrackerProvider.get());
      return instance;
    }
  }

  /**
   * Activity component: hands out view-model, fragment and view builders and injects MainActivity;
   * it keeps no reference to the Activity.
   */
  public static final class ActivityCImpl extends PlayerApplication_HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a fresh ViewModelCBuilder on each call and pairs it with the key set, which limits
      // the view models this factory builds through the component.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Set<String> getViewModelKeys() {
      // One-element set; this set and the map in ViewModelCImpl.getHiltViewModelMap have to stay
      // in step when a view model is added or removed.
      return ImmutableSet.<String>of(DiagnosticsViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment and view builders both receive this activity component as parent, which is what
      // lets FragmentCImpl delegate its view-model factory here.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    public final MainActivity injectMainActivity2(MainActivity instance) {
      // MainActivity receives the same PairingSecretStore instance that ApiClient, PairingService
      // and the workers were built with, because the field is a DoubleCheck provider.
      MainActivity_MembersInjector.injectPairingService(instance, singletonCImpl.pairingServiceProvider.get());
      MainActivity_MembersInjector.injectSecretStore(instance, singletonCImpl.pairingSecretStoreProvider.get());
      return instance;
    }
  }

  /**
   * Fragment component with no bindings; it reuses the activity's view-model factory setup.
   */
  public static final class FragmentCImpl extends PlayerApplication_HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates instead of building its own, so fragment view models use the activity's key set
      // and a new ViewModelCBuilder tied to the same retained component.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Root component holding every singleton binding as a provider field; initialize fills all of
   * them once from the constructor, and objects are built only on their first get().
   */
  public static final class SingletonCImpl extends PlayerApplication_HiltComponents.SingletonC {
    public final ApplicationContextModule applicationContextModule;

    public final SingletonCImpl singletonCImpl = this;

    /**
     * Most fields below are DoubleCheck-wrapped SwitchingProviders, so each yields at most one
     * instance for the life of this component, created under a lock on first use.
     */
    public Provider<ThermalZoneReader> provideSysfsThermalZoneReaderProvider;

    /**
     * Unscoped: each get() builds a new PowerManagerThermalStatusProvider; only
     * bindAndroidThermalStatusProvider, which wraps it, caches a single instance.
     */
    public Provider<PowerManagerThermalStatusProvider> powerManagerThermalStatusProvider;

    /**
     * Interface-typed binding backed by the concrete provider above; consumers get the
     * AndroidThermalStatusProvider view of that one cached object.
     */
    public Provider<AndroidThermalStatusProvider> bindAndroidThermalStatusProvider;

    public Provider<ThermalMonitor> thermalMonitorProvider;

    public Provider<ModelLoader> modelLoaderProvider;

    public Provider<PersonDetectorFactory> personDetectorFactoryProvider;

    public Provider<TimberStructuredLogger> timberStructuredLoggerProvider;

    public Provider<CvHealthCheck> cvHealthCheckProvider;

    public Provider<MimuDatabase> provideMimuDatabaseProvider;

    public Provider<RecoveryGate> recoveryGateProvider;

    public Provider<PowerCutRecovery> powerCutRecoveryProvider;

    public Provider<VisionScheduler> visionSchedulerProvider;

    public Provider<PairingSecretStore> pairingSecretStoreProvider;

    /**
     * One of three String bindings, with the app version and the wake-lock tag; the type alone
     * does not tell them apart, so passing the wrong field still compiles but delivers the wrong
     * string.
     */
    public Provider<String> provideAuthBaseUrlProvider;

    public Provider<ApiClient> provideApiClientProvider;

    public Provider<ConfigStore> configStoreProvider;

    /**
     * Worker factories use SingleCheck, which caches without locking, so a race may create two
     * factory objects; each anonymous factory captures only this component and builds a new worker
     * per create call.
     */
    public Provider<WorkerAssistedFactory<ConfigSyncWorker>> configSyncWorker_AssistedFactoryProvider;

    public Provider<CreativeDownloader> provideCreativeDownloaderProvider;

    public Provider<HostContentSignal> hostContentSignalProvider;

    public Provider<WorkerAssistedFactory<HostFallbackSyncWorker>> hostFallbackSyncWorker_AssistedFactoryProvider;

    public Provider<StateMachine> provideStateMachineProvider;

    public Provider<WorkerAssistedFactory<ManifestSyncWorker>> manifestSyncWorker_AssistedFactoryProvider;

    public Provider<WorkerAssistedFactory<SelfUpdateWorker>> selfUpdateWorker_AssistedFactoryProvider;

    public Provider<SyncLogger> provideSyncLoggerProvider;

    public Provider<LRUEvictionPolicy> provideLruEvictionPolicyProvider;

    public Provider<BlockSetSignal> blockSetSignalProvider;

    public Provider<WorkerAssistedFactory<SyncDownWorker>> syncDownWorker_AssistedFactoryProvider;

    public Provider<WorkerAssistedFactory<SyncUpWorker>> syncUpWorker_AssistedFactoryProvider;

    public Provider<ProductionCvFrameSource> productionCvFrameSourceProvider;

    public Provider<SceneObserverImpl> sceneObserverImplProvider;

    public Provider<VisionPatternStore> visionPatternStoreProvider;

    public Provider<VisionAnomalyDetector> visionAnomalyDetectorProvider;

    public Provider<VisionModelUpdater> visionModelUpdaterProvider;

    public Provider<WorkerAssistedFactory<VisionObservationWorker>> visionObservationWorker_AssistedFactoryProvider;

    public Provider<PairingApi> providePairingApiProvider;

    public Provider<IotCredentialsStore> iotCredentialsStoreProvider;

    public Provider<String> provideAppVersionProvider;

    public Provider<DeviceInfoProvider> provideDeviceInfoProvider;

    public Provider<PairingService> pairingServiceProvider;

    public Provider<DiagnosticsEventBus> diagnosticsEventBusProvider;

    public Provider<DiagnosticsRepository> diagnosticsRepositoryProvider;

    /**
     * Read once on first get and then cached, so SyncCoordinator is built with the flag as it was
     * at that moment and later changes are not picked up here.
     */
    public Provider<Boolean> provideSelfUpdateEnabledProvider;

    public Provider<SyncCoordinator> provideSyncCoordinatorProvider;

    public Provider<RemoteActionExecutor> remoteActionExecutorProvider;

    public Provider<HeartbeatScheduler> heartbeatSchedulerProvider;

    public Provider<AudioPolicy> provideAudioPolicyProvider;

    public Provider<PlaybackPlayerManager> playbackPlayerManagerProvider;

    public Provider<DisplayWatcher> displayWatcherProvider;

    public Provider<PlaybackPauseStore> playbackPauseStoreProvider;

    public Provider<IotCommandDispatcher> iotCommandDispatcherProvider;

    /**
     * Cached the same way as the self-update flag; IotControlClient receives the value captured at
     * first use.
     */
    public Provider<Boolean> provideIotControlEnabledProvider;

    public Provider<IotControlClient> iotControlClientProvider;

    public Provider<ServerDecisionProvider> provideServerDecisionProvider;

    public Provider<ScheduleProvider> provideScheduleProvider;

    public Provider<HintsProvider> provideHintsProvider;

    public Provider<FallbackProvider> provideFallbackProvider;

    public Provider<HostPromoRotator> hostPromoRotatorProvider;

    public Provider<HouseAdStore> houseAdStoreProvider;

    public Provider<DecisionChain> provideDecisionChainProvider;

    public Provider<PlayRecorder> providePlayRecorderProvider;

    /**
     * Unscoped like the thermal status provider; bindWakeLockFactoryProvider is the cached
     * WakeLockFactory that WakeLockManager receives.
     */
    public Provider<PowerManagerWakeLockFactory> powerManagerWakeLockFactoryProvider;

    public Provider<WakeLockFactory> bindWakeLockFactoryProvider;

    /**
     * Boxed timeout, cached after the first read and handed to WakeLockManager together with the
     * tag String.
     */
    public Provider<Long> provideWakeLockSafetyTimeoutMsProvider;

    public Provider<String> provideWakeLockTagProvider;

    public Provider<WakeLockManager> wakeLockManagerProvider;

    public Provider<PlayEligibilityChecker> providePlayEligibilityCheckerProvider;

    /**
     * Cached CoroutineScope; within this component only the DownloadManager binding receives it.
     */
    public Provider<CoroutineScope> provideApplicationScopeProvider;

    public Provider<DownloadManager> provideDownloadManagerProvider;
    public Provider<PreferencesCalibrationStore> preferencesCalibrationStoreProvider;

    public Provider<CameraAuditDao> provideCameraAuditDaoProvider;

    public Provider<CameraAuditWriter> cameraAuditWriterProvider;

    public Provider<CvImpressionTrackerImpl> cvImpressionTrackerImplProvider;

    public Provider<BleFootfallScanner> bleFootfallScannerProvider;

    public Provider<BleImpressionTracker> bleImpressionTrackerProvider;

    /**
     * Top of the audience graph; creating it pulls both tracker implementations through their own
     * cached providers.
     */
    public Provider<AdaptiveImpressionTracker> adaptiveImpressionTrackerProvider;

    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      // initialize only assigns provider fields and calls no get(), so the order of bindings does
      // not matter except where one field wraps another.
      initialize(applicationContextModuleParam);

    }

    /**
     * Not cached: each call constructs a new enumerator from the application Context;
     * uvcEnumerator behaves the same way.
     */
    public final Camera2Enumerator camera2Enumerator() {
      return new Camera2Enumerator(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    public final UvcEnumerator uvcEnumerator() {
      return new UvcEnumerator(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Uncached helper; CvHealthCheck and ProductionCvFrameSource each call it, so they hold
     * separate CameraSourceSelector instances with separate enumerators.
     */
    public final CameraSourceSelector cameraSourceSelector() {
      return new CameraSourceSelector(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), camera2Enumerator(), uvcEnumerator());
    }

    public final Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      // Keys are fully qualified worker class names and values are the cached factory providers;
      // the map is rebuilt on each call, but its providers are the same objects, so factories
      // still come from one cache. Its seven entries match the expected-size hint.
      return ImmutableMap.<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>>builderWithExpectedSize(7).put("ng.mimu.core.sync.ConfigSyncWorker", ((Provider) configSyncWorker_AssistedFactoryProvider)).put("ng.mimu.core.sync.HostFallbackSyncWorker", ((Provider) hostFallbackSyncWorker_AssistedFactoryProvider)).put("ng.mimu.core.sync.ManifestSyncWorker", ((Provider) manifestSyncWorker_AssistedFactoryProvider)).put("ng.mimu.core.sync.SelfUpdateWorker", ((Provider) selfUpdateWorker_AssistedFactoryProvider)).put("ng.mimu.core.sync.SyncDownWorker", ((Provider) syncDownWorker_AssistedFactoryProvider)).put("ng.mimu.core.sync.SyncUpWorker", ((Provider) syncUpWorker_AssistedFactoryProvider)).put("ng.mimu.player.vision.VisionObservationWorker", ((Provider) visionObservationWorker_AssistedFactoryProvider)).build();
    }

    public final HiltWorkerFactory hiltWorkerFactory() {
      // Returns a new HiltWorkerFactory on each call; the application receives the one built
      // during its injection.
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideSysfsThermalZoneReaderProvider = DoubleCheck.provider(new SwitchingProvider<ThermalZoneReader>(singletonCImpl, 1));
      // Must be assigned before the wrapper on the next line, because DoubleCheck.provider
      // captures this reference when called; swapped, the wrapper would be handed null.
      this.powerManagerThermalStatusProvider = new SwitchingProvider<PowerManagerThermalStatusProvider>(singletonCImpl, 2);
      this.bindAndroidThermalStatusProvider = DoubleCheck.provider((Provider) powerManagerThermalStatusProvider);
      // SwitchingProvider reads sibling fields only inside get(), so ThermalMonitor's dependencies
      // just have to be assigned before anyone calls get(). DoubleCheck throws
      // IllegalStateException if a scoped provider is re-entered while it is still being built, so
      // a dependency cycle would fail at first use.
      this.thermalMonitorProvider = DoubleCheck.provider(new SwitchingProvider<ThermalMonitor>(singletonCImpl, 0));
      this.modelLoaderProvider = DoubleCheck.provider(new SwitchingProvider<ModelLoader>(singletonCImpl, 5));
      this.personDetectorFactoryProvider = DoubleCheck.provider(new SwitchingProvider<PersonDetectorFactory>(singletonCImpl, 4));
      this.timberStructuredLoggerProvider = DoubleCheck.provider(new SwitchingProvider<TimberStructuredLogger>(singletonCImpl, 6));
      this.cvHealthCheckProvider = DoubleCheck.provider(new SwitchingProvider<CvHealthCheck>(singletonCImpl, 3));
      this.provideMimuDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<MimuDatabase>(singletonCImpl, 8));
      this.recoveryGateProvider = DoubleCheck.provider(new SwitchingProvider<RecoveryGate>(singletonCImpl, 9));
      this.powerCutRecoveryProvider = DoubleCheck.provider(new SwitchingProvider<PowerCutRecovery>(singletonCImpl, 7));
      this.visionSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<VisionScheduler>(singletonCImpl, 10));
      this.pairingSecretStoreProvider = DoubleCheck.provider(new SwitchingProvider<PairingSecretStore>(singletonCImpl, 13));
      this.provideAuthBaseUrlProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 14));
      this.provideApiClientProvider = DoubleCheck.provider(new SwitchingProvider<ApiClient>(singletonCImpl, 12));
      this.configStoreProvider = DoubleCheck.provider(new SwitchingProvider<ConfigStore>(singletonCImpl, 15));
      // Each of the seven worker assisted factories is wrapped in SingleCheck rather than
      // DoubleCheck.
      this.configSyncWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<ConfigSyncWorker>>(singletonCImpl, 11));
      this.provideCreativeDownloaderProvider = DoubleCheck.provider(new SwitchingProvider<CreativeDownloader>(singletonCImpl, 17));
      this.hostContentSignalProvider = DoubleCheck.provider(new SwitchingProvider<HostContentSignal>(singletonCImpl, 18));
      this.hostFallbackSyncWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<HostFallbackSyncWorker>>(singletonCImpl, 16));
      this.provideStateMachineProvider = DoubleCheck.provider(new SwitchingProvider<StateMachine>(singletonCImpl, 20));
      this.manifestSyncWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<ManifestSyncWorker>>(singletonCImpl, 19));
      this.selfUpdateWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<SelfUpdateWorker>>(singletonCImpl, 21));
      this.provideSyncLoggerProvider = DoubleCheck.provider(new SwitchingProvider<SyncLogger>(singletonCImpl, 23));
      this.provideLruEvictionPolicyProvider = DoubleCheck.provider(new SwitchingProvider<LRUEvictionPolicy>(singletonCImpl, 24));
      this.blockSetSignalProvider = DoubleCheck.provider(new SwitchingProvider<BlockSetSignal>(singletonCImpl, 25));
      this.syncDownWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<SyncDownWorker>>(singletonCImpl, 22));
      this.syncUpWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<SyncUpWorker>>(singletonCImpl, 26));
      this.productionCvFrameSourceProvider = DoubleCheck.provider(new SwitchingProvider<ProductionCvFrameSource>(singletonCImpl, 29));
      this.sceneObserverImplProvider = DoubleCheck.provider(new SwitchingProvider<SceneObserverImpl>(singletonCImpl, 28));
      this.visionPatternStoreProvider = DoubleCheck.provider(new SwitchingProvider<VisionPatternStore>(singletonCImpl, 30));
      this.visionAnomalyDetectorProvider = DoubleCheck.provider(new SwitchingProvider<VisionAnomalyDetector>(singletonCImpl, 31));
      this.visionModelUpdaterProvider = DoubleCheck.provider(new SwitchingProvider<VisionModelUpdater>(singletonCImpl, 32));
      this.visionObservationWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<WorkerAssistedFactory<VisionObservationWorker>>(singletonCImpl, 27));
      this.providePairingApiProvider = DoubleCheck.provider(new SwitchingProvider<PairingApi>(singletonCImpl, 34));
      this.iotCredentialsStoreProvider = DoubleCheck.provider(new SwitchingProvider<IotCredentialsStore>(singletonCImpl, 35));
      this.provideAppVersionProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 37));
      this.provideDeviceInfoProvider = DoubleCheck.provider(new SwitchingProvider<DeviceInfoProvider>(singletonCImpl, 36));
      this.pairingServiceProvider = DoubleCheck.provider(new SwitchingProvider<PairingService>(singletonCImpl, 33));
      this.diagnosticsEventBusProvider = DoubleCheck.provider(new SwitchingProvider<DiagnosticsEventBus>(singletonCImpl, 39));
      this.diagnosticsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DiagnosticsRepository>(singletonCImpl, 38));
      this.provideSelfUpdateEnabledProvider = DoubleCheck.provider(new SwitchingProvider<Boolean>(singletonCImpl, 41));
      this.provideSyncCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<SyncCoordinator>(singletonCImpl, 40));
      this.remoteActionExecutorProvider = DoubleCheck.provider(new SwitchingProvider<RemoteActionExecutor>(singletonCImpl, 43));
      this.heartbeatSchedulerProvider = DoubleCheck.provider(new SwitchingProvider<HeartbeatScheduler>(singletonCImpl, 42));
      this.provideAudioPolicyProvider = DoubleCheck.provider(new SwitchingProvider<AudioPolicy>(singletonCImpl, 45));
      this.playbackPlayerManagerProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackPlayerManager>(singletonCImpl, 44));
      this.displayWatcherProvider = DoubleCheck.provider(new SwitchingProvider<DisplayWatcher>(singletonCImpl, 46));
      this.playbackPauseStoreProvider = DoubleCheck.provider(new SwitchingProvider<PlaybackPauseStore>(singletonCImpl, 49));
      this.iotCommandDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<IotCommandDispatcher>(singletonCImpl, 48));
      this.provideIotControlEnabledProvider = DoubleCheck.provider(new SwitchingProvider<Boolean>(singletonCImpl, 50));
      this.iotControlClientProvider = DoubleCheck.provider(new SwitchingProvider<IotControlClient>(singletonCImpl, 47));
      this.provideServerDecisionProvider = DoubleCheck.provider(new SwitchingProvider<ServerDecisionProvider>(singletonCImpl, 52));
      this.provideScheduleProvider = DoubleCheck.provider(new SwitchingProvider<ScheduleProvider>(singletonCImpl, 53));
      this.provideHintsProvider = DoubleCheck.provider(new SwitchingProvider<HintsProvider>(singletonCImpl, 54));
      this.provideFallbackProvider = DoubleCheck.provider(new SwitchingProvider<FallbackProvider>(singletonCImpl, 55));
      this.hostPromoRotatorProvider = DoubleCheck.provider(new SwitchingProvider<HostPromoRotator>(singletonCImpl, 57));
      this.houseAdStoreProvider = DoubleCheck.provider(new SwitchingProvider<HouseAdStore>(singletonCImpl, 56));
      this.provideDecisionChainProvider = DoubleCheck.provider(new SwitchingProvider<DecisionChain>(singletonCImpl, 51));
      this.providePlayRecorderProvider = DoubleCheck.provider(new SwitchingProvider<PlayRecorder>(singletonCImpl, 58));
      // Follows the same capture-order rule as the thermal pair: this unscoped provider must exist
      // before the binding that wraps it is created.
      this.powerManagerWakeLockFactoryProvider = new SwitchingProvider<PowerManagerWakeLockFactory>(singletonCImpl, 60);
      this.bindWakeLockFactoryProvider = DoubleCheck.provider((Provider) powerManagerWakeLockFactoryProvider);
      this.provideWakeLockSafetyTimeoutMsProvider = DoubleCheck.provider(new SwitchingProvider<Long>(singletonCImpl, 61));
      this.provideWakeLockTagProvider = DoubleCheck.provider(new SwitchingProvider<String>(singletonCImpl, 62));
      this.wakeLockManagerProvider = DoubleCheck.provider(new SwitchingProvider<WakeLockManager>(singletonCImpl, 59));
      this.providePlayEligibilityCheckerProvider = DoubleCheck.provider(new SwitchingProvider<PlayEligibilityChecker>(singletonCImpl, 63));
      this.provideApplicationScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 65));
      this.provideDownloadManagerProvider = DoubleCheck.provider(new SwitchingProvider<DownloadManager>(singletonCImpl, 64));
      this.preferencesCalibrationStoreProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesCalibrationStore>(singletonCImpl, 68));
      this.provideCameraAuditDaoProvider = DoubleCheck.provider(new SwitchingProvider<CameraAuditDao>(singletonCImpl, 70));
      this.cameraAuditWriterProvider = DoubleCheck.provider(new SwitchingProvider<CameraAuditWriter>(singletonCImpl, 69));
      this.cvImpressionTrackerImplProvider = DoubleCheck.provider(new SwitchingProvider<CvImpressionTrackerImpl>(singletonCImpl, 67));
      this.bleFootfallScannerProvider = DoubleCheck.provider(new SwitchingProvider<BleFootfallScanner>(singletonCImpl, 72));
      this.bleImpressionTrackerProvider = DoubleCheck.provider(new SwitchingProvider<BleImpressionTracker>(singletonCImpl, 71));
      // Last assignment; once the constructor returns, every provider field is non-null, which
      // every SwitchingProvider case relies on.
      this.adaptiveImpressionTrackerProvider = DoubleCheck.provider(new SwitchingProvider<AdaptiveImpressionTracker>(singletonCImpl, 66));


    }

    @Override
    public void injectPlayerApplication(PlayerApplication playerApplication) {
      injectPlayerApplication2(playerApplication);
    }

    /**
     * Empty set: no binding contributes a value, so Hilt keeps its default fragment-context
     * behavior.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // New retained-component builder per call; every retained component made this way shares
      // this singleton component.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Resolving these four providers builds their whole chains during application injection:
     * thermal readers, model loader and detector factory, camera selection, database, logger and
     * recovery gate. The worker factory only holds providers, so no worker or worker factory
     * exists yet.
     */
    public final PlayerApplication injectPlayerApplication2(PlayerApplication instance) {
      PlayerApplication_MembersInjector.injectThermalMonitor(instance, thermalMonitorProvider.get());
      PlayerApplication_MembersInjector.injectCvHealthCheck(instance, cvHealthCheckProvider.get());
      // PowerCutRecovery and PlayRecorder are built with the same RecoveryGate, since both read
      // the one cached provider.
      PlayerApplication_MembersInjector.injectPowerCutRecovery(instance, powerCutRecoveryProvider.get());
      PlayerApplication_MembersInjector.injectVisionScheduler(instance, visionSchedulerProvider.get());
      PlayerApplication_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      return instance;
    }

    /**
     * Root dispatch provider, instantiated once per binding with ids 0 through 72; each get()
     * constructs a new object, and single instances come only from the wrapper put around it in
     * initialize. Ids are plain keys and do not follow creation order.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        switch (id) {
          case 0: // ng.mimu.core.hardware.thermal.ThermalMonitor 
          // Both arguments come from cached providers, so the monitor shares its zone reader and
          // status provider with any other consumer of those bindings.
          return (T) new ThermalMonitor(singletonCImpl.provideSysfsThermalZoneReaderProvider.get(), singletonCImpl.bindAndroidThermalStatusProvider.get());

          case 1: // ng.mimu.core.hardware.thermal.ThermalZoneReader 
          return (T) HardwareModule_Companion_ProvideSysfsThermalZoneReaderFactory.provideSysfsThermalZoneReader();

          case 2: // ng.mimu.core.hardware.thermal.PowerManagerThermalStatusProvider 
          return (T) new PowerManagerThermalStatusProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 3: // ng.mimu.core.cv.internal.healthcheck.CvHealthCheck 
          // The selector is built fresh here, not cached, so the health check probes cameras
          // through its own enumerators.
          return (T) new CvHealthCheck(singletonCImpl.personDetectorFactoryProvider.get(), singletonCImpl.cameraSourceSelector(), singletonCImpl.timberStructuredLoggerProvider.get());

          case 4: // ng.mimu.core.cv.detection.PersonDetectorFactory 
          return (T) new PersonDetectorFactory(singletonCImpl.modelLoaderProvider.get());

          case 5: // ng.mimu.core.cv.detection.ModelLoader 
          return (T) new ModelLoader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // ng.mimu.core.monitoring.TimberStructuredLogger 
          return (T) new TimberStructuredLogger();

          case 7: // ng.mimu.player.recovery.PowerCutRecovery 
          // Requesting PowerCutRecovery creates MimuDatabase through its provider, so application
          // injection brings up the database object at startup.
          return (T) new PowerCutRecovery(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get(), singletonCImpl.recoveryGateProvider.get());

          case 8: // ng.mimu.core.database.MimuDatabase 
          return (T) SyncModule_ProvideMimuDatabaseFactory.provideMimuDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // ng.mimu.core.playback.recovery.RecoveryGate 
          return (T) new RecoveryGate();

          case 10: // ng.mimu.player.vision.VisionScheduler 
          return (T) new VisionScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.ConfigSyncWorker> 
          // Each create call builds a new ConfigSyncWorker from the Context and parameters
          // WorkManager passes, plus three cached singletons fetched at that moment, not when the
          // factory was made.
          return (T) new WorkerAssistedFactory<ConfigSyncWorker>() {
            @Override
            public ConfigSyncWorker create(Context context, WorkerParameters params) {
              return new ConfigSyncWorker(context, params, singletonCImpl.provideApiClientProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.configStoreProvider.get());
            }
          };

          case 12: // ng.mimu.core.sync.api.ApiClient 
          // ApiClient is built from the pairing store and the auth base URL; workers, heartbeat,
          // server decisions and the vision model updater all share this one client.
          return (T) SyncModule_ProvideApiClientFactory.provideApiClient(singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.provideAuthBaseUrlProvider.get());

          case 13: // ng.mimu.core.auth.PairingSecretStore 
          return (T) new PairingSecretStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // java.lang.String 
          // The same cached URL also feeds PairingApi, so both clients are built with one base
          // URL.
          return (T) AppAuthConfigModule_ProvideAuthBaseUrlFactory.provideAuthBaseUrl();

          case 15: // ng.mimu.core.sync.config.ConfigStore 
          return (T) new ConfigStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.HostFallbackSyncWorker> 
          return (T) new WorkerAssistedFactory<HostFallbackSyncWorker>() {
            @Override
            public HostFallbackSyncWorker create(Context context, WorkerParameters params) {
              // Host fallback sync shares the CreativeDownloader and HostContentSignal that
              // PlaybackService and DownloadManager also receive.
              return new HostFallbackSyncWorker(context, params, singletonCImpl.provideApiClientProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.provideCreativeDownloaderProvider.get(), singletonCImpl.hostContentSignalProvider.get());
            }
          };

          case 17: // ng.mimu.core.storage.CreativeDownloader 
          return (T) SyncModule_ProvideCreativeDownloaderFactory.provideCreativeDownloader(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get());

          case 18: // ng.mimu.core.sync.HostContentSignal 
          return (T) new HostContentSignal();

          case 19: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.ManifestSyncWorker> 
          return (T) new WorkerAssistedFactory<ManifestSyncWorker>() {
            @Override
            public ManifestSyncWorker create(Context context, WorkerParameters params) {
              // ManifestSyncWorker, SyncDownWorker and SyncUpWorker receive the same StateMachine
              // and database instances, which are also the ones PlaybackService holds.
              return new ManifestSyncWorker(context, params, singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideApiClientProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.pairingSecretStoreProvider.get());
            }
          };

          case 20: // ng.mimu.core.statemachine.StateMachine 
          return (T) SyncModule_ProvideStateMachineFactory.provideStateMachine();

          case 21: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.SelfUpdateWorker> 
          return (T) new WorkerAssistedFactory<SelfUpdateWorker>() {
            @Override
            public SelfUpdateWorker create(Context context, WorkerParameters params) {
              return new SelfUpdateWorker(context, params, singletonCImpl.provideApiClientProvider.get());
            }
          };

          case 22: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.SyncDownWorker> 
          return (T) new WorkerAssistedFactory<SyncDownWorker>() {
            @Override
            public SyncDownWorker create(Context context, WorkerParameters params) {
              // The widest worker: eight singletons on top of Context and params;
              // CreativeDownloader, the LRU policy and BlockSetSignal are built on its first run
              // if nothing needed them earlier.
              return new SyncDownWorker(context, params, singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideApiClientProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.provideSyncLoggerProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.provideCreativeDownloaderProvider.get(), singletonCImpl.provideLruEvictionPolicyProvider.get(), singletonCImpl.blockSetSignalProvider.get());
            }
          };

          case 23: // ng.mimu.core.sync.SyncLogger 
          // SyncLogger is built from the same database and StateMachine that the sync workers
          // receiving it also hold.
          return (T) SyncModule_ProvideSyncLoggerFactory.provideSyncLogger(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideStateMachineProvider.get());

          case 24: // ng.mimu.core.storage.LRUEvictionPolicy 
          return (T) SyncModule_ProvideLruEvictionPolicyFactory.provideLruEvictionPolicy(singletonCImpl.provideMimuDatabaseProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // ng.mimu.core.sync.BlockSetSignal 
          return (T) new BlockSetSignal();

          case 26: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.core.sync.SyncUpWorker> 
          return (T) new WorkerAssistedFactory<SyncUpWorker>() {
            @Override
            public SyncUpWorker create(Context context, WorkerParameters params) {
              return new SyncUpWorker(context, params, singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideApiClientProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.provideSyncLoggerProvider.get());
            }
          };

          case 27: // androidx.hilt.work.WorkerAssistedFactory<ng.mimu.player.vision.VisionObservationWorker> 
          return (T) new WorkerAssistedFactory<VisionObservationWorker>() {
            @Override
            public VisionObservationWorker create(Context context, WorkerParameters params) {
              // SceneObserverImpl uses the cached ProductionCvFrameSource that
              // CvImpressionTrackerImpl also uses, so vision observation and impression tracking
              // share one frame source object.
              return new VisionObservationWorker(context, params, singletonCImpl.sceneObserverImplProvider.get(), singletonCImpl.provideApiClientProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.visionPatternStoreProvider.get(), singletonCImpl.visionAnomalyDetectorProvider.get(), singletonCImpl.visionModelUpdaterProvider.get());
            }
          };

          case 28: // ng.mimu.core.cv.internal.bridge.SceneObserverImpl 
          // The YUV converter provider comes from a static factory call at construction time, not
          // from a cached field.
          return (T) new SceneObserverImpl(singletonCImpl.productionCvFrameSourceProvider.get(), singletonCImpl.personDetectorFactoryProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get(), CvInternalModule_Companion_ProvideYuvConverterProviderFactory.provideYuvConverterProvider());

          case 29: // ng.mimu.core.cv.internal.bridge.ProductionCvFrameSource 
          // Cached by its DoubleCheck wrapper, so the one CameraSourceSelector made here serves
          // both consumers of this frame source.
          return (T) new ProductionCvFrameSource(singletonCImpl.cameraSourceSelector());

          case 30: // ng.mimu.player.vision.VisionPatternStore 
          return (T) new VisionPatternStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // ng.mimu.player.vision.VisionAnomalyDetector 
          return (T) new VisionAnomalyDetector();

          case 32: // ng.mimu.player.vision.VisionModelUpdater 
          return (T) new VisionModelUpdater(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiClientProvider.get());

          case 33: // ng.mimu.core.auth.PairingService 
          // Pairing joins four singletons; the secret store is the same instance ApiClient and the
          // workers were built with.
          return (T) new PairingService(singletonCImpl.providePairingApiProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.iotCredentialsStoreProvider.get(), singletonCImpl.provideDeviceInfoProvider.get());

          case 34: // ng.mimu.core.auth.PairingApi 
          return (T) AuthModule_ProvidePairingApiFactory.providePairingApi(singletonCImpl.provideAuthBaseUrlProvider.get());

          case 35: // ng.mimu.core.auth.IotCredentialsStore 
          return (T) new IotCredentialsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 36: // ng.mimu.core.auth.DeviceInfoProvider 
          // Device info combines the application Context and the cached app-version String.
          return (T) AuthModule_ProvideDeviceInfoProviderFactory.provideDeviceInfoProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAppVersionProvider.get());

          case 37: // java.lang.String 
          return (T) AppAuthConfigModule_ProvideAppVersionFactory.provideAppVersion();

          case 38: // ng.mimu.player.diagnostics.DiagnosticsRepository 
          return (T) new DiagnosticsRepository(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.diagnosticsEventBusProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // ng.mimu.core.sync.DiagnosticsEventBus 
          return (T) new DiagnosticsEventBus();

          case 40: // ng.mimu.core.sync.SyncCoordinator 
          // SyncCoordinator is built with the self-update flag already resolved; it is shared by
          // heartbeat, remote actions, IoT dispatch, scheduling, play recording, diagnostics and
          // the service.
          return (T) SyncModule_ProvideSyncCoordinatorFactory.provideSyncCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSelfUpdateEnabledProvider.get());

          case 41: // java.lang.Boolean 
          // Read from a Kotlin object instance; the cast only makes the result fit the generic
          // return type.
          return (T) (Boolean) AppAuthConfigModule.INSTANCE.provideSelfUpdateEnabled();

          case 42: // ng.mimu.core.sync.HeartbeatScheduler 
          // Heartbeat takes seven dependencies; RemoteActionExecutor is built from the same
          // SyncCoordinator, database and event bus but never asks for the heartbeat scheduler, so
          // no cycle arises.
          return (T) new HeartbeatScheduler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideApiClientProvider.get(), singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.provideSyncCoordinatorProvider.get(), singletonCImpl.remoteActionExecutorProvider.get(), singletonCImpl.diagnosticsEventBusProvider.get());

          case 43: // ng.mimu.core.sync.RemoteActionExecutor 
          return (T) new RemoteActionExecutor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideSyncCoordinatorProvider.get(), singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.diagnosticsEventBusProvider.get());

          case 44: // ng.mimu.core.playback.render.PlaybackPlayerManager 
          return (T) new PlaybackPlayerManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.timberStructuredLoggerProvider.get(), singletonCImpl.provideAudioPolicyProvider.get());

          case 45: // ng.mimu.core.playback.audio.AudioPolicy 
          // AudioPolicy is derived from ConfigStore, the same store instance ConfigSyncWorker is
          // given.
          return (T) PlaybackModule_ProvideAudioPolicyFactory.provideAudioPolicy(singletonCImpl.configStoreProvider.get());

          case 46: // ng.mimu.core.playback.display.DisplayWatcher 
          return (T) new DisplayWatcher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 47: // ng.mimu.core.sync.iot.IotControlClient 
          // IotControlClient receives both credential stores, the dispatcher and the cached enable
          // flag.
          return (T) new IotControlClient(singletonCImpl.iotCredentialsStoreProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.iotCommandDispatcherProvider.get(), singletonCImpl.provideIotControlEnabledProvider.get());

          case 48: // ng.mimu.core.sync.iot.IotCommandDispatcher 
          return (T) new IotCommandDispatcher(singletonCImpl.provideSyncCoordinatorProvider.get(), singletonCImpl.blockSetSignalProvider.get(), singletonCImpl.playbackPauseStoreProvider.get());

          case 49: // ng.mimu.core.sync.PlaybackPauseStore 
          return (T) new PlaybackPauseStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 50: // java.lang.Boolean 
          return (T) (Boolean) AppAuthConfigModule.INSTANCE.provideIotControlEnabled();

          case 51: // ng.mimu.core.playback.DecisionChain 
          // The decision chain takes seven sources; HouseAdStore was itself built with the
          // HostPromoRotator passed here, so both refer to one rotator instance.
          return (T) PlaybackModule_ProvideDecisionChainFactory.provideDecisionChain(singletonCImpl.provideServerDecisionProvider.get(), singletonCImpl.provideScheduleProvider.get(), singletonCImpl.provideHintsProvider.get(), singletonCImpl.provideFallbackProvider.get(), singletonCImpl.houseAdStoreProvider.get(), singletonCImpl.hostPromoRotatorProvider.get(), singletonCImpl.playbackPauseStoreProvider.get());

          case 52: // ng.mimu.core.playback.ServerDecisionProvider 
          return (T) PlaybackModule_ProvideServerDecisionProviderFactory.provideServerDecisionProvider(singletonCImpl.provideApiClientProvider.get(), singletonCImpl.provideMimuDatabaseProvider.get());

          case 53: // ng.mimu.core.playback.ScheduleProvider 
          return (T) PlaybackModule_ProvideScheduleProviderFactory.provideScheduleProvider(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideSyncCoordinatorProvider.get());

          case 54: // ng.mimu.core.playback.HintsProvider 
          return (T) PlaybackModule_ProvideHintsProviderFactory.provideHintsProvider(singletonCImpl.provideMimuDatabaseProvider.get());

          case 55: // ng.mimu.core.playback.FallbackProvider 
          return (T) PlaybackModule_ProvideFallbackProviderFactory.provideFallbackProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 56: // ng.mimu.core.playback.fallback.HouseAdStore 
          // HouseAdStore depends on the rotator, so requesting it first builds HostPromoRotator
          // through its own cached provider.
          return (T) new HouseAdStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.timberStructuredLoggerProvider.get(), singletonCImpl.hostPromoRotatorProvider.get());

          case 57: // ng.mimu.core.playback.fallback.HostPromoRotator 
          return (T) new HostPromoRotator(singletonCImpl.timberStructuredLoggerProvider.get());

          case 58: // ng.mimu.core.playback.PlayRecorder 
          // Runs only when PlaybackService's Lazy is first resolved, unless something else
          // requests PlayRecorder sooner; it shares RecoveryGate with PowerCutRecovery.
          return (T) PlaybackModule_ProvidePlayRecorderFactory.providePlayRecorder(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.pairingSecretStoreProvider.get(), singletonCImpl.provideSyncCoordinatorProvider.get(), singletonCImpl.recoveryGateProvider.get());

          case 59: // ng.mimu.core.hardware.power.WakeLockManager 
          // WakeLockManager receives the cached interface binding, not the raw unscoped factory
          // provider, so it holds the one cached PowerManagerWakeLockFactory.
          return (T) new WakeLockManager(singletonCImpl.bindWakeLockFactoryProvider.get(), singletonCImpl.provideWakeLockSafetyTimeoutMsProvider.get(), singletonCImpl.provideWakeLockTagProvider.get());

          case 60: // ng.mimu.core.hardware.power.PowerManagerWakeLockFactory 
          return (T) new PowerManagerWakeLockFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // java.lang.Long 
          // Boxed so the long value fits Provider<Long>.
          return (T) Long.valueOf(HardwareModule.Companion.provideWakeLockSafetyTimeoutMs());

          case 62: // java.lang.String 
          return (T) HardwareModule_Companion_ProvideWakeLockTagFactory.provideWakeLockTag();

          case 63: // ng.mimu.core.playback.PlayEligibilityChecker 
          return (T) PlaybackModule_ProvidePlayEligibilityCheckerFactory.providePlayEligibilityChecker(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.playbackPauseStoreProvider.get());

          case 64: // ng.mimu.core.storage.DownloadManager 
          // DownloadManager is the only binding given the application CoroutineScope, along with
          // the database, downloader, StateMachine and Context.
          return (T) SyncModule_ProvideDownloadManagerFactory.provideDownloadManager(singletonCImpl.provideMimuDatabaseProvider.get(), singletonCImpl.provideCreativeDownloaderProvider.get(), singletonCImpl.provideStateMachineProvider.get(), singletonCImpl.provideApplicationScopeProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 65: // kotlinx.coroutines.CoroutineScope 
          return (T) SyncModule_ProvideApplicationScopeFactory.provideApplicationScope();

          case 66: // ng.mimu.player.audience.AdaptiveImpressionTracker 
          // Building this constructs the CV chain (frame source, detector factory, calibration
          // store, camera audit writer) and the BLE chain (footfall scanner) through their cached
          // providers.
          return (T) new AdaptiveImpressionTracker(singletonCImpl.cvImpressionTrackerImplProvider.get(), singletonCImpl.bleImpressionTrackerProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get());

          case 67: // ng.mimu.core.cv.internal.bridge.CvImpressionTrackerImpl 
          return (T) new CvImpressionTrackerImpl(singletonCImpl.productionCvFrameSourceProvider.get(), singletonCImpl.personDetectorFactoryProvider.get(), singletonCImpl.preferencesCalibrationStoreProvider.get(), singletonCImpl.cameraAuditWriterProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get(), CvInternalModule_Companion_ProvideYuvConverterProviderFactory.provideYuvConverterProvider());

          case 68: // ng.mimu.core.cv.internal.calibration.PreferencesCalibrationStore 
          return (T) new PreferencesCalibrationStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 69: // ng.mimu.core.cv.internal.audit.CameraAuditWriter 
          return (T) new CameraAuditWriter(singletonCImpl.provideCameraAuditDaoProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get());

          case 70: // ng.mimu.core.database.dao.CameraAuditDao 
          // The DAO is obtained from the cached MimuDatabase, the same instance sync, playback and
          // diagnostics bindings use.
          return (T) CvInternalModule_Companion_ProvideCameraAuditDaoFactory.provideCameraAuditDao(singletonCImpl.provideMimuDatabaseProvider.get());

          case 71: // ng.mimu.player.audience.BleImpressionTracker 
          return (T) new BleImpressionTracker(singletonCImpl.bleFootfallScannerProvider.get(), singletonCImpl.timberStructuredLoggerProvider.get());

          case 72: // ng.mimu.player.audience.BleFootfallScanner 
          return (T) new BleFootfallScanner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.timberStructuredLoggerProvider.get());

          // Reached only if a SwitchingProvider is created with an id that has no case; a new
          // binding needs both a field assignment in initialize and a case here.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the retained-activity component; SavedStateHandleHolder is mandatory and checked
   * in build().
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public SavedStateHandleHolder savedStateHandleHolder;

    public ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ActivityRetainedC build() {
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builder for the service component; the Service is required before build() even though
   * ServiceCImpl does not store it.
   */
  public static final class ServiceCBuilder implements ServiceComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public Service service;

    public ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public PlayerApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      // Every service component built here shares the singleton graph, so two PlaybackService
      // instances would receive identical dependency objects.
      return new ServiceCImpl(singletonCImpl, service);
    }
  }
}
