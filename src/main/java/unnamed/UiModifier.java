package unnamed;

/** A layout element or a chain of them. Chains start from Empty; then() appends other inside this. */
public interface UiModifier {
    UiModifier Empty = new UiModifier() {
    };

    default UiModifier then(UiModifier other) {
        return this == Empty ? other : other == Empty ? this : new Chain(this, other);
    }

    /** Two modifiers joined: outer applies first, then inner. */
    final class Chain implements UiModifier {
        public final UiModifier outer;
        public final UiModifier inner;

        Chain(UiModifier outer, UiModifier inner) {
            this.outer = outer;
            this.inner = inner;
        }
    }
}
