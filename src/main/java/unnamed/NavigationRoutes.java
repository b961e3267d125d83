/*
 * Acts as one Function1 whose behaviour is picked by routeIndex, fixed at construction: 0 fills
 * navigation options, 1 to 4 navigate through the AppNavigator, and any other index registers
 * every screen route on a NavGraphBuilder. The runtime type of the argument must match the chosen
 * case (options, String, ActivityType, Long or NavGraphBuilder), or the cast throws. Every case
 * returns Unit.
 */
package unnamed;

import androidx.navigation.NavGraphBuilder;
import java.util.Locale;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NavigationRoutes implements Function1 {
    public final int routeIndex;
    public final AppNavigator navigator;

    public NavigationRoutes(AppNavigator navigator, int routeIndex) {
        this.routeIndex = routeIndex;
        this.navigator = navigator;
    }

    @Override
    public final Object invoke(Object obj) {
        int routeIndex = this.routeIndex;
        Unit result = Unit.INSTANCE;
        AppNavigator navigator = this.navigator;
        switch (routeIndex) {
            case 0:
                NavigateOptions it = (NavigateOptions) obj;
                // getClass throws NullPointerException on a null argument before any option is
                // changed; the same call guards cases 1 to 3 and the default case.
                it.getClass();
                // Pop back to the start destination of the current graph
                it.popUpToId = GraphLookup.findStartDestination(navigator.controller.getGraph()).startDestination.id;
                // Keeps the start destination on the stack, saves the state of the popped screens,
                // avoids stacking a second copy of the target, and restores any state saved for
                // it.
                it.inclusive = false;
                it.saveState = true;
                it.launchSingleTop = true;
                it.restoreState = true;
                return result;
            case 1:
                String routeString = (String) obj;
                routeString.getClass();
                navigator.navigate(routeString, new NavigateOptionsLambda(29));
                return result;
            case 2:
                String s2 = (String) obj;
                s2.getClass();
                // The uuid string is appended as given, with no encoding, to match the
                // activity_result/{uuid} route registered below.
                navigator.navigate("activity_result/".concat(s2), new NavigateOptionsLambda(26));
                return result;
            case 3:
                ActivityType type = (ActivityType) obj;
                type.getClass();
                // Locale.ROOT keeps the lowercasing independent of the device locale, so a
                // constant named ABC_DEF maps to tracking/abc_def, which matches tracking/{type}.
                String s3 = type.name().toLowerCase(Locale.ROOT);
                s3.getClass();
                AppNavigator.navigateTo(navigator, "tracking/".concat(s3));
                return result;
            case 4:
                long activityId = ((Long) obj).longValue();
                // E.g. id 42 builds activity_detail/42, which the LONG argument of
                // activity_detail/{id} parses back.
                AppNavigator.navigateTo(navigator, "activity_detail/" + activityId);
                return result;
            default:
                NavGraphBuilder graph = (NavGraphBuilder) obj;
                graph.getClass();
                // Sixteen routes are registered. The routes without arguments pass null and 254,
                // and the three routes with one path argument pass a one-element argument list and
                // 252. Each ScreenEntry index from 0 to 14 is used once, and wallet uses the
                // shared CommonHelpers.walletScreen instead.
                RouteBuilders.addRoute(graph, "splash", null, new ComposableBlock(-1292731555, true, new ScreenEntry(navigator, 10)), 254);
                RouteBuilders.addRoute(graph, "onboarding", null, new ComposableBlock(-94970170, true, new ScreenEntry(navigator, 1)), 254);
                RouteBuilders.addRoute(graph, "login", null, new ComposableBlock(-1131980571, true, new ScreenEntry(navigator, 2)), 254);
                RouteBuilders.addRoute(graph, "register", null, new ComposableBlock(2125976324, true, new ScreenEntry(navigator, 3)), 254);
                RouteBuilders.addRoute(graph, "forgot_password", null, new ComposableBlock(1088965923, true, new ScreenEntry(navigator, 4)), 254);
                RouteBuilders.addRoute(graph, "reset_password", null, new ComposableBlock(51955522, true, new ScreenEntry(navigator, 5)), 254);
                RouteBuilders.addRoute(graph, "home", null, new ComposableBlock(-985054879, true, new ScreenEntry(navigator, 6)), 254);
                RouteBuilders.addRoute(graph, "history", null, new ComposableBlock(-2022065280, true, new ScreenEntry(navigator, 7)), 254);
                RouteBuilders.addRoute(graph, "wallet", null, CommonHelpers.walletScreen, 254);
                RouteBuilders.addRoute(graph, "settings", null, new ComposableBlock(198881214, true, new ScreenEntry(navigator, 8)), 254);
                RouteBuilders.addRoute(graph, "location_primer", null, new ComposableBlock(1930331474, true, new ScreenEntry(navigator, 9)), 254);
                RouteBuilders.addRoute(graph, "notification_primer", null, new ComposableBlock(893321073, true, new ScreenEntry(navigator, 11)), 254);
                RouteBuilders.addRoute(graph, "activity_type_picker", null, new ComposableBlock(-143689328, true, new ScreenEntry(navigator, 12)), 254);
                // The builder value is set and then read straight back, so the null fallback is
                // not reached here; tracking and activity_result get STRING arguments.
                ArgumentBuilder typeBuilder = (ArgumentBuilder) new ArgumentBuilder(8).value;
                ArgumentType nonNull = ArgumentType.STRING;
                typeBuilder.value = nonNull;
                ArgumentType typeValue = (ArgumentType) typeBuilder.value;
                ArgumentType type3 = typeValue == null ? nonNull : typeValue;
                RouteBuilders.addRoute(graph, "tracking/{type}", ListHelpers.listOfOne(new NamedArgument("type", new ArgumentSpec(type3))), new ComposableBlock(-1180699729, true, new ScreenEntry(navigator, 13)), 252);
                ArgumentBuilder uuidBuilder = (ArgumentBuilder) new ArgumentBuilder(8).value;
                uuidBuilder.value = nonNull;
                ArgumentType uuidValue = (ArgumentType) uuidBuilder.value;
                ArgumentType type2 = uuidValue == null ? nonNull : uuidValue;
                RouteBuilders.addRoute(graph, "activity_result/{uuid}", ListHelpers.listOfOne(new NamedArgument("uuid", new ArgumentSpec(type2))), new ComposableBlock(2077257166, true, new ScreenEntry(navigator, 14)), 252);
                ArgumentBuilder idBuilder = (ArgumentBuilder) new ArgumentBuilder(8).value;
                // Only this argument is LONG; a null read would fall back to STRING, not LONG.
                idBuilder.value = ArgumentType.LONG;
                ArgumentType idValue = (ArgumentType) idBuilder.value;
                ArgumentType type1 = idValue != null ? idValue : nonNull;
                RouteBuilders.addRoute(graph, "activity_detail/{id}", ListHelpers.listOfOne(new NamedArgument("id", new ArgumentSpec(type1))), new ComposableBlock(1040246765, true, new ScreenEntry(navigator, 0)), 252);
                return result;
        }
    }
}
