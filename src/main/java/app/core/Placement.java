package app.core;

import particle.math.Vector3;

/**
 * Where a HUD element stands on the screen: the position of the particles'
 * Vector3, under the name that the HUD's callers use.
 */
public class Placement extends Vector3 {

    public Placement(int x, int y, int z) {
        // Coordinates pass straight to Vector3, with no scaling or offset added.
        super(x, y, z);
    }
}
