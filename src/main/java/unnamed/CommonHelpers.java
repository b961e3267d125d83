package unnamed;

public final class CommonHelpers {
    private CommonHelpers() {
    }

    /**
     * The wallet destination's content; it needs no navigator.
     */
    public static final ComposableBlock walletScreen = new ComposableBlock(-1470155934, false, new ScreenEntry(null, 15));
}
