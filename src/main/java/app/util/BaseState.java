package app.util;

/**
 * The base of the objects that are kept in pools and lists.
 */
public class BaseState {
}
