package app.core;

import app.text.LocDef;

/**
 * The preview of a player's look: the player shown, and the custom colours
 * of its coloured item, in RGB and packed as its models take them.
 */
public final class PreviewPanel {
    public LocDef subject;
    public int[] rgbColors;
    public int[] packedColors;

    /**
     * Drops the players' built models, whose keys leave the custom colours
     * out, so that the next build takes the colours held now.
     */
    public void refresh() {
        // Clears the shared cache for every player, not just the subject shown here.
        LocDef.modelCache.clear();
    }
}
