package unnamed;

/** The shared alignments. */
public final class Alignments {
    /**
     * Shared instances created once: start takes -1 and end takes 1.
     */
    public static final VerticalAlignment verticalStart = new VerticalAlignment(-1.0f);
    public static final VerticalAlignment verticalEnd = new VerticalAlignment(1.0f);

    private Alignments() {
    }
}
