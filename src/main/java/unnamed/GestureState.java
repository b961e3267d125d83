package unnamed;

/** Per-stream gesture state that TouchPointerTracker keeps beside its pointer map. */
public final class GestureState {
}
