/*
 * Holds one pointer's state within a PointerInputEvent: its id and uptime, packed positions and
 * offsets, press state, pressure and tool, and its historical samples. Each field is final and is
 * set once by the constructor.
 */
package unnamed;

import java.util.List;

/**
 * One pointer of a PointerInputEvent. Positions and offsets are packed (see PackedOffset); toolType
 * is 0 unknown, 1 touch, 2 mouse, 3 stylus, 4 eraser.
 */
public final class PointerSample {
    public final long id;
    public final long uptime;
    public final long screenPosition;
    public final long position;
    public final boolean pressed;
    public final float pressure;
    public final int toolType;
    public final boolean stylus;
    public final List<HistoricalSample> historical;
    public final long scrollDelta;
    public final float pressureAxis;
    public final long gestureOffset;
    public final long localPosition;

    /**
     * Assigns each argument as given. The historical list is kept as the same reference.
     */
    public PointerSample(long id, long uptime, long screenPosition, long position, boolean pressed, float pressure,
            int toolType, boolean stylus, List<HistoricalSample> historical, long scrollDelta, float pressureAxis,
            long gestureOffset, long localPosition) {
        this.id = id;
        this.uptime = uptime;
        this.screenPosition = screenPosition;
        this.position = position;
        this.pressed = pressed;
        this.pressure = pressure;
        this.toolType = toolType;
        this.stylus = stylus;
        this.historical = historical;
        this.scrollDelta = scrollDelta;
        this.pressureAxis = pressureAxis;
        this.gestureOffset = gestureOffset;
        this.localPosition = localPosition;
    }
}
