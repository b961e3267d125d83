package unnamed;

import dagger.hilt.internal.GeneratedComponentManager;

/**
 * Builds the singleton component through its provider on the first call and returns the same
 * component afterwards.
 */
public final class LazyComponentManager implements GeneratedComponentManager<Object> {
    public final SingletonComponentProvider provider;
    public Object component;

    public LazyComponentManager(SingletonComponentProvider provider) {
        this.provider = provider;
    }

    @Override
    public synchronized Object generatedComponent() {
        if (component == null) {
            component = provider.get();
        }
        return component;
    }
}
