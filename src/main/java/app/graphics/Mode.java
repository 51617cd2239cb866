package app.graphics;

/**
 * How a slider is drawn: BASIC draws a track and a knob when it has no track sprite.
 */
public enum Mode {
    /**
     * The only mode; Screen.load gives every slider this one.
     */
    BASIC
}
