/*
 * Renders one destination's screen, chosen by index, when the navigation host invokes it as a
 * route's composable content. Screens that need route arguments read them by name from the back
 * stack entry's arguments: type for tracking, uuid for the activity result and id for activity
 * detail. Each screen gets 0 as its changed flags. An index with no case renders nothing.
 */
package unnamed;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.navigation.NavBackStackEntry;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * A destination's screen by index (see NavigationRoutes; 15 is the wallet).
 */
public final class ScreenEntry implements Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> {
    public final AppNavigator navigator;
    public final int index;

    public ScreenEntry(AppNavigator navigator, int index) {
        this.navigator = navigator;
        this.index = index;
    }

    @Override
    public Unit invoke(AnimatedContentScope scope, NavBackStackEntry entry, Composer composer, Integer changed) {
        switch (index) {
            // Indexes do not follow screen order: 10 is the splash screen and 0 is the activity
            // detail.
            case 10 -> EntryScreensKt.SplashScreen(navigator, composer, 0);
            case 1 -> EntryScreensKt.OnboardingScreen(navigator, composer, 0);
            case 2 -> EntryScreensKt.LoginScreen(navigator, composer, 0);
            case 3 -> EntryScreensKt.RegisterScreen(navigator, composer, 0);
            case 4 -> EntryScreensKt.ForgotPasswordScreen(navigator, composer, 0);
            case 5 -> EntryScreensKt.ResetPasswordScreen(navigator, composer, 0);
            case 6 -> HomeScreensKt.HomeScreen(navigator, composer, 0);
            case 7 -> AccountScreensKt.HistoryScreen(navigator, composer, 0);
            case 8 -> AccountScreensKt.SettingsScreen(navigator, composer, 0);
            case 9 -> HomeScreensKt.LocationPrimerScreen(navigator, composer, 0);
            case 11 -> HomeScreensKt.NotificationPrimerScreen(navigator, composer, 0);
            case 12 -> HomeScreensKt.ActivityTypePickerScreen(navigator, composer, 0);
            case 13 -> TrackingScreensKt.TrackingScreen(navigator, entry.getArguments().getString("type"), composer, 0);
            case 14 -> AccountScreensKt.ActivityResultScreen(navigator, entry.getArguments().getString("uuid"), composer, 0);
            // id is read as a long, so a missing key gives Bundle's default of 0.
            case 0 -> AccountScreensKt.ActivityDetailScreen(entry.getArguments().getLong("id"), composer, 0);
            // The wallet screen is the only one here called without the navigator.
            case 15 -> AccountScreensKt.WalletScreen(composer, 0);
        }
        return Unit.INSTANCE;
    }
}
