package unnamed;

import com.ralvira.MainActivity;

/**
 * Owns the activity's component: built once from the retained component, which outlives
 * recreation and holds the singleton component.
 */
public final class ActivityComponentManager {
    public final MainActivity activity;
    public final ActivityRetainedComponentManager activityRetainedComponentManager;
    public SavedStateHandleHolder savedStateHandleHolder;
    public ActivityComponentImpl component;

    public ActivityComponentManager(MainActivity activity) {
        this.activity = activity;
        this.activityRetainedComponentManager = new ActivityRetainedComponentManager(activity);
    }

    public synchronized Object generatedComponent() {
        if (component == null) {
            ActivityComponentViewModel retained = activityRetainedComponentManager.generatedComponent();
            component = new ActivityComponentImpl(retained.singletonComponent, retained);
        }
        return component;
    }
}
