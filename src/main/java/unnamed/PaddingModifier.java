package unnamed;

/** Space around the content, in dp. NaN marks a side left unspecified; rtlAware swaps start and end in RTL. */
public final class PaddingModifier implements UiModifier {
    public final float start;
    public final float top;
    public final float end;
    public final float bottom;
    public final boolean rtlAware;

    public PaddingModifier(float start, float top, float end, float bottom, boolean rtlAware) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
        this.rtlAware = rtlAware;
    }

    /** Bits 1, 2, 4 and 8 of mask leave start, top, end and bottom at their default, NaN; rtlAware is true. */
    public PaddingModifier(float start, float top, float end, float bottom, int mask) {
        this((mask & 1) != 0 ? Float.NaN : start, (mask & 2) != 0 ? Float.NaN : top,
                (mask & 4) != 0 ? Float.NaN : end, (mask & 8) != 0 ? Float.NaN : bottom, true);
    }
}
