package unnamed;

import android.view.MotionEvent;

import java.util.List;

/** One MotionEvent turned into pointer samples, one for each pointer it carries. */
public final class PointerInputEvent {
    public final long uptime;
    public final List<PointerSample> pointers;
    public final MotionEvent motionEvent;

    public PointerInputEvent(long uptime, List<PointerSample> pointers, MotionEvent motionEvent) {
        this.uptime = uptime;
        this.pointers = pointers;
        this.motionEvent = motionEvent;
    }
}
