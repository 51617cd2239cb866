/*
 * Spawns every particle at one fixed point, returning a copy each time so callers can move it
 * without changing the stored offset.
 */
package particle.spawn.impl;

import particle.math.Vector3;
import particle.spawn.Spawner;

import java.util.Random;

public class FixedSpawner implements Spawner {

    private Vector3 offset;

    @Override
    public Vector3 spawn(Random rand) {
        return offset.clone();
    }

    public FixedSpawner(Vector3 offset) {
        this.offset = offset;
    }

}
