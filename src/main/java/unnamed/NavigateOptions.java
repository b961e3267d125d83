package unnamed;

/**
 * Options of one navigation: pop back to popUpToId first (0: no pop), then launch single top and
 * restore saved state as set.
 */
public final class NavigateOptions {
    public int popUpToId;
    public boolean inclusive;
    public boolean saveState;
    public boolean launchSingleTop;
    public boolean restoreState;
}
