package ng.mimu.player;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

import ng.mimu.core.playback.service.PlaybackService_GeneratedInjector;

/**
 * Service component. This is the one that injects PlaybackService fields.
 */
public abstract class PlayerApplication_HiltComponents$ServiceC
    implements ServiceComponent, GeneratedComponent, PlaybackService_GeneratedInjector {
}
