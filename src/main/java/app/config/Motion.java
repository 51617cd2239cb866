/*
 * Plays back a path of keyframes onto the owning game. Each keyframe is six ints: x, y, z, angle
 * X, angle Y and a step count. Each advance call moves the position and angles one fixed step
 * toward the next frame and copies the result to the owner through applyState. Angles live on a
 * 2048-unit circle and turn the shorter way. A frame whose sixth value is Integer.MIN_VALUE
 * instead sets the owner's plane and offset between beginFrame and endFrame. The constructor
 * installs an eight-frame looping path and calls loadStart, so advance can run at once.
 */
package app.config;

import app.core.Game;

/**
 * Interpolated keyframe motion applied to the owning game's position and angle state.
 */
public class Motion {

    private double angleX;

    private double angleY;

    private double posX;

    private double posY;

    private double posZ;

    /**
     * Per-call increments, set when a segment starts: the segment's distance divided by its step
     * count.
     */
    private double stepX;

    private double stepY;

    private double stepZ;

    private double angleStepX;

    private double angleStepY;

    /**
     * Index of the next keyframe to read, counted in frames, not ints. loadStart sets it to 1
     * because frame 0 is the start position.
     */
    private int index;

    /**
     * Calls left in the current segment; advance reads a new frame only when this falls below 1.
     */
    private int remaining;

    private boolean looping;

    private int[] keyframes;

    private Game owner;

    /**
     * Offset that, together with mode, is applied to the owner each time a looping path wraps
     * around.
     */
    public int offsetX;

    public int offsetY;

    public int mode;

    public final int initialIndex;

    private static double wrap(double value, double range) {
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted up; for
        // example, -10 on a 2048 circle gives 2038.
        value %= range;
        return value < 0 ? value + range : value;
    }

    private static int toInt(double value) {
        return (int) value;
    }

    /** Returns 1 - x. */
    private static final int oneMinus(int x) {
        // ~x equals -x - 1 in two's complement, so ~x + 2 is 1 - x; for example, 0 gives 1 and -2
        // gives 3.
        return ~x + 2;
    }

    public static String decryptString(String encoded) {
        char[] cs = new char[encoded.length()];
        for (int i = cs.length - 1,
                 secondaryKey = 4 << 3 ^ 3,
                 primaryKey = 4 << 3 ^ (3 ^ 5);
             i >= 0; i--) {
            cs[i] = (char) (encoded.charAt(i) ^ primaryKey);
            if (--i < 0)
                break;
            cs[i] = (char) (encoded.charAt(i) ^ secondaryKey);
        }
        return new String(cs);
    }

    public void onEnd() {
    }

    /**
     * Loads state from the configured keyframe buffer.
     */
    public void loadStart() {
        index = 1;
        remaining = 0;
        // Too short to hold one six-int frame, so position and angles are left unchanged and
        // nothing is applied.
        if (keyframes.length < 6)
            return;
        posX = keyframes[0];
        posY = keyframes[1];
        posZ = keyframes[2];
        // Masking with 0x7ff keeps the angle within 0 to 2047.
        angleX = keyframes[3] & 0x7ff;
        angleY = keyframes[4] & 0x7ff;
        applyState();
    }

    /**
     * Advances interpolation by one step; after the last keyframe it restarts when looping.
     */
    public void advance() {
        // Reads frames until a segment with steps is ready. A control frame breaks out with
        // remaining still below 1, so that call makes no movement.
        while (remaining < 1) {
            int frameCount = keyframes.length / 6;
            // Past the last frame: when looping, rewind to frame 0 and reapply the path's own
            // plane and offset. Looping or not, this call moves nothing.
            if (index < 0 || index >= frameCount) {
                if (looping) {
                    index = 0;
                    remaining = 0;

                    owner.beginFrame();

                    if (owner.plane != mode)
                        owner.plane = mode;

                    if (Game.getInstance().offsetX != offsetX || Game.getInstance().offsetY != offsetY)
                        owner.setOffset(offsetX, offsetY);

                    owner.endFrame();
                }
                return;
            }
            // Computes index * 6 as 4 * index + 2 * index; for example, frame 3 starts at int 18.
            int base = (index << 2) + (index << 1);
            index++;
            // A control frame's first three ints are offset x, offset y and plane, not a position.
            if (keyframes[base + 5] == Integer.MIN_VALUE) {
                owner.beginFrame();
                if (owner.plane != keyframes[base + 2])
                    owner.plane = keyframes[base + 2];

                if (Game.getInstance().offsetX != keyframes[base] || Game.getInstance().offsetY != keyframes[base + 1])
                    owner.setOffset(keyframes[base], keyframes[base + 1]);

                owner.endFrame();
                break;
            }
            double dx = keyframes[base] - posX;
            double dy = keyframes[base + 1] - posY;
            double dz = keyframes[base + 2] - posZ;
            double dAngleX = angleDelta(keyframes[base + 3] & 0x7ff, angleX);
            double dAngleY = angleDelta(keyframes[base + 4] & 0x7ff, angleY);
            // A sixth value above zero is an explicit step count; zero or below means the count is
            // derived from the distance.
            remaining = keyframes[base + 5];
            if (remaining < 1) {
                // Derived count: the fifth root of the summed fifth powers of the five deltas,
                // divided by 7.5 and raised to at least 1, then multiplied by 1 - value. For
                // example, with only dx = 750 that gives 100 steps, and a stored value of -1
                // doubles it to 200.
                int multiplier = oneMinus(remaining);
                double powX = absPow5(dx);
                double powY = absPow5(dy);
                double powZ = absPow5(dz);
                double powAngleX = absPow5(dAngleX);
                double powAngleY = absPow5(dAngleY);
                remaining = toInt(Math.pow(powX + powY + powZ + powAngleX + powAngleY, 0.20000000000000001D) / 7.5D);
                if (remaining < 1)
                    remaining = 1;
                remaining *= multiplier;
            }

            stepX = dx / remaining;
            stepY = dy / remaining;
            stepZ = dz / remaining;
            angleStepX = dAngleX / remaining;
            angleStepY = dAngleY / remaining;
        }

        // Angles are wrapped into 0 to 2048 after each step, because the shorter-way delta can
        // carry them past either end.
        if (remaining > 0) {
            posX += stepX;
            posY += stepY;
            posZ += stepZ;
            angleX = wrap(angleX + angleStepX, 2048D);
            angleY = wrap(angleY + angleStepY, 2048D);
            applyState();
            remaining--;
        }
    }

    /** Returns |value| to the fifth power. */
    private static double absPow5(double value) {
        double abs = Math.abs(value);
        return abs * abs * abs * abs * abs;
    }

    /**
     * Copies the current motion state onto the owning game.
     */
    public void applyState() {
        // The casts truncate, so fractional progress stays in the double fields and the owner sees
        // only whole units.
        owner.motionX = (int) posX;
        owner.motionY = (int) posY;
        owner.motionZ = (int) posZ;
        owner.motionAngleX = (int) angleX & 0x7ff;
        owner.motionAngleY = (int) angleY & 0x7ff;
    }

    private static int angleDelta(int target, int current) {
        // Three candidate turns: direct, or across the 0/2048 seam going up or down. The smallest
        // magnitude wins, and ties fall back to direct. For example, target 10 from 2040 gives
        // direct -2030, up 18, down -4078, so the result is 18.
        int direct = target - current;
        int wrappedUp = 2048 - current + target;
        int wrappedDown = target - current - 2048;
        int absDirect = Math.abs(direct);
        int absUp = Math.abs(wrappedUp);
        int absDown = Math.abs(wrappedDown);
        if (absDirect < absUp && absDirect < absDown)
            return direct;
        if (absUp < absDirect && absUp < absDown)
            return wrappedUp;
        if (absDown < absDirect && absDown < absUp)
            return wrappedDown;
        return direct;
    }

    /**
     * Same choice computed with doubles; advance resolves to this form because its current angle
     * is a double.
     */
    private static double angleDelta(double target, double current) {
        double direct = target - current;
        double wrappedUp = 2048D - current + target;
        double wrappedDown = target - current - 2048D;
        double absDirect = Math.abs(direct);
        double absUp = Math.abs(wrappedUp);
        double absDown = Math.abs(wrappedDown);
        if (absDirect < absUp && absDirect < absDown)
            return direct;
        if (absUp < absDirect && absUp < absDown)
            return wrappedUp;
        if (absDown < absDirect && absDown < absUp)
            return wrappedDown;
        return direct;
    }

    public Motion(Game owner) {
        initialIndex = 0;

        this.owner = owner;
        offsetX = 401;
        offsetY = 424;
        mode = 0;
        looping = true;
        // Eight frames of six ints, each with step value 0, so every segment's length comes from
        // its distance; none is a control frame.
        keyframes = new int[] {6711, 5920, -1901, 2032, 383, 0, 6597, 7213, -665, 2034, 128, 0, 6454, 8791, -715,
                1983, 133, 0, 6452, 9108, -1017, 1951, 208, 0, 6131, 10220, -1420, 1794, 288, 0, 6135, 11541, -1420,
                1277, 288, 0, 7432, 11543, -1420, 772, 288, 0,
                7440, 10224, -1420, 256, 288, 0};
        // Seeds position and angles from frame 0 so that the first advance moves toward frame 1.
        loadStart();
    }
}
