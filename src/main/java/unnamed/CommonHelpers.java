package unnamed;

import java.util.Objects;

/** Small helpers shared by the flattened files. */
public final class CommonHelpers {
    private CommonHelpers() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
