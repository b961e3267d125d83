/*
 * Static helpers that append padding, offset, fill and vertical wrap-content modifiers to a
 * UiModifier through then and return the combined chain. Preset fill and wrap instances are built
 * once in static fields and reused when a call asks for exactly their values, so those calls do
 * not allocate a new modifier. Overloads ending in an int mask replace the arguments whose bits
 * are set with NaN before building the padding.
 */
package unnamed;

public abstract class LayoutModifiers {
    public static final FillModifier fillHorizontalDefault = new FillModifier(FillDirection.Horizontal, 1.0f);
    public static final FillModifier fillBothDefault = new FillModifier(FillDirection.Both, 1.0f);
    /**
     * The two wrap presets differ only in alignment, which goes both into the AlignmentLambda and
     * directly into the modifier.
     */
    public static final WrapContentModifier verticalStartDefault = new WrapContentModifier(FillDirection.Vertical, new AlignmentLambda(29, Alignments.verticalStart), Alignments.verticalStart);
    public static final WrapContentModifier verticalEndDefault = new WrapContentModifier(FillDirection.Vertical, new AlignmentLambda(29, Alignments.verticalEnd), Alignments.verticalEnd);

    public static final UiModifier paddingAll(UiModifier modifier, float all) {
        return modifier.then(new PaddingModifier(all, all, all, all, true));
    }

    public static final UiModifier paddingSymmetric(UiModifier modifier, float horizontal, float vertical) {
        return modifier.then(new PaddingModifier(horizontal, vertical, horizontal, vertical, true));
    }

    public static final UiModifier paddingEach(UiModifier modifier, float start, float top, float end, float bottom) {
        return modifier.then(new PaddingModifier(start, top, end, bottom, true));
    }

    public static final UiModifier paddingHorizontal(UiModifier modifier, float start, float end) {
        return modifier.then(new PaddingModifier(start, 0.0f, end, 0.0f, 10));
    }

    public static final UiModifier paddingVertical(UiModifier modifier, float vertical) {
        return modifier.then(new PaddingModifier(0.0f, vertical, 0.0f, vertical, 5));
    }

    // Bits of mask mark arguments left at their default (NaN)
    public static UiModifier paddingTopBottom(UiModifier modifier, float top, float bottom, int mask) {
        // Bit 1 replaces top and bit 2 replaces bottom; e.g. mask 2 keeps top and passes NaN as
        // bottom.
        if ((mask & 1) != 0) {
            top = Float.NaN;
        }
        if ((mask & 2) != 0) {
            bottom = Float.NaN;
        }
        return paddingTopBottom(modifier, top, bottom);
    }

    public static final UiModifier paddingTopBottom(UiModifier modifier, float top, float bottom) {
        return modifier.then(new PaddingModifier(0.0f, top, 0.0f, bottom, 5));
    }

    /**
     * Bits 2, 4 and 8 replace top, end and bottom with NaN, while start is never replaced and bit
     * 1 has no effect; e.g. mask 6 passes NaN for top and end and keeps bottom.
     */
    public static UiModifier paddingCustom(UiModifier modifier, float start, float top, float end, float bottom, int mask) {
        float t = (mask & 2) != 0 ? Float.NaN : top;
        float e = (mask & 4) != 0 ? Float.NaN : end;
        float b = (mask & 8) != 0 ? Float.NaN : bottom;
        return modifier.then(new PaddingModifier(start, t, e, b, false));
    }

    public static final UiModifier offset(UiModifier modifier, float x, float y) {
        return modifier.then(new OffsetModifier(x, y));
    }

    public static final UiModifier fillWidth(UiModifier modifier, float fraction) {
        // Only an exact 1.0f reuses the shared fillHorizontalDefault; e.g. 0.5f builds a new
        // FillModifier on every call.
        FillModifier fill = fraction == 1.0f ? fillHorizontalDefault : new FillModifier(FillDirection.Horizontal, fraction);
        return modifier.then(fill);
    }

    public static UiModifier wrapContentSize(UiModifier modifier) {
        VerticalAlignment alignment = Alignments.verticalStart;
        WrapContentModifier size;
        // Reuses the shared preset for start or end alignment, and builds a fresh
        // WrapContentModifier only for any other alignment.
        if (CommonHelpers.areEqual(alignment, alignment)) {
            size = verticalStartDefault;
        } else {
            if (CommonHelpers.areEqual(alignment, Alignments.verticalEnd)) {
                size = verticalEndDefault;
            } else {
                size = new WrapContentModifier(
                    FillDirection.Vertical,
                    new AlignmentLambda(29, alignment),
                    alignment
                );
            }
        }
        return modifier.then(size);
    }
}
