package unnamed

import androidx.navigation.NavHostController

/** Navigates the app's NavHost by route, with the options a [NavigateOptions] block sets. */
class AppNavigator(@JvmField val controller: NavHostController) {
    fun navigate(route: String, options: (NavigateOptions) -> Unit) {
        val chosen = NavigateOptions().also(options)
        controller.navigate(route) {
            if (chosen.popUpToId != 0) {
                popUpTo(chosen.popUpToId) {
                    inclusive = chosen.inclusive
                    saveState = chosen.saveState
                }
            }
            launchSingleTop = chosen.launchSingleTop
            restoreState = chosen.restoreState
        }
    }

    companion object {
        /** Plain navigation to the route, with no options. */
        @JvmStatic
        fun navigateTo(navigator: AppNavigator, route: String) = navigator.navigate(route) {}
    }
}
