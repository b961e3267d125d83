package unnamed;

/**
 * One slot of a route argument's declaration. A builder made with the nesting flag 8 holds an
 * inner builder as its value; the inner builder's value is the chosen ArgumentType.
 */
public final class ArgumentBuilder {
    public Object value;

    public ArgumentBuilder(int flags) {
        value = (flags & 8) != 0 ? new ArgumentBuilder(0) : null;
    }
}
