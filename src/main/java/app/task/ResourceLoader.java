package app.task;

import app.config.DataLoader;
import app.core.Game;
import app.core.Model;
import app.display.DisplayState;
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
     *
     * @return the request: its category, the file's id, the data set it is
     *         taken from and its data
     */
    public DisplayState request(final int type, final int id) {
        final DisplayState request = new DisplayState();
        request.type = type;
        request.id = id;
        request.updateMode();
        // archives is indexed by the category, so type must be the index of one of the game's
        // stores.
        request.buffer = Game.getInstance().archives[type].get(id);
        // A file the store lacks comes back with a null buffer and reaches no user.
        if (request.buffer == null) {
            return request;
        }
        // Categories other than zero and FRAMES are fetched but decoded by nothing here.
        if (type == 0) {
            Model.decode(request.buffer, id);
        } else if (type == DataLoader.FRAMES) {
            BitUtil.loadFrames(request.buffer, id);
        }
        return request;
    }
}
