/*
 * Resumption frame for SuspendOwner.run: invokeSuspend stores the result, sets the sign bit of
 * label and calls run again with this frame and a null first argument.
 */
package unnamed;

public final class SuspendRunner extends ContinuationFrame {
    public final SuspendOwner owner;
    public int label;
    public Object result;
    public OwnerState savedContinuation;

    public SuspendRunner(SuspendOwner owner, kotlin.coroutines.Continuation<Object> continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.run(null, this);
    }
}
