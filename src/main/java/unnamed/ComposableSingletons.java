package unnamed;

import kotlin.Unit;

public final class ComposableSingletons {
    private ComposableSingletons() {
    }

    /**
     * The app's root: the theme around the NavHost of NavigationRoutes.
     */
    public static final ComposableContent appContent = (composer, changed) -> {
        AppRootKt.AppRoot(composer, changed);
        return Unit.INSTANCE;
    };
}
