package app.config;

/**
 * The kind of a profile, which picks the theme the menus are drawn in (c the alternate one).
 */
public enum ProfileKind {
    F, c
}
