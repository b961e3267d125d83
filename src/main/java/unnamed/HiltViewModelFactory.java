package unnamed;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Creates the app's ViewModels (those named by the keys) through the ViewModel component, and
 * hands every other class to the activity's default factory.
 */
public final class HiltViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelKeys keys;
    public final ViewModelProvider.Factory delegate;
    public final ViewModelComponentBuilder builder;

    public HiltViewModelFactory(ViewModelKeys keys, ViewModelProvider.Factory delegate, ViewModelComponentBuilder builder) {
        this.keys = keys;
        this.delegate = delegate;
        this.builder = builder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        if (keys.names.contains(modelClass.getName())) {
            return (T) builder.create(modelClass.getName());
        }
        return delegate.create(modelClass, extras);
    }
}
