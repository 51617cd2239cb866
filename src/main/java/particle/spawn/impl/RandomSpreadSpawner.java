/*
 * Picks a point uniformly inside a box around base whose half-size on each axis is the matching
 * spread component.
 */
package particle.spawn.impl;

import particle.math.Vector3;
import particle.spawn.Spawner;

import java.util.Random;

public class RandomSpreadSpawner implements Spawner {

    private Vector3 base;

    private Vector3 spread;

    @Override
    public Vector3 spawn(Random r) {
        // nextFloat lies in [0, 1), so each factor lies in [-1, 1); for example, 0.75 gives 0.5.
        float x = (r.nextFloat() - 0.5F) * 2F;
        float y = (r.nextFloat() - 0.5F) * 2F;
        float z = (r.nextFloat() - 0.5F) * 2F;
        return base.addScaled(spread, x, y, z);
    }

    public RandomSpreadSpawner(Vector3 base, Vector3 spread) {
        this.base = base;
        this.spread = spread;
    }

}
