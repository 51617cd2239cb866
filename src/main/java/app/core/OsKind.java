package app.core;

/**
 * The kinds of operating system, by where each keeps the game's data:
 * in a directory that an environment variable names, or one that a system
 * property names.
 */
public enum OsKind {
    /**
     * UNKNOWN has no prefixes, so no os name starts with one of them.
     */
    UNKNOWN(),
    ENV_BASED("windows"),
    PROPERTY_BASED("mac", "linux");

    private final String[] prefixes;

    OsKind(final String... prefixes) {
        this.prefixes = prefixes;
    }

    /**
     * @return the starts of the lower-case os names of this kind
     */
    public String[] getPrefixes() {
        return prefixes;
    }
}
