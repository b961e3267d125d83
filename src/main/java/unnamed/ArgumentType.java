package unnamed;

import androidx.navigation.NavType;

/**
 * The type of a route argument.
 */
public enum ArgumentType {
    STRING(NavType.StringType),
    LONG(NavType.LongType);

    public final NavType<?> navType;

    ArgumentType(NavType<?> navType) {
        this.navType = navType;
    }
}
