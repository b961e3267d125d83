package unnamed;

/** A lambda of a shared lambda class: index picks its body (29: vertical wrap content), alignment is captured. */
public final class AlignmentLambda {
    public final int index;
    public final VerticalAlignment alignment;

    public AlignmentLambda(int index, VerticalAlignment alignment) {
        this.index = index;
        this.alignment = alignment;
    }
}
