package unnamed;

/**
 * A destination of the navigation graph by id, with the start destination it leads to (null for
 * a leaf). nextId is only read by NavigationRoutes, which loads this class with it.
 */
public final class Destination {
    public static int nextId;
    public final int id;
    public final Destination startDestination;

    public Destination(int id, Destination startDestination) {
        this.id = id;
        this.startDestination = startDestination;
    }
}
