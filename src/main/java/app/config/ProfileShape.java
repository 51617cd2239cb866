package app.config;

/**
 * The shape a profile keeps; its constant's name is the code's own.
 */
public enum ProfileShape {
    k
}
