package app.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.core.Game;

class MotionTest {

    @Test
    void theLoopBackTurnsTheShortWayOverTheWrapToTheFirstFramesAngle() {
        final Game game = new Game();
        int ticks = 0;
        // past the first frames, up to the return to the first frame's place
        while (ticks < 200 || Math.abs(game.motionX - 6711) > 1 || Math.abs(game.motionY - 5920) > 1) {
            game.motion.advance();
            ticks++;
            assertTrue(ticks < 20000);
        }
        assertTrue(Math.abs(game.motionAngleX - 2032) <= 1, "angle " + game.motionAngleX);
    }
}
