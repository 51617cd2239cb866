/*
 * Drives a game's HUD element manager through placing, drawing, dragging and right-clicking a
 * timer element. It feeds mouse events to the game and runs either its frame or the manager's
 * update, then reads Rasterizer2's pixels and the element's state. Each test gets a new game with
 * a small sprite table and a font of 1 by 2 digit glyphs, so drawn icons and times land on known
 * pixels.
 */
package app.hud.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.core.Game;
import app.core.Placement;
import app.graphics.Assets;
import app.graphics.BitmapFont2;
import app.graphics.Rasterizer2;
import app.graphics.Sprite;
import app.hud.element.draw.Anchor;
import app.hud.element.draw.DraggableRenderer;

class ElementManagerTest {
    private Game game;
    private ElementManager manager;

    /** A sprite table whose ALPHA icon (index 170) is a green 10 by 10 square, and BETA's a 40 by 40 one. */
    @BeforeEach
    void setUp() {
        game = new Game();
        manager = game.hud.overlay.elementManager;
        Assets.sprites = new Sprite[172];
        Assets.sprites[170] = square(10);
        Assets.sprites[171] = square(40);
        final Sprite[] glyphs = new Sprite[256];
        for (char c = '0'; c <= '9'; c++) {
            glyphs[c] = square(1);
            glyphs[c].height = 2;
            glyphs[c].pixels = new int[] { 1, 1 };
        }
        game.font = new BitmapFont2(glyphs);
    }

    private static Sprite square(final int size) {
        final Sprite sprite = new Sprite(size, size);
        Arrays.fill(sprite.pixels, 0x00ff00);
        return sprite;
    }

    private int pixel(final int x, final int y) {
        return Rasterizer2.pixels[x + y * game.width];
    }

    private void mouse(final int id, final int x, final int y, final int button) {
        final MouseEvent event = new MouseEvent(game, id, 0, 0, x, y, 1, false, button);
        // Only presses and drags are told apart; any other id is handed over as a release.
        if (id == MouseEvent.MOUSE_PRESSED) {
            game.mousePressed(event);
        } else if (id == MouseEvent.MOUSE_DRAGGED) {
            game.mouseDragged(event);
        } else {
            game.mouseReleased(event);
        }
        game.takeClick();
    }

    @Test
    void theFrameDrawsATimersBoxIconAndTime() {
        manager.place(Kind.ALPHA, 65, new Placement(100, 100, 0), true);
        game.drawFrame();
        // the box's border in the theme colour, blended over the black frame
        assertEquals(0x634200, pixel(97, 110));
        assertEquals(0, pixel(100, 110));
        // the icon, at the offsets that centre it, drawn at alpha 225
        assertEquals(0x00e000, pixel(106, 105));
        assertEquals(0, pixel(105, 105));
        // the time (1 minute 5 seconds) below the box, away from the top edge
        assertEquals(0xffaa00, pixel(112, 131));
    }

    @Test
    void placingMovesRemovesAndChecksTheIcon() {
        manager.place(Kind.ALPHA, 30);
        final HudElement element = manager.getElements().iterator().next();
        // When placed without a placement, the element gets the default x of 485.
        assertEquals(485, element.getLayout().getX());
        // Placing the same kind again moves the existing element and replaces its time, rather
        // than adding a second element.
        manager.place(Kind.ALPHA, 40, new Placement(7, 8, 0), true);
        assertEquals(1, manager.getElements().size());
        assertEquals(7, element.getLayout().getX());
        assertEquals(8, element.getLayout().getY());
        assertEquals(40, element.getTime());

        // When placed with a null placement and false, the element starts hidden, and its 40 by 40
        // icon is scaled to a width of 25.
        manager.place(Kind.BETA, 5, null, false);
        assertEquals(2, manager.getElements().size());
        final HudElement large = manager.getElements().stream().filter(e -> e.getKind() == Kind.BETA).findFirst().get();
        assertEquals(25, large.getIcon().width);
        assertFalse(large.isVisible());

        // A time of -1 removes the element; GAMMA is refused with an exception.
        manager.place(Kind.ALPHA, -1);
        assertEquals(1, manager.getElements().size());
        assertThrows(IllegalArgumentException.class, () -> manager.place(Kind.GAMMA, 5));
    }

    @Test
    void aHeldPressDragsTheIconToTheEdgeTheMouseIsNear() {
        manager.place(Kind.ALPHA, 65, new Placement(100, 100, 0), true);
        final HudElement element = manager.getElements().iterator().next();
        final DraggableRenderer renderer = (DraggableRenderer) element.getRenderer();
        game.drawFrame();

        mouse(MouseEvent.MOUSE_PRESSED, 110, 110, MouseEvent.BUTTON1);
        // The first update after the press does not start editing. Editing starts only on a second
        // update, with the press still held after another takeClick.
        manager.updateAll();
        assertFalse(element.isEditing());
        game.takeClick();
        manager.updateAll();
        assertTrue(element.isEditing());
        assertSame(element, manager.getSelected());
        assertEquals("Edit Position", game.statusText);
        // Anchored to the left edge, the element moves from (100, 100) to (3, 98).
        assertEquals(Anchor.LEFT, renderer.getAnchor());
        assertEquals(3, element.getLayout().getX());
        assertEquals(98, element.getLayout().getY());
        // drawn opaque while it is edited
        assertEquals(0x00fe00, pixel(10, 104));

        // Dragging to (300, 20), near the top, anchors the element to the top edge at y 0.
        mouse(MouseEvent.MOUSE_DRAGGED, 300, 20, MouseEvent.NOBUTTON);
        manager.updateAll();
        assertEquals(Anchor.TOP, renderer.getAnchor());
        assertEquals(288, element.getLayout().getX());
        assertEquals(0, element.getLayout().getY());

        mouse(MouseEvent.MOUSE_RELEASED, 300, 20, MouseEvent.BUTTON1);
        // After the release, one update ends editing and the next one clears the selection.
        manager.updateAll();
        assertFalse(element.isEditing());
        manager.updateAll();
        assertNull(manager.getSelected());
    }

    @Test
    void aRightClickTogglesTheTimeUnlessAMenuIsOpen() {
        manager.place(Kind.ALPHA, 65, new Placement(100, 100, 0), true);
        final HudElement element = manager.getElements().iterator().next();
        game.menuState = 1;
        // With a menu open (menuState 1), the right click is ignored and the time stays visible.
        mouse(MouseEvent.MOUSE_PRESSED, 110, 110, MouseEvent.BUTTON3);
        game.drawFrame();
        assertTrue(element.isVisible());

        game.menuState = 0;
        mouse(MouseEvent.MOUSE_PRESSED, 110, 110, MouseEvent.BUTTON3);
        game.drawFrame();
        assertFalse(element.isVisible());
        // The click is consumed, leaving clickType 0, and the status line names the action; the
        // next frame no longer draws the time pixel.
        assertEquals(0, game.clickType);
        assertEquals("Toggle Time", game.statusText);
        game.drawFrame();
        assertEquals(0, pixel(112, 131));
    }
}
