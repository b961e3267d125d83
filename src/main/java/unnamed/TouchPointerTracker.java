/*
 * Converts Android MotionEvents into PointerInputEvent objects and keeps per-gesture state between
 * calls. buildPointerEvent is the entry point: it drops state on cancel or outside events, resets
 * the maps when the single-pointer tool or source changes, gives platform pointer ids stable long
 * ids, and builds one PointerSample per pointer, or a single sample for touchpad swipe and pinch
 * gestures. It then prunes the ids of pointers that are gone. pointerIds, stylusPointers,
 * previousPosition and the two flags carry over from one event to the next, so events must be fed
 * in the order they arrive.
 */
package unnamed;

import android.os.Build;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class TouchPointerTracker {
    /**
     * Packed screen position used for every gesture sample. It is set on a gesture's down or on a
     * pinch's second-pointer down, and cleared on up, cancel or outside.
     */
    public PackedOffset previousPosition;
    /**
     * Maps platform pointer ids, which Android reuses, to this tracker's own ids. Entries are
     * added on down, on hover enter or when a pointer is first seen, and removed in
     * pruneStalePointers or on reset.
     */
    public final SparseLongArray pointerIds = new SparseLongArray();
    /**
     * Only ever incremented and not reset when the maps are cleared, so each newly mapped pointer
     * gets an id not handed out before.
     */
    public long nextPointerId = 0;
    /**
     * Set on a down event that is a swipe or pinch gesture, or that comes from a mouse or touchpad
     * with no button pressed. It is cleared on up, cancel or outside, and it changes how finger
     * tools are typed in buildPointerData.
     */
    public boolean isIndirectPointer = false;
    /**
     * True while the current event is classified as a two-finger swipe or pinch, and false for
     * every other event.
     */
    public boolean isStylusInput = false;
    /**
     * Pointer ids flagged on mouse-tool downs and on hover events. pruneStalePointers keeps these
     * ids mapped when the pointer lifts, and the flag is copied into each sample.
     */
    public final SparseBooleanArray stylusPointers = new SparseBooleanArray();
    public final ArrayList pendingSamples = new ArrayList<>();
    public final GestureState gestureBuffer = new GestureState();
    /**
     * -1 marks that no single-pointer event has been recorded yet.
     */
    public int lastToolType = -1;
    public int lastSource = -1;

    public final void registerPointer(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        SparseLongArray pointerIds = this.pointerIds;
        // Only ACTION_DOWN (0) and ACTION_POINTER_DOWN (5) map the pointer at the action index.
        // ACTION_HOVER_ENTER (9) maps pointer 0 if it is unknown, and every other action leaves
        // the maps alone.
        if (action != 0 && action != 5) {
            if (action == 9 && pointerIds.indexOfKey(motionEvent.getPointerId(0)) < 0) {
                pointerIds.put(motionEvent.getPointerId(0), this.nextPointerId++);
                return;
            }
            return;
        }
        int actionIndex = motionEvent.getActionIndex();
        int id = motionEvent.getPointerId(actionIndex);
        if (pointerIds.indexOfKey(id) < 0) {
            pointerIds.put(id, this.nextPointerId++);
            // Tool type 3 is TOOL_TYPE_MOUSE; the flag lets the mouse keep its id across button
            // releases.
            if (motionEvent.getToolType(actionIndex) == 3) {
                this.stylusPointers.put(id, true);
            }
        }
    }

    public final void resetOnToolChange(MotionEvent event) {
        // Multi-pointer events never trigger a reset. A single-pointer event whose tool type or
        // source differs from the last one clears both maps, so a finger tap after mouse use gets
        // a fresh id.
        if (event.getPointerCount() == 1) {
            int toolType = event.getToolType(0);
            int source = event.getSource();
            if (toolType == this.lastToolType && source == this.lastSource) {
                return;
            }
            this.lastToolType = toolType;
            this.lastSource = source;
            this.stylusPointers.clear();
            this.pointerIds.clear();
        }
    }

    public final PointerInputEvent buildPointerEvent(MotionEvent event, ComposeHostView coordinateTransformer) {
        boolean isHoverEvent;
        boolean mouseWithoutButtons;
        int actionIndex = -1;
        boolean tmpFlag;
        int action = event.getActionMasked();
        // ACTION_CANCEL (3) and ACTION_OUTSIDE (4) drop all tracked state and produce no event.
        if (action == 3 || action == 4) {
            this.pointerIds.clear();
            this.stylusPointers.clear();
            this.isIndirectPointer = false;
            this.isStylusInput = false;
            this.previousPosition = null;
            return null;
        }
        // The reset must run before registerPointer; otherwise a new tool's pointer would be
        // cleared right after it is mapped.
        resetOnToolChange(event);
        this.registerPointer(event);
        // Hover move (7), enter (9) and exit (10) have no contact, so their samples are never
        // pressed, and the hovering pointer is flagged in stylusPointers.
        isHoverEvent = action == 9 || action == 7 || action == 10;
        boolean isScroll = action == 8;
        if (isHoverEvent) {
            this.stylusPointers.put(event.getPointerId(event.getActionIndex()), true);
        }
        // Index of the pointer that is being lifted, if any
        switch (action) {
            // ACTION_UP (1) lifts pointer 0 and ACTION_POINTER_UP (6) lifts the pointer at the
            // action index. For other actions, -1 matches no pointer index.
            case 1:
                actionIndex = 0;
                break;
            case 6:
                actionIndex = event.getActionIndex();
                break;
            case 0:
            case 2:
            default:
                break;
        }
        ArrayList list = this.pendingSamples;
        list.clear();
        // Only on ACTION_DOWN: an API 34 classification of 3 or 5 (two-finger swipe or pinch), or
        // a buttonless event from SOURCE_MOUSE (8194) or SOURCE_TOUCHPAD (1048584), marks the
        // gesture as indirect until the next up or cancel.
        if (event.getActionMasked() == 0) {
            tmpFlag = Build.VERSION.SDK_INT >= 34 && (event.getClassification() == 3 || event.getClassification() == 5);
            mouseWithoutButtons = event.getButtonState() == 0 && (event.isFromSource(8194) || event.isFromSource(1048584));
            if (tmpFlag || mouseWithoutButtons) {
                this.isIndirectPointer = true;
            }
        }
        // Swipe and pinch classifications are only checked from API 34; below that, every event
        // takes the per-pointer branch.
        boolean isMeaningfulClassification = Build.VERSION.SDK_INT >= 34 && (event.getClassification() == 3 || event.getClassification() == 5);
        if (!isMeaningfulClassification) {
            this.isStylusInput = false;
            int pointerCount = event.getPointerCount();
            for (int i2 = 0; i2 < pointerCount; i2++) {
                // A sample is pressed unless the event hovers, this pointer is the one lifting, or
                // the event is a scroll with no button held. E.g. when ACTION_POINTER_UP lifts
                // index 1 of two pointers, index 0 is pressed and index 1 is not.
                tmpFlag = !isHoverEvent &&
                        i2 != actionIndex &&
                        (!isScroll || event.getButtonState() != 0);
                list.add(this.buildPointerData(coordinateTransformer, event, null, i2, tmpFlag));
            }
        } else {
            // A pinch seen with only one pointer yields no event, but it still ends the gesture
            // state on up and prunes ids.
            tmpFlag = event.getClassification() == 5 && event.getPointerCount() == 1;
            if (tmpFlag) {
                if (event.getActionMasked() == 1) {
                    this.isIndirectPointer = false;
                    this.isStylusInput = false;
                    this.previousPosition = null;
                }
                this.pruneStalePointers(event);
                return null;
            }
            this.isStylusInput = true;
            // The position is the first pointer's position on down, or the midpoint of both
            // pointers when a pinch's second pointer lands; e.g. pointers at x 100 and 300 give x
            // 200. Other actions keep the earlier position.
            if (event.getActionMasked() == 0) {
                float it = MotionEventHelpers.firstX(event);
                float it_1 = MotionEventHelpers.firstY(event);
                this.previousPosition = new PackedOffset((long)Float.floatToRawIntBits(it) << 32 | Float.floatToRawIntBits(it_1) & 4294967295L);
            } else if (event.getActionMasked() == 5 && event.getClassification() == 5 && event.getPointerCount() == 2) {
                float it_1 = MotionEventHelpers.firstX(event);
                float event2 = MotionEventHelpers.secondX(event);
                float midX = (it_1 + event2) / 2.0f;
                float it_1_1 = MotionEventHelpers.firstY(event);
                float event2_1 = MotionEventHelpers.secondY(event);
                float midY = (it_1_1 + event2_1) / 2.0f;
                this.previousPosition = new PackedOffset((long)Float.floatToRawIntBits(midX) << 32 | Float.floatToRawIntBits(midY) & 4294967295L);
            }
            // Gesture events produce exactly one unpressed sample, for index 0, placed at the
            // stored position instead of the raw pointer.
            list.add(this.buildPointerData(coordinateTransformer, event, this.previousPosition, 0, false));
        }
        // Any up ends the gesture and clears both flags and the stored position.
        if (event.getActionMasked() == 1) {
            this.isIndirectPointer = false;
            this.isStylusInput = false;
            this.previousPosition = null;
        }
        // Pruning comes last so the lifted pointer's id is still mapped while its sample is built.
        this.pruneStalePointers(event);
        long timestampMillis = event.getEventTime();
        return new PointerInputEvent(timestampMillis, list, event);
    }

    public final PointerSample buildPointerData(
            ComposeHostView coordinateTransformer,
            MotionEvent event,
            PackedOffset fixedPosition,
            int pointerIndex,
            boolean pressed
    ) {
        long localPosition;
        long screenPosition;
        long transformedPosition;

        int pointerId = event.getPointerId(pointerIndex);
        SparseLongArray pointerIds = this.pointerIds;
        // Assigns and stores the next counter value when the platform id is unmapped, e.g. on a
        // move for a pointer whose down was never seen.
        int tmpIndex = pointerIds.indexOfKey(pointerId);
        long id;
        if (tmpIndex >= 0) {
            id = pointerIds.valueAt(tmpIndex);
        } else {
            id = this.nextPointerId;
            this.nextPointerId = 1L + id;
            pointerIds.put(pointerId, id);
        }

        float pressure = event.getPressure(pointerIndex);
        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        // Positions are packed as two float bit patterns in one long (x high, y low)
        long value3 = Float.floatToRawIntBits(x);
        localPosition = (value3 << 32) | (Float.floatToRawIntBits(y) & 4294967295L);
        // The screen position comes from the fixed position when one is given, or else from the
        // raw coordinates; the host view then maps it back to local coordinates.
        if (pointerIndex == 0) {
            if (fixedPosition != null) {
                screenPosition = fixedPosition.packed;
            } else {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                screenPosition = ((long) Float.floatToRawIntBits(rawX) << 32) | (Float.floatToRawIntBits(rawY) & 4294967295L);
            }
            transformedPosition = coordinateTransformer.screenToLocal(screenPosition);
        } else {
            // Per-index raw coordinates need API 29. Before that, the screen position is derived
            // from the local one, and the local position is used unchanged.
            if (Build.VERSION.SDK_INT >= 29) {
                if (fixedPosition != null) {
                    screenPosition = fixedPosition.packed;
                } else {
                    float rawX = event.getRawX(pointerIndex);
                    float rawY = event.getRawY(pointerIndex);
                    screenPosition = ((long) Float.floatToRawIntBits(rawX) << 32) | (Float.floatToRawIntBits(rawY) & 4294967295L);
                }
                transformedPosition = coordinateTransformer.screenToLocal(screenPosition);
            } else {
                screenPosition = coordinateTransformer.localToScreen(localPosition);
                transformedPosition = localPosition;
            }
        }

        // Maps Android tool types. A finger (1) becomes 1, except that from a mouse or touchpad
        // source it becomes 2 unless isIndirectPointer is set and isStylusInput is not. Stylus (2)
        // becomes 3, mouse (3) becomes 2, eraser (4) stays 4, and anything else becomes 0.
        int pointerType = event.getToolType(pointerIndex);
        switch (pointerType) {
            case 1:
                pointerType = (!event.isFromSource(8194) && !event.isFromSource(1048584)) || (this.isIndirectPointer && !this.isStylusInput) ? 1 : 2;
                break;
            case 2:
                pointerType = 3;
                break;
            case 3:
                pointerType = 2;
                break;
            case 4:
                pointerType = 4;
                break;
            case 0:
            default:
                pointerType = 0;
                break;
        }

        // Historical samples use local coordinates from getHistoricalX/Y, and the same packed
        // position is passed twice to HistoricalSample.
        ArrayList tmpHistory = new ArrayList(event.getHistorySize());
        int j = event.getHistorySize();
        int historyIndex = 0;
        while (historyIndex < j) {
            float posX = event.getHistoricalX(pointerIndex, historyIndex);
            float posY = event.getHistoricalY(pointerIndex, historyIndex);
            // Skip samples with infinite or NaN coordinates
            if ((Float.floatToRawIntBits(posX) & 2147483647) < 2139095040 && (Float.floatToRawIntBits(posY) & 2147483647) < 2139095040) {
                long historyPosition = ((long) Float.floatToRawIntBits(posX) << 32) | (Float.floatToRawIntBits(posY) & 4294967295L);
                long timestampHistory = event.getHistoricalEventTime(historyIndex);
                // Axis 52 is AXIS_GESTURE_PINCH_SCALE_FACTOR; values at or below zero fall back to
                // 1.0.
                float history = event.getHistoricalAxisValue(52, pointerIndex, historyIndex);
                Float pressureAxisHistory = history > 0.0f ? Float.valueOf(history) : null;
                float pressureHistoryFloat = pressureAxisHistory == null ? 1.0f : pressureAxisHistory.floatValue();
                long tmpRange = 0L;
                // Axes 50 and 51 are the gesture scroll distances. They are read only for
                // two-finger swipes (classification 3) on API 29 and up; otherwise the packed
                // value stays 0.
                if (Build.VERSION.SDK_INT >= 29 && event.getClassification() == 3) {
                    float axisX = event.getHistoricalAxisValue(50, pointerIndex, historyIndex);
                    float axisY = event.getHistoricalAxisValue(51, pointerIndex, historyIndex);
                    tmpRange = ((long) Float.floatToRawIntBits(axisX) << 32) | (Float.floatToRawIntBits(axisY) & 4294967295L);
                }
                HistoricalSample tmpHistoryItem = new HistoricalSample(timestampHistory, historyPosition, pressureHistoryFloat, tmpRange, historyPosition);
                tmpHistory.add(tmpHistoryItem);
            }
            historyIndex++;
        }

        long scrollDelta;
        // For ACTION_SCROLL (8), x holds AXIS_HSCROLL and y holds the negated AXIS_VSCROLL. Adding
        // 0.0f turns a negated zero into +0.0, so a zero scroll packs to 0 instead of leaving a
        // sign bit set.
        if (event.getActionMasked() == 8) {
            scrollDelta = ((long) Float.floatToRawIntBits(event.getAxisValue(10)) << 32) | (Float.floatToRawIntBits(-event.getAxisValue(9) + 0.0f) & 4294967295L);
        } else {
            scrollDelta = 0L;
        }

        float pressureResultValue = 1.0f;
        long gestureOffset = 0L;
        // The current pinch scale (classification 5 only) and swipe distance (classification 3
        // only) follow the same axis rules as the history and default to 1.0 and 0.
        if (Build.VERSION.SDK_INT >= 29) {
            if (event.getClassification() == 5) {
                float v = event.getAxisValue(52, pointerIndex);
                Float pressureAxis = (v > 0.0f) ? Float.valueOf(v) : null;
                pressureResultValue = pressureAxis == null ? 1.0f : pressureAxis.floatValue();
            }
            if (event.getClassification() == 3) {
                gestureOffset = ((long) Float.floatToRawIntBits(event.getAxisValue(50, pointerIndex)) << 32) | (Float.floatToRawIntBits(event.getAxisValue(51, pointerIndex)) & 4294967295L);
            }
        }

        boolean isStylusResult = this.stylusPointers.get(event.getPointerId(pointerIndex), false);
        return new PointerSample(id, event.getEventTime(), screenPosition, transformedPosition, pressed, pressure, pointerType, isStylusResult, tmpHistory, scrollDelta, pressureResultValue, gestureOffset, localPosition);
    }

    public final void pruneStalePointers(MotionEvent event) {
        int i = event.getActionMasked();
        SparseBooleanArray stylusPointers = this.stylusPointers;
        SparseLongArray pointerIds = this.pointerIds;
        // On ACTION_UP or ACTION_POINTER_UP, the lifted pointer loses its id unless it is flagged
        // in stylusPointers, so a mouse or hover pointer keeps the same id for its next press.
        if (i == 1 || i == 6) {
            int pointerId = event.getPointerId(event.getActionIndex());
            if (!stylusPointers.get(pointerId, false)) {
                pointerIds.delete(pointerId);
                stylusPointers.delete(pointerId);
            }
        }
        // When more ids are mapped than pointers are present, any id missing from the event is
        // dropped; e.g. mapped ids {0,1,2} with pointers 0 and 2 present removes 1.
        if (pointerIds.size() > event.getPointerCount()) {
            // The walk runs backwards so that removeAt does not shift the entries not yet visited.
            for (int i3 = pointerIds.size() - 1; -1 < i3; i3 += -1) {
                int id = pointerIds.keyAt(i3);
                int pointerCount = event.getPointerCount();
                boolean found = false;
                for (int i2 = 0; i2 < pointerCount; i2++) {
                    if (event.getPointerId(i2) == id) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pointerIds.removeAt(i3);
                    stylusPointers.delete(id);
                }
            }
        }
    }
}
