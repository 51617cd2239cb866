package app;

/**
 * The normal of a model's vertex: the sum of the normals of the faces that
 * meet there, and how many they are.
 */
public final class VertexNormal {
    /**
     * The face normals' components summed, with no division applied here.
     */
    public int x;
    public int y;
    public int z;
    public int magnitude;
}
