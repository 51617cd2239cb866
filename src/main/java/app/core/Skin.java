package app.core;

/**
 * The look the client's menus are drawn in: the standard theme or the
 * alternate one.
 */
public final class Skin {
    /**
     * False by default, so the standard theme until set.
     */
    public boolean alternateTheme;

    public boolean isAlternateTheme() {
        return alternateTheme;
    }
}
