package unnamed;

/** A handler of a shared lambda class; index picks which body it runs. */
public final class IndexedHandler {
    public final int index;

    public IndexedHandler(int index) {
        this.index = index;
    }
}
