package unnamed;

/** The base of an enum-like value: its name and its position. */
public abstract class NamedOrdinal {
    public final String name;
    public final int ordinal;

    protected NamedOrdinal(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }
}
