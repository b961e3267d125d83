package unnamed;

import android.app.Application;

/**
 * Supplies a new singleton component for the application. kind is the index this supplier had
 * among the compiled code's merged lambdas; it has one body here.
 */
public final class SingletonComponentProvider {
    public final Application application;

    public SingletonComponentProvider(int kind, Application application) {
        this.application = application;
    }

    public Object get() {
        return new SingletonComponentImpl(application);
    }
}
