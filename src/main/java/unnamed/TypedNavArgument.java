package unnamed;

public abstract class TypedNavArgument extends MemberReference {
    /**
     * Every argument goes straight to MemberReference, and no state is added here.
     */
    public TypedNavArgument(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
