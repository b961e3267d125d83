@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager.LayoutParams
import androidx.activity.SystemBarStyle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat

/** The scrims of the navigation bar, in light and in dark mode. */
object EdgeToEdgeScrims {
    @JvmField val lightScrim = Color.argb(0xe6, 0xFF, 0xFF, 0xFF)
    @JvmField val darkScrim = Color.argb(0x80, 0x1b, 0x1b, 0x1b)
}

/** Dark mode as the resources' configuration says. */
object DarkModeDetector : (Resources) -> Boolean {
    override fun invoke(resources: Resources) =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

/** Draws the window behind the system bars, each bar with its style's scrim and matching icons. */
open class EdgeToEdgeImpl {
    open fun setUp(status: SystemBarStyle, navigation: SystemBarStyle, window: Window, view: View, statusIsDark: Boolean, navigationIsDark: Boolean) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = status.getScrim(statusIsDark)
        window.navigationBarColor = navigation.getScrim(navigationIsDark)
        WindowInsetsControllerCompat(window, view).run {
            isAppearanceLightStatusBars = !statusIsDark
            isAppearanceLightNavigationBars = !navigationIsDark
        }
    }

    open fun adjustLayoutInDisplayCutoutMode(window: Window) {}
}

/** From API 28 the content also extends into short-edge display cutouts. */
open class EdgeToEdgeApi28 : EdgeToEdgeImpl() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

/** From API 29 the system adds no contrast of its own over the scrims. */
open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    override fun setUp(status: SystemBarStyle, navigation: SystemBarStyle, window: Window, view: View, statusIsDark: Boolean, navigationIsDark: Boolean) {
        super.setUp(status, navigation, window, view, statusIsDark, navigationIsDark)
        window.isStatusBarContrastEnforced = false
        window.isNavigationBarContrastEnforced = false
    }
}

/** From API 30 the content extends into every display cutout. */
class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) {
        window.attributes.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
    }
}

/** The layout params of the activity's content view. */
object ViewGroupParams {
    @JvmField val defaultLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
