package unnamed;

/** Fills this fraction of the available space along direction. */
public final class FillModifier implements UiModifier {
    public final FillDirection direction;
    public final float fraction;

    public FillModifier(FillDirection direction, float fraction) {
        this.direction = direction;
        this.fraction = fraction;
    }
}
