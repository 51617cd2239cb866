/*
 * Drives Slider through Game's mouse handlers. Each step feeds a press, drag or release, calls
 * takeClick, and then calls drag, which reads the mouse, moves the knob, draws the slider and
 * passes positions to its Switchable listener. The screen's windowId keeps sliders on different
 * screens apart, so a drag started on one screen is not taken by another until it is released. A
 * listener that is on hears each position during a drag, while one that is off hears only the
 * positions handed on at a release.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.core.Game;
import app.graphics.Mode;
import app.graphics.Orientation;
import app.graphics.Rasterizer2;
import app.graphics.Screen;

class SliderTest {
    /**
     * The slider is drawn at (X,Y), and events are made at height Y+5, inside its 10-pixel height.
     */
    private static final int X = 100;
    private static final int Y = 50;

    /** Records the positions the slider hands on. */
    private static final class Listener implements Switchable {
        final List<Integer> positions = new ArrayList<>();
        /**
         * The value isOn returns; only a listener that returns true is handed positions during a
         * drag.
         */
        final boolean live;

        Listener(final boolean live) {
            this.live = live;
        }

        @Override
        public void onChange(final Slider slider) {
            positions.add(slider.getPosition());
        }

        @Override
        public boolean isOn() {
            return live;
        }
    }

    private static Screen screen(final int windowId) {
        final Screen screen = new Screen();
        screen.windowId = windowId;
        // hoverButton takes this cursor while the mouse is over the slider, as the first test
        // checks with 5.
        screen.hoverCursor = 5;
        // Track, border and knob each get a distinct colour so the test can tell their pixels
        // apart.
        screen.trackColor = 0x00ff00;
        screen.borderColor = 0xff0000;
        screen.cornerRadius = 2;
        screen.knobColor = 0x0000ff;
        return screen;
    }

    private static MouseEvent event(final Game game, final int id, final int x) {
        // A button-1 event with a click count of 1, at the given x and always at height Y+5.
        return new MouseEvent(game, id, 0, 0, x, Y + 5, 1, false, MouseEvent.BUTTON1);
    }

    @Test
    void aDragMovesTheKnobWithinItsRangeAndTheReleaseHandsOnTheLastPosition() {
        final Game game = new Game();
        final Listener listener = new Listener(true);
        // A press at X+30 gives position 30, so x offsets map one to one onto positions, while X+4
        // is held at 10, the low end of this slider's range.
        final Slider slider = new Slider(10, 100, 100, 10, Orientation.HORIZONTAL, Mode.BASIC, listener);
        final Screen screen = screen(1);

        game.mousePressed(event(game, MouseEvent.MOUSE_PRESSED, X + 30));
        // takeClick comes after each event and before drag, so drag works on the latest mouse
        // state.
        game.takeClick();
        // The raster is cleared so the only non-zero pixels are the ones the slider draws.
        Rasterizer2.clear(0);
        slider.drag(screen, X, Y);
        assertEquals(30, slider.getPosition());
        assertEquals(5, game.hoverButton);
        // the track, its border and the knob at the position, opaque (alpha 255 of 256)
        assertEquals(0x00fe00, Rasterizer2.pixels[(Y + 5) * game.width + X + 80]);
        assertEquals(0xfe0000, Rasterizer2.pixels[Y * game.width + X + 50]);
        assertEquals(0x0000fe, Rasterizer2.pixels[(Y + 5) * game.width + X + 30]);

        game.mouseDragged(event(game, MouseEvent.MOUSE_DRAGGED, X + 4));
        game.takeClick();
        slider.drag(screen, X, Y);
        assertEquals(10, slider.getPosition());

        game.mouseDragged(event(game, MouseEvent.MOUSE_DRAGGED, X + 60));
        game.mouseReleased(event(game, MouseEvent.MOUSE_RELEASED, X + 60));
        game.takeClick();
        slider.drag(screen, X, Y);
        assertEquals(60, slider.getPosition());
        // The listener is on, so it heard each position during the drag as well as the release at
        // 60.
        assertEquals(List.of(30, 10, 60), listener.positions);
    }

    @Test
    void anotherScreenTakesADragOnlyOnceItIsReleasedInsideOrOutsideAndAQuietListenerHearsOnlyTheRelease() {
        final Game game = new Game();
        final Listener quiet = new Listener(false);
        final Slider first = new Slider(0, 100, 100, 10, Orientation.HORIZONTAL, Mode.BASIC, quiet);
        final Slider second = new Slider(0, 100, 100, 10, Orientation.HORIZONTAL, Mode.BASIC, new Listener(true));

        game.mousePressed(event(game, MouseEvent.MOUSE_PRESSED, X + 40));
        game.takeClick();
        first.drag(screen(1), X, Y);
        // The second slider, on screen 2, ignores the press that screen 1 holds and keeps its
        // starting position 5.
        second.drag(screen(2), X, Y);
        assertEquals(40, first.getPosition());
        assertEquals(5, second.getPosition());
        // The quiet listener heard nothing during the drag.
        assertEquals(List.of(), quiet.positions);

        game.mouseReleased(event(game, MouseEvent.MOUSE_RELEASED, X + 40));
        game.takeClick();
        first.drag(screen(1), X, Y);
        assertEquals(List.of(40), quiet.positions);

        // a release outside the slider ends the drag too
        game.mousePressed(event(game, MouseEvent.MOUSE_PRESSED, X + 40));
        game.takeClick();
        first.drag(screen(1), X, Y);
        // Y+100 lies well below the slider's 10-pixel height.
        final MouseEvent below = new MouseEvent(game, MouseEvent.MOUSE_DRAGGED, 0, 0, X + 40, Y + 100, 1, false,
                MouseEvent.BUTTON1);
        game.mouseDragged(below);
        game.mouseReleased(below);
        game.takeClick();
        first.drag(screen(1), X, Y);
        // The release outside still hands the last position, 40, to the quiet listener.
        assertEquals(List.of(40, 40), quiet.positions);

        game.mousePressed(event(game, MouseEvent.MOUSE_PRESSED, X + 70));
        game.takeClick();
        second.drag(screen(2), X, Y);
        // Once the first slider's drag has ended, screen 2 takes the new press.
        assertEquals(70, second.getPosition());
        // lets the drag go, which later tests' sliders take
        game.mouseReleased(event(game, MouseEvent.MOUSE_RELEASED, X + 70));
        game.takeClick();
        second.drag(screen(2), X, Y);
    }
}
