/*
 * Final NamedOrdinal subtype with no added state or behaviour.
 */
package unnamed;

public final class NamedEnumValue extends NamedOrdinal {
    public NamedEnumValue(String name, int ordinal) {
        super(name, ordinal);
    }
}
