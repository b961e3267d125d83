package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The options blocks of the route-string navigations (kinds 29 and 26): the target is not
 * stacked twice when it is already on top.
 */
public final class NavigateOptionsLambda implements Function1<NavigateOptions, Unit> {
    public final int kind;

    public NavigateOptionsLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(NavigateOptions options) {
        options.launchSingleTop = true;
        return Unit.INSTANCE;
    }
}
