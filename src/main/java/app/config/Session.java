package app.config;

/**
 * The player's session on a world, from the login on.
 */
public class Session {
    /**
     * Made fresh with each session. Game.login sets its type from the server's answer.
     */
    public final WorldSettings config = new WorldSettings();
    /** The player's profile opened for the session (Profile.open). */
    public Profile profile;
}
