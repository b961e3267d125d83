package unnamed;

/** Moves the content by x and y dp. */
public final class OffsetModifier implements UiModifier {
    public final float x;
    public final float y;

    public OffsetModifier(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
