package unnamed;

/**
 * A route argument by the name of its placeholder.
 */
public final class NamedArgument {
    public final String name;
    public final ArgumentSpec spec;

    public NamedArgument(String name, ArgumentSpec spec) {
        this.name = name;
        this.spec = spec;
    }
}
