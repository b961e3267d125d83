package unnamed;

/**
 * A destination of the navigation graph by id, with the start destination it leads to (null for
 * a leaf).
 */
public final class Destination {
    public final int id;
    public final Destination startDestination;

    public Destination(int id, Destination startDestination) {
        this.id = id;
        this.startDestination = startDestination;
    }
}
