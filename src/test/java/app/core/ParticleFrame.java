package app.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Supplier;

import app.config.DataLoader;
import app.graphics.Rasterizer2;
import app.scene.EmitterPreset;
import app.text.LocDef;
import particle.ParticleSystem;
import particle.math.Vector3;

/**
 * Draws the frames of SceneTest's particle test: run through a class loader
 * that finds the presets' texture under the hidden name, it hands back the
 * number of presets, and the frame's pixel where a particle system is
 * anchored, before and after it is added.
 */
public final class ParticleFrame implements Supplier<int[]> {

    @Override
    public int[] get() {
        try {
            final Game game = new Game();
            final byte[] file = SceneTest.map(new int[0][]);
            // The key packs the region as x << 16 | y, so this file is the one setOffset(1, 1)
            // looks for.
            game.archives[DataLoader.MAPS].load(file.length, file, 1 << 16 | 1);
            game.setOffset(1, 1);
            game.localPlayer = new LocDef();
            game.localPlayer.moveTo(52, 52, true);
            game.gameState = 3;
            game.moveCamera();
            game.drawFrame();
            // The centre of tile (52, 54) in world units is 52 * 128 + 64 = 6720 by 54 * 128 + 64
            // = 6976, the same point the system is anchored at below.
            game.projectToScreen(52 * 128 + 64, 0, 54 * 128 + 64);
            final int at = game.screenY * game.width + game.screenX;
            // Read before the system is added, so it holds the ground alone.
            final int before = Rasterizer2.pixels[at];
            final ParticleSystem system = new ParticleSystem(EmitterPreset.presets[0]);
            system.setAnchor(new Vector3(52 * 128 + 64, 0, 54 * 128 + 64));
            game.particles.add(system);
            game.drawFrame();
            return new int[] { EmitterPreset.presets.length, before, Rasterizer2.pixels[at] };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
