package unnamed;

import android.content.Context;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Creates the retained component (ActivityComponentViewModel) under the application's singleton
 * component. kind is the index this factory had among the compiled code's merged lambdas.
 */
public final class RetainedComponentFactory implements ViewModelProvider.Factory {
    public final Context context;

    public RetainedComponentFactory(int kind, Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Object singleton = ((GeneratedComponentManager<?>) context.getApplicationContext()).generatedComponent();
        return (T) new ActivityComponentViewModel((SingletonComponentImpl) singleton, new SavedStateHandleHolder(extras));
    }
}
