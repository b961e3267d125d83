package unnamed;

import java.util.Objects;

/** Small helpers shared by the flattened files. */
public final class CommonHelpers {
    private CommonHelpers() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    /**
     * The wallet destination's content; it needs no navigator.
     */
    public static final ComposableBlock walletScreen = new ComposableBlock(-1470155934, false, new ScreenEntry(null, 15));
}
