/*
 * Root composable: a Material theme and a full-size surface around a NavHost that starts at splash
 * and whose graph comes from NavigationRoutes.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

/** The theme around the NavHost whose routes NavigationRoutes registers; the splash comes first. */
@Composable
fun AppRoot() {
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            val controller = rememberNavController()
            // Built once per controller through remember, then handed to NavHost as the graph
            // builder through an unchecked cast.
            val routes = remember(controller) { NavigationRoutes(AppNavigator(controller), 5) }
            @Suppress("UNCHECKED_CAST")
            NavHost(controller, "splash", Modifier.systemBarsPadding(), builder = routes as (NavGraphBuilder) -> Unit)
        }
    }
}
