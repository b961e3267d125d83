package unnamed;

/** Measures the content at its own size along direction and places it by alignment. */
public final class WrapContentModifier implements UiModifier {
    public final FillDirection direction;
    public final AlignmentLambda alignmentCallback;
    public final Object alignment;

    public WrapContentModifier(FillDirection direction, AlignmentLambda alignmentCallback, Object alignment) {
        this.direction = direction;
        this.alignmentCallback = alignmentCallback;
        this.alignment = alignment;
    }
}
