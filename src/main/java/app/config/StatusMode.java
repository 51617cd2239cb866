package app.config;

/**
 * How the status bars show: not at all, or the bars with the player's head.
 */
public enum StatusMode {
    HIDDEN, DETAILED
}
