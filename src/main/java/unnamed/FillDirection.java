package unnamed;

/** The axes a fill or wrap-content modifier acts on. */
public enum FillDirection {
    Vertical, Horizontal, Both
}
