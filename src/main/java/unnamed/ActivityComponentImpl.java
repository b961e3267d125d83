package unnamed;

import dagger.hilt.internal.GeneratedComponent;

/**
 * The activity's component: reaches the singleton and retained components and names the
 * ViewModels that HiltViewModelFactory creates.
 */
public final class ActivityComponentImpl implements GeneratedComponent, ViewModelFactoryEntryPoint {
    public final SingletonComponentImpl singletonComponent;
    public final ActivityComponentViewModel activityRetainedComponent;

    public ActivityComponentImpl(SingletonComponentImpl singletonComponent, ActivityComponentViewModel activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ViewModelKeys getViewModelKeys() {
        return new ViewModelKeys(ViewModelComponentBuilder.classNames());
    }
}
