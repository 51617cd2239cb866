package app.hud;

import app.config.Setting;

/**
 * A chat message that ChatSender sends: a setting's value, and whether the
 * text the player typed goes after it.
 */
public final class Message extends Setting {
    /**
     * Fixed at construction; a message never switches between taking input and not.
     */
    private final boolean input;

    public Message(String value, boolean input) {
        // Sets the field inherited from Setting, so the message's text is read like any other
        // setting's value.
        this.value = value;
        this.input = input;
    }

    public boolean requiresInput() {
        return input;
    }
}
