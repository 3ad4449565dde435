package ng.mimu.player;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Views attached to a fragment get this component. It adds no extra entry points.
 */
public abstract class PlayerApplication_HiltComponents$ViewWithFragmentC
    implements ViewWithFragmentComponent, GeneratedComponent {
}
