package unnamed;

import androidx.navigation.NavArgument;

/**
 * A route argument's settings: its type, non-nullable, without default.
 */
public final class ArgumentSpec {
    public final NavArgument argument;

    public ArgumentSpec(ArgumentType type) {
        argument = new NavArgument.Builder().setType(type.navType).build();
    }
}
