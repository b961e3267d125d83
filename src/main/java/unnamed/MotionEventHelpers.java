package unnamed;

import android.view.MotionEvent;

/** Screen (raw) coordinates of the first two pointers of an event; the second needs API 29. */
public final class MotionEventHelpers {
    private MotionEventHelpers() {
    }

    public static float firstX(MotionEvent event) {
        return event.getRawX();
    }

    public static float firstY(MotionEvent event) {
        return event.getRawY();
    }

    public static float secondX(MotionEvent event) {
        return event.getRawX(1);
    }

    public static float secondY(MotionEvent event) {
        return event.getRawY(1);
    }
}
