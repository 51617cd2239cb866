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
    public int level;
    public int state;

    public void updateMode() {
        if (this.state == 0 || this.state == 1) {
            if (this.state == 0 && LevelRanges.inRangeZero(this.level)) {
                this.currentMode = Game.MODE_OFF.ordinal();
            } else if (this.state == 1 && LevelRanges.inRangeOne(this.level)) {
                this.currentMode = Game.MODE_OFF.ordinal();
            } else {
                switch (this.state) {
                    case 0: {
                        this.currentMode = this.level > 29000 ? Game.MODE_OFF.ordinal() : Game.getInstance().getMode().ordinal();
                        return;
                    }
                    case 1: {
                        this.currentMode = this.level > 1845 ? Game.MODE_OFF.ordinal() : Game.getInstance().getMode().ordinal();
                        return;
                    }
                }
            }
        }
    }
}
