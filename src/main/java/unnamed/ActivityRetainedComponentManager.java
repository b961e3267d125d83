package unnamed;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.ralvira.MainActivity;

/**
 * Finds the retained component in the activity's ViewModelStore, so the same one comes back
 * after the activity is recreated.
 */
public final class ActivityRetainedComponentManager {
    public final ComponentActivity viewModelStoreOwner;
    public final MainActivity context;

    public ActivityRetainedComponentManager(MainActivity activity) {
        this.viewModelStoreOwner = activity;
        this.context = activity;
    }

    public ActivityComponentViewModel generatedComponent() {
        ViewModelProvider provider = new ViewModelProvider(viewModelStoreOwner.getViewModelStore(),
                new RetainedComponentFactory(0, context), CreationExtrasUtil.defaultCreationExtras(viewModelStoreOwner));
        return provider.get(ActivityComponentViewModel.class);
    }
}
