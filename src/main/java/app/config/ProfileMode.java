package app.config;

/**
 * The mode a profile keeps; its constant's name is the code's own.
 */
public enum ProfileMode {
    F
}
