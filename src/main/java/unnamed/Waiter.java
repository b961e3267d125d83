package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** The continuation of an emitter that waits, suspended, until its buffered value is taken. */
public interface Waiter extends Continuation<Unit> {
}
