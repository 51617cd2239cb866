/*
 * Holds one item's display state and derives currentMode from its type, its id and the game's
 * mode.
 */
package app.display;

import app.core.Game;
import app.util.BaseState;

public final class DisplayState extends BaseState {
    public final int modeZero = 0;
    public final int modeOne = 1;
    public final int modeTwo = 2;
    public final int modeThree = 3;
    public final int modeFour = 4;
    public boolean active = true;
    public byte[] buffer;
    public int counter;
    public int currentMode = Game.MODE_OFF.ordinal();
    public int id;
    public int type;

    /**
     * Types other than 0 and 1 leave currentMode unchanged. An id that LevelRanges flags, or one
     * above the type's limit (29000 for type 0, 1845 for type 1), gets MODE_OFF; otherwise the
     * game's mode is copied. For example, type 1 with id 1845 follows the game, while id 1846 is
     * off.
     */
    public void updateMode() {
        if (this.type == 0 || this.type == 1) {
            if (this.type == 0 && LevelRanges.isPrimaryModel(this.id)) {
                this.currentMode = Game.MODE_OFF.ordinal();
            } else if (this.type == 1 && LevelRanges.isPrimaryFrameGroup(this.id)) {
                this.currentMode = Game.MODE_OFF.ordinal();
            } else {
                switch (this.type) {
                    case 0: {
                        this.currentMode = this.id > 29000 ? Game.MODE_OFF.ordinal() : Game.getInstance().getMode().ordinal();
                        return;
                    }
                    case 1: {
                        this.currentMode = this.id > 1845 ? Game.MODE_OFF.ordinal() : Game.getInstance().getMode().ordinal();
                        return;
                    }
                }
            }
        }
    }
}
