/*
 * Integer 3D vector. add changes this vector in place and returns it, while divide, subtract,
 * addScaled and clone return new vectors.
 */
package particle.math;

import app.core.MessageStrings;
import app.twitter.TweetBanner;

public class Vector3 {

    public Vector3 divide(float d) {
        // Each quotient is truncated toward zero; for example, (7, -7, 3) divided by 2 gives (3,
        // -3, 1).
        return new Vector3((int) (x / d), (int) (y / d), (int) (z / d));
    }

    public Vector3 subtract(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    public Vector3 addScaled(Vector3 b, float sx, float sy, float sz) {
        // Each scaled component is truncated before it is added; for example, 0.5 times 3 adds 1.
        return new Vector3(x + (int) (sx * b.x), y + (int) (sy * b.y), z + (int) (sz * b.z));
    }

    public int getX() {
        return x;
    }

    public Vector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return new StringBuilder(MessageStrings.decode(""))
                .append(x).append(TweetBanner.decode("")).append(y).append(MessageStrings.decode(""))
                .append(z).append('}').toString();
    }

    public int getZ() {
        return z;
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    private int x, y, z;

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public static final Vector3 ZERO = new Vector3(0, 0, 0);

    /**
     * Returns this for chaining. Every holder of the same instance sees the change, so a shared
     * vector such as ZERO must not be the target.
     */
    public Vector3 add(Vector3 p) {
        x += p.x;
        y += p.y;
        z += p.z;

        return this;
    }

}
