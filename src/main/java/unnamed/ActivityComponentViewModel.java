/*
 * Keeps the activity-retained component in a ViewModel so it survives recreation.
 * ActivityComponentManager reads the singleton component from it to build the activity's
 * component.
 */
package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * The activity-retained component: kept in the activity's ViewModelStore across recreation.
 */
public final class ActivityComponentViewModel extends ViewModel {
    public final SingletonComponentImpl singletonComponent;
    public final SavedStateHandleHolder savedStateHandleHolder;

    public ActivityComponentViewModel(SingletonComponentImpl singletonComponent, SavedStateHandleHolder savedStateHandleHolder) {
        this.singletonComponent = singletonComponent;
        this.savedStateHandleHolder = savedStateHandleHolder;
    }
}
