package particle.spawn;

import particle.math.Vector3;

import java.util.Random;

/**
 * Supplies a spawn point for each new particle, using the given random source.
 */
public interface Spawner {

    public Vector3 spawn(Random rand);

}
