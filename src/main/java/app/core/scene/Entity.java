package app.core.scene;

import app.util.BaseState;

/**
 * A node of the scene.
 */
public class Entity extends BaseState {

    public static String decode(final String text) {
        // The same reference comes back; null stays null.
        return text;
    }
}
