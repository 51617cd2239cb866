/*
 * Checks profiles. Profile.open makes a profile by name, or reuses one of that name, sets it on
 * the game's session, and puts that profile's item list into the HUD overlay as its element
 * manager. A profile's setters push its settings into the game: the skin's theme, varp 340 and the
 * screen width. The first test opens first, places an element, opens second to find an empty
 * manager, and then reopens first to get back the same profile and elements.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.core.Game;
import app.graphics.Assets;
import app.graphics.Sprite;
import app.hud.element.Kind;

class ProfileTest {

    @Test
    void anOpenedProfileKeepsTheTimersTheHudDraws() {
        final Game game = new Game();
        game.session = new Session();
        Assets.sprites = new Sprite[171];
        Assets.sprites[170] = new Sprite(10, 10);

        Profile.open("first");
        final Profile first = game.session.profile;
        assertEquals("first", first.name);
        game.hud.overlay.elementManager.place(Kind.ALPHA, 5);
        assertEquals(1, first.items.getElements().size());

        Profile.open("second");
        assertEquals("second", game.session.profile.name);
        assertTrue(game.hud.overlay.elementManager.getElements().isEmpty());

        Profile.open("first");
        assertSame(first, game.session.profile);
        // The reopened profile's items object itself becomes the manager again, and not a copy of
        // it.
        assertSame(first.items, game.hud.overlay.elementManager);
        assertEquals(Kind.ALPHA, game.hud.overlay.elementManager.getElements().iterator().next().getKind());
    }

    @Test
    void aProfilesSettingsReachTheGame() {
        final Game game = new Game();
        final Profile profile = new Profile("settings");
        assertEquals(0, game.varps[340]);

        profile.setKind(ProfileKind.c);
        assertTrue(Game.skin.isAlternateTheme());
        profile.setKind(ProfileKind.F);
        assertFalse(Game.skin.isAlternateTheme());

        profile.setVibrate(false);
        // Turning vibrate off sets varp 340 to 1, where it was 0 before.
        assertEquals(1, game.varps[340]);

        profile.setQuality(3);
        assertEquals(717, GameConfig.getScreenWidth());
        profile.setQuality(2);
    }
}
