package unnamed;

/** Where content sits vertically: bias -1 is the top, 1 the bottom. */
public final class VerticalAlignment {
    public final float bias;

    public VerticalAlignment(float bias) {
        this.bias = bias;
    }
}
