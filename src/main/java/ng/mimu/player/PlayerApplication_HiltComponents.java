package ng.mimu.player;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import ng.mimu.core.playback.service.PlaybackService_GeneratedInjector;

/**
 * Hilt's component classes for this app, one nested class per component.
 */
public final class PlayerApplication_HiltComponents {
    private PlayerApplication_HiltComponents() {
    }

    /**
     * Application-wide root component. It injects PlayerApplication and hands out builders for the
     * retained-activity and service components.
     */
    public abstract static class SingletonC
        implements FragmentGetContextFix.FragmentGetContextFixEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
            ServiceComponentManager.ServiceComponentBuilderEntryPoint,
            SingletonComponent,
            GeneratedComponent,
            PlayerApplication_GeneratedInjector {
    }

    /**
     * Retained-activity component. It exposes the activity component builder and access to the
     * retained lifecycle.
     */
    public abstract static class ActivityRetainedC
        implements ActivityRetainedComponent,
            ActivityComponentManager.ActivityComponentBuilderEntryPoint,
            HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
            GeneratedComponent {
    }

    /**
     * Activity-level component. It injects MainActivity, hands out builders for fragment and view
     * components, and supplies default ViewModel factories for activities.
     */
    public abstract static class ActivityC
        implements ActivityComponent,
            DefaultViewModelFactories.ActivityEntryPoint,
            HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
            FragmentComponentManager.FragmentComponentBuilderEntryPoint,
            ViewComponentManager.ViewComponentBuilderEntryPoint,
            GeneratedComponent,
            MainActivity_GeneratedInjector {
    }

    /**
     * Fragment component. It can build view-with-fragment components and supplies fragment ViewModel
     * factories.
     */
    public abstract static class FragmentC
        implements FragmentComponent,
            DefaultViewModelFactories.FragmentEntryPoint,
            ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
            GeneratedComponent {
    }

    /**
     * View component. It adds no entry points beyond the base component interfaces.
     */
    public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    }

    /**
     * ViewModel component. It supplies ViewModel factories through its entry point.
     */
    public abstract static class ViewModelC
        implements ViewModelComponent,
            HiltViewModelFactory.ViewModelFactoriesEntryPoint,
            GeneratedComponent {
    }

    /**
     * Views attached to a fragment get this component. It adds no extra entry points.
     */
    public abstract static class ViewWithFragmentC
        implements ViewWithFragmentComponent, GeneratedComponent {
    }

    /**
     * Service component. This is the one that injects PlaybackService fields.
     */
    public abstract static class ServiceC
        implements ServiceComponent, GeneratedComponent, PlaybackService_GeneratedInjector {
    }
}
