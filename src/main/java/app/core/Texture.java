package app.core;

import app.VertexNormal;

/**
 * A thing of the scene that is drawn as a model: a model itself, or what
 * builds one each frame (an actor, a ground item).
 */
public abstract class Texture {
    /** How high the drawn model reaches, for the scene's occlusion test. */
    public int heightOffset;
    /** The normals of a model whose lighting waits for the scene, else null. */
    public VertexNormal[] vertexNormals;

    /**
     * @return the model to draw now, or null when there is none
     */
    public Model getModel() {
        // With no model, render draws nothing and leaves heightOffset as it was.
        return null;
    }

    /**
     * Draws the model at (x, y, z) from the camera, turned by rotation
     * (2048 a turn), through the camera's pitch and yaw.
     */
    public void render(int rotation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z,
            int uid, int tag) {
        final Model model = getModel();
        if (model != null) {
            // Taken from each model drawn, so it follows a model that changes between frames.
            heightOffset = model.modelHeight;
            model.render(rotation, pitchSin, pitchCos, yawSin, yawCos, x, y, z, uid, tag);
        }
    }
}
