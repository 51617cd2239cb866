package app.config;

/**
 * The kind of world the session plays on.
 */
public enum WorldType {
    /**
     * Game.login picks the type by the ordinal the server sends (0 STANDARD, 1 LOCAL), so the
     * order must not change.
     */
    STANDARD,
    LOCAL
}
