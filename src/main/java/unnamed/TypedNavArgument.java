package unnamed;

import kotlin.jvm.internal.PropertyReference0;

public abstract class TypedNavArgument extends PropertyReference0 {
    /**
     * Every argument goes straight to PropertyReference0, and no state is added here.
     */
    public TypedNavArgument(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
