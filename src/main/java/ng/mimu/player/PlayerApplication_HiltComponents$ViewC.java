package ng.mimu.player;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * View component. It adds no entry points beyond the base component interfaces.
 */
public abstract class PlayerApplication_HiltComponents$ViewC implements ViewComponent, GeneratedComponent {
}
