package app.config;

/**
 * The kind of a hit mark, which picks the icon drawn beside its number.
 */
public enum MarkerKind {
    ALPHA,
    BETA,
    GAMMA,
    DELTA,
    EPSILON,
    ZETA,
    ETA,
    THETA,
    IOTA,
    KAPPA,
    LAMBDA,
    MU,
    NU,
    XI,
    OMICRON;

    /** The first kind's icon in Assets.sprites; the others follow in order. */
    private static final int FIRST_ICON = 149;

    public int spriteIndex() {
        // ALPHA is icon 149, and OMICRON, the fifteenth, is 163.
        return FIRST_ICON + ordinal();
    }
}
