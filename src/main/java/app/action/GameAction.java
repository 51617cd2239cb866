package app.action;

/**
 * The data set the game runs on, chosen in the mode dialog:
 * the primary data, or the second data set.
 */
public enum GameAction {
    PRIMARY,
    /**
     * Also makes loadData read the archive definitions-alt and hand it to the loaders.
     */
    SECONDARY
}
