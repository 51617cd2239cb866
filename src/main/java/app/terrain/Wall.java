package app.terrain;

/**
 * A plane of the scene that hides what lies behind it: upright across x
 * (type 1) or across z (type 2), or level (type 4). Each frame the scene
 * works out on which side of it the camera is (testMode 1-5) and the slopes
 * of the view's rays past its edges.
 */
final class Wall {
    int tileMinA;
    int tileMaxA;
    int tileMinB;
    int tileMaxB;
    int wallType;
    int coordStartA;
    int coordEndA;
    int coordStartB;
    int coordEndB;
    int heightLow;
    int heightHigh;
    /**
     * Set each frame together with the slopes below; both hold for that frame only.
     */
    int testMode;
    int xMinSlope;
    int xMaxSlope;
    int yMinSlope;
    int yMaxSlope;
    int zMinSlope;
    int zMaxSlope;
}
