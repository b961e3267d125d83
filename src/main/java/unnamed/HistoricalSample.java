/*
 * Immutable holder of one earlier pointer sample: the constructor copies its five arguments, in
 * order, into final public fields that readers access directly.
 */
package unnamed;

/** A batched earlier position of a pointer, packed as in PackedOffset. */
public final class HistoricalSample {
    public final long uptime;
    public final long position;
    public final float pressureAxis;
    public final long gestureOffset;
    public final long originalPosition;

    public HistoricalSample(long uptime, long position, float pressureAxis, long gestureOffset, long originalPosition) {
        this.uptime = uptime;
        this.position = position;
        this.pressureAxis = pressureAxis;
        this.gestureOffset = gestureOffset;
        this.originalPosition = originalPosition;
    }
}
