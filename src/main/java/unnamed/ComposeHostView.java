package unnamed;

/**
 * The view that hosts the composition, as TouchPointerTracker sees it: it maps packed offsets
 * (see PackedOffset) between screen and local coordinates. Its caller hands it in.
 */
public interface ComposeHostView {
    long screenToLocal(long screenPosition);

    long localToScreen(long localPosition);
}
