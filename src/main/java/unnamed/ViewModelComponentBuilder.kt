/*
 * Maps each supported ViewModel class name to a lambda that builds it from the singleton
 * component's repositories and session store. Creating a ViewModel is therefore one lookup plus
 * one call, and each call builds a new instance. classNames exposes the same keys, so the set of
 * names advertised to callers and the set that can be created are always identical.
 */
package unnamed

import androidx.lifecycle.ViewModel

/**
 * Builds the app's ViewModels with their dependencies from the singleton component. kind is the
 * index this builder had among the compiled code's merged lambdas.
 */
class ViewModelComponentBuilder(
    kind: Int,
    @JvmField val singletonComponent: SingletonComponentImpl,
    @JvmField val activityRetainedComponent: ActivityComponentViewModel,
) {
    /**
     * A name that is not among classNames() makes getValue throw NoSuchElementException.
     */
    fun create(className: String): ViewModel = makers.getValue(className)(singletonComponent)

    companion object {
        private val makers: Map<String, (SingletonComponentImpl) -> ViewModel> = mapOf(
            SplashViewModel::class.java.name to { c -> SplashViewModel(c.sessionStore, c.authRepository) },
            AuthViewModel::class.java.name to { c -> AuthViewModel(c.authRepository) },
            HomeViewModel::class.java.name to { c -> HomeViewModel(c.activityRepository) },
            HistoryViewModel::class.java.name to { c -> HistoryViewModel(c.activityRepository) },
            ActivityDetailViewModel::class.java.name to { c -> ActivityDetailViewModel(c.activityRepository) },
            ActivityResultViewModel::class.java.name to { c -> ActivityResultViewModel(c.activityRepository) },
            WalletViewModel::class.java.name to { c -> WalletViewModel(c.activityRepository) },
            SettingsViewModel::class.java.name to { c -> SettingsViewModel(c.authRepository) },
        )

        // Exposed statically so the key set can be read without building a component.
        @JvmStatic
        fun classNames(): Set<String> = makers.keys
    }
}
