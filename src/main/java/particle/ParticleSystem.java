/*
 * Runs a pool of preset-less particles for one emitter preset. The constructor turns the preset's
 * start and end values into per-tick steps. Each render call steps every particle, drops those at
 * the duration, tops the pool up, then projects each particle through the game and draws it faded
 * by age. setAnchor must be called before the first spawn, because spawned positions are offset by
 * the anchor.
 */
package particle;

import app.core.Game;
import app.graphics.Rasterizer2;
import app.scene.EmitterPreset;
import particle.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private List<Particle> particles;

    private Random random;

    private EmitterPreset config;

    private Vector3 drift;

    private float scaleStep;

    private int colorStep;

    private Vector3 anchor;

    public void stepParticles() {
        List<Particle> dead = new ArrayList<Particle>();

        for (Particle p : particles) {
            if (p == null)
                continue;

            // Checked before incrementing, so a particle is removed on the step after its age
            // reaches the duration. Removal is collected and done after the loop so the list is
            // not changed while it is iterated.
            if (p.getAge() == config.getDuration()) {
                dead.add(p);
                continue;
            }

            p.setAge(p.getAge() + 1);
            p.setColor(p.getColor() + colorStep);
            p.setScale(p.getScale() + scaleStep);
            p.getPosition().add(p.getVelocity());
            p.getVelocity().add(drift);

            if (config.getOffset() != null)
                p.getPosition().add(config.getOffset());
        }

        particles.removeAll(dead);

        // A full batch of spawnRate is added whenever the pool is below the cap, so the pool can
        // exceed particleCount by up to spawnRate - 1; for example, cap 10, rate 4 and size 9
        // gives 13.
        if (particles.size() < config.getParticleCount()) {
            for (int i = 0; i < config.getSpawnRate(); i++) {
                // The start position is cloned for the velocity so particles do not share one
                // vector that each step would mutate.
                Particle p = new Particle(config.getStartColor(), config.getStartScale(),
                        config.getStartPosition().clone(), config.getSpawner().spawn(random).add(anchor),
                        config.getStartWidth());
                particles.add(p);
            }
        }
    }

    public Vector3 getAnchor() {
        return anchor;
    }

    public static String decryptString(String encoded) {
        char[] cs = new char[encoded.length()];
        for (int i = cs.length - 1, secondaryKey = 3,
                 primaryKey = 4 << 4 ^ 5;
             i >= 0; i--) {
            cs[i] = (char) (encoded.charAt(i) ^ primaryKey);
            if (--i < 0)
                break;
            cs[i] = (char) (encoded.charAt(i) ^ secondaryKey);
        }
        return new String(cs);
    }

    public ParticleSystem(EmitterPreset config) {
        this.config = config;
        particles = new ArrayList<Particle>(config.getParticleCount());
        random = new Random(System.currentTimeMillis());
        // Per-tick steps. colorStep uses integer division, so colors from 0 to 255 over 100 ticks
        // give 2 per tick.
        scaleStep = (config.getEndScale() - config.getStartScale()) / config.getDuration();
        colorStep = (config.getEndColor() - config.getStartColor()) / config.getDuration();
        // Drift is the change in velocity per tick, truncated per component; for example, a change
        // of 250 over 100 ticks gives 2.
        drift = config.getEndPosition().subtract(config.getStartPosition()).divide(config.getDuration());
    }

    public void render() {
        // Because stepping happens here, each draw also advances the simulation by one tick.
        stepParticles();

        Game game = Game.getInstance();
        boolean hasTexture = config.getTexture() != null;

        for (Particle p : getParticles()) {
            game.projectToScreen(p.getPosition().getX(), p.getPosition().getY(), p.getPosition().getZ());
            // Alpha falls linearly with age: 255 at age 0 and 127 at half the duration.
            int alpha = (int) ((1F - (p.getAge() / ((float) config.getDuration()))) * 255);

            // Without a texture, a blended circle sized scale times four is filled in the
            // particle's color.
            if (!hasTexture)
                Rasterizer2.fillBlendedCircle(game.screenX, game.screenY, (int) (p.getScale() * 4), p.getColor(), alpha);
            else
                config.getTexture().draw(game.screenX, game.screenY, alpha);
        }
    }

    public List<Particle> getParticles() {
        return particles;
    }

    public EmitterPreset getConfig() {
        return config;
    }

    public void setAnchor(Vector3 v) {
        anchor = v;
    }

}
