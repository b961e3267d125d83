package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.navigation.NamedNavArgument;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.compose.NavGraphBuilderKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class RouteBuilders {
    private RouteBuilders() {
    }

    /**
     * Adds a composable destination for the route. Bit 2 of defaults set means the route takes no
     * arguments; deep links and transitions are always the defaults.
     */
    public static void addRoute(NavGraphBuilder graph, String route, List<NamedArgument> arguments,
            Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> content, int defaults) {
        List<NamedNavArgument> navArguments = new ArrayList<>();
        if ((defaults & 2) == 0) {
            for (NamedArgument argument : arguments) {
                navArguments.add(new NamedNavArgument(argument.name, argument.spec.argument));
            }
        }
        NavGraphBuilderKt.composable(graph, route, navArguments, Collections.emptyList(), null, null, null, null, null, content);
    }
}
