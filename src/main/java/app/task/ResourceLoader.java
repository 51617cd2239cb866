package app.task;

import app.config.DataLoader;
import app.core.Game;
import app.core.Model;
import app.sprite.BitUtil;

/**
 * The on-demand loader: it takes a numbered file of one category from the
 * game's stores and hands it to its user (the models are category zero, the
 * animation frame groups category one).
 */
public final class ResourceLoader {

    /**
     * Hands file {@code id} of category {@code type} to its user; a file that
     * the stores don't hold is left alone.
     */
    public void request(final int type, final int id) {
        final byte[] data = Game.getInstance().archives[type].get(id);
        if (data == null) {
            return;
        }
        if (type == 0) {
            Model.decode(data, id);
        } else if (type == DataLoader.KIND_ONE) {
            BitUtil.loadModels(data, id);
        }
    }
}
