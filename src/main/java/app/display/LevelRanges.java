package app.display;

/**
 * The files that are taken from the primary data set whatever the game's
 * mode: a request's id falls in one of these ranges.
 */
final class LevelRanges {
    /** The animation frame groups that BitUtil.loadFrames leaves out of the packed set. */
    private static final int[] PRIMARY_FRAME_GROUPS = { 1124, 1210, 1290, 1475, 1477, 1490 };

    private LevelRanges() {
    }

    /**
     * @return whether that model is taken from the primary data set; the code
     *         names no such model
     */
    static boolean isPrimaryModel(final int id) {
        // Always false: every model follows the game's mode.
        return false;
    }

    /**
     * @return whether that frame group is taken from the primary data set
     */
    static boolean isPrimaryFrameGroup(final int id) {
        // A linear scan over six ids; any id not listed, negative included, gives false.
        for (int group : PRIMARY_FRAME_GROUPS) {
            if (group == id) {
                return true;
            }
        }
        return false;
    }
}
