package app.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.VertexNormal;
import app.graphics.Rasterizer;
import app.graphics.Rasterizer2;
import app.sprite.BitUtil;
import app.stream.Buffer;

/**
 * A 3D model: vertices (y grows downwards) and triangles of packed colours,
 * recoloured, moved, lit and drawn through the Rasterizer.
 * <p>
 * A model file holds the vertex count and the face count (2 bytes each) and
 * a flags byte (1 face alphas, 2 vertex labels, 4 face labels); then each
 * vertex's x, y and z (signed, 2 bytes each); each face's three vertex
 * indices and packed colour (2 bytes each); then, as the flags say, each
 * face's alpha, each vertex's label and each face's label (a byte each).
 * Frames move the vertices and faces by their labels.
 */
public class Model extends Texture {
    /** The sine and cosine of 2048 steps of a turn, times 65536. */
    public static final int[] sinTable = new int[2048];
    public static final int[] cosTable = new int[2048];
    /** The one model that animated copies are made in, each used before the next. */
    public static final Model shared = new Model();
    /** The decoded model files, by id. */
    private static final Map<Integer, Model> files = new HashMap<Integer, Model>();

    /**
     * Scratch arrays shared by every model's drawing: prepareView only grows them, and each draw
     * overwrites what the last one left.
     */
    private static int[] viewX = new int[0];
    private static int[] viewY = new int[0];
    private static int[] viewZ = new int[0];
    private static int[] screenX = new int[0];
    private static int[] screenY = new int[0];
    private static long[] drawOrder = new long[0];
    /** The point that frames turn and scale about, and a point being turned. */
    private static int originX;
    private static int originY;
    private static int originZ;
    private static final int[] point = new int[3];

    static {
        for (int i = 0; i < 2048; i++) {
            // 2048 steps make a turn, so sinTable[512] is 65536 (a quarter turn) and cosTable[512]
            // is 0.
            sinTable[i] = (int) (65536 * Math.sin(i * Math.PI / 1024));
            cosTable[i] = (int) (65536 * Math.cos(i * Math.PI / 1024));
        }
    }

    public int vertexCount;
    public int[] verticesX;
    public int[] verticesY;
    public int[] verticesZ;
    public int faceCount;
    public int[] faceA;
    public int[] faceB;
    public int[] faceC;
    /** The packed colour of each face. */
    public int[] faceColors;
    /** The translucency of each face (0 opaque), or null when all are opaque. */
    public int[] faceAlphas;
    /** The label of each vertex and of each face, or null. */
    public int[] vertexSkins;
    public int[] faceSkins;
    /** The vertices and the faces of each label, that frames move. */
    public int[][] vertexGroups;
    public int[][] faceGroups;
    /** How each face is drawn once lit: 0 shaded from its corners, 1 flat, -1 not at all. */
    public int[] faceRenderTypes;
    /** The lit colours of the corners of each face. */
    public int[] colorA;
    public int[] colorB;
    public int[] colorC;
    /** The model's own normals while its lighting waits for the scene. */
    public VertexNormal[] altVertexNormals;
    /**
     * The bounds always take in the origin, since computeBounds starts each at 0.
     */
    public int minX;
    public int maxX;
    public int maxY;
    public int minZ;
    public int maxZ;
    /** How high the model reaches above its origin. */
    public int modelHeight;
    public boolean fitsOnSingleTile;
    public boolean ready;

    private Model() {
    }

    /**
     * Decodes the model file {@code id}; {@link #load(int)} hands out copies of it.
     */
    public static void decode(final byte[] data, final int id) {
        // Fields are read in file order; the optional byte arrays follow in the order of their
        // flag bits, 1, 2, then 4.
        final Model model = new Model();
        final Buffer buffer = new Buffer(data);
        model.vertexCount = buffer.readUShort();
        model.faceCount = buffer.readUShort();
        final int flags = buffer.readUByte();
        model.verticesX = new int[model.vertexCount];
        model.verticesY = new int[model.vertexCount];
        model.verticesZ = new int[model.vertexCount];
        for (int v = 0; v < model.vertexCount; v++) {
            model.verticesX[v] = buffer.readShort();
            model.verticesY[v] = buffer.readShort();
            model.verticesZ[v] = buffer.readShort();
        }
        model.faceA = new int[model.faceCount];
        model.faceB = new int[model.faceCount];
        model.faceC = new int[model.faceCount];
        model.faceColors = new int[model.faceCount];
        for (int f = 0; f < model.faceCount; f++) {
            model.faceA[f] = buffer.readUShort();
            model.faceB[f] = buffer.readUShort();
            model.faceC[f] = buffer.readUShort();
            model.faceColors[f] = buffer.readUShort();
        }
        if ((flags & 1) != 0) {
            model.faceAlphas = readBytes(buffer, model.faceCount);
        }
        if ((flags & 2) != 0) {
            model.vertexSkins = readBytes(buffer, model.vertexCount);
        }
        if ((flags & 4) != 0) {
            model.faceSkins = readBytes(buffer, model.faceCount);
        }
        // Bounds are set before the model is put in the map.
        model.computeBounds();
        // Every use of files holds its lock, so decoding and loading may run on different threads.
        // A second decode of an id replaces the first.
        synchronized (files) {
            files.put(id, model);
        }
    }

    private static int[] readBytes(final Buffer buffer, final int count) {
        final int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            // Unsigned, so each value is 0 to 255 and a label read here is never negative.
            values[i] = buffer.readUByte();
        }
        return values;
    }

    /**
     * @return whether the model file is here; when it is not, it is asked for
     */
    public static boolean isLoaded(final int id) {
        return file(id) != null;
    }

    /**
     * @return a copy of the model file of its own, or null while it is not
     *         here and is asked for
     */
    public static Model load(final int id) {
        final Model file = file(id);
        // Joining one part copies every vertex, face and colour array, so changes to the copy
        // never reach the cached file. The copy has no label groups until createBones.
        return file == null ? null : new Model(1, new Model[] { file });
    }

    private static Model file(final int id) {
        synchronized (files) {
            // The request is made again on every call until the file is decoded.
            if (!files.containsKey(id)) {
                Game.getInstance().resourceLoader.request(0, id);
            }
            return files.get(id);
        }
    }

    /**
     * Joins the first {@code count} parts (null ones left out) into one model.
     */
    public Model(final int count, final Model[] parts) {
        // A first pass sums the counts and notes which optional arrays any part has.
        boolean alphas = false;
        boolean skins = false;
        boolean lit = false;
        for (int i = 0; i < count; i++) {
            final Model part = parts[i];
            if (part != null) {
                vertexCount += part.vertexCount;
                faceCount += part.faceCount;
                alphas |= part.faceAlphas != null;
                // Either kind of label in any part makes both label arrays.
                skins |= part.vertexSkins != null || part.faceSkins != null;
                lit |= part.faceRenderTypes != null;
            }
        }
        verticesX = new int[vertexCount];
        verticesY = new int[vertexCount];
        verticesZ = new int[vertexCount];
        faceA = new int[faceCount];
        faceB = new int[faceCount];
        faceC = new int[faceCount];
        faceColors = new int[faceCount];
        // Faces of parts without alphas stay 0, opaque.
        faceAlphas = alphas ? new int[faceCount] : null;
        vertexSkins = skins ? new int[vertexCount] : null;
        faceSkins = skins ? new int[faceCount] : null;
        if (lit) {
            faceRenderTypes = new int[faceCount];
            colorA = new int[faceCount];
            colorB = new int[faceCount];
            colorC = new int[faceCount];
        }
        int vertices = 0;
        int faces = 0;
        for (int i = 0; i < count; i++) {
            final Model part = parts[i];
            if (part == null) {
                continue;
            }
            for (int v = 0; v < part.vertexCount; v++, vertices++) {
                verticesX[vertices] = part.verticesX[v];
                verticesY[vertices] = part.verticesY[v];
                verticesZ[vertices] = part.verticesZ[v];
                if (skins) {
                    // Vertices and faces of parts without labels get -1, which group() leaves out
                    // of every group.
                    vertexSkins[vertices] = part.vertexSkins == null ? -1 : part.vertexSkins[v];
                }
            }
            // The first index of this part's vertices in the joined arrays: after a 10-vertex
            // part, a face's vertex 0 becomes 10.
            final int base = vertices - part.vertexCount;
            for (int f = 0; f < part.faceCount; f++, faces++) {
                faceA[faces] = part.faceA[f] + base;
                faceB[faces] = part.faceB[f] + base;
                faceC[faces] = part.faceC[f] + base;
                faceColors[faces] = part.faceColors[f];
                if (alphas && part.faceAlphas != null) {
                    faceAlphas[faces] = part.faceAlphas[f];
                }
                if (skins) {
                    faceSkins[faces] = part.faceSkins == null ? -1 : part.faceSkins[f];
                }
                if (lit && part.faceRenderTypes != null) {
                    faceRenderTypes[faces] = part.faceRenderTypes[f];
                    colorA[faces] = part.colorA[f];
                    colorB[faces] = part.colorB[f];
                    colorC[faces] = part.colorC[f];
                } else if (lit) {
                    // Faces of unlit parts are drawn flat in their raw colour; only colorA is set
                    // for them.
                    faceRenderTypes[faces] = 1;
                    colorA[faces] = part.faceColors[f];
                }
            }
        }
        computeBounds();
    }

    /**
     * A copy of src to animate or change, sharing with it the colours, the
     * alphas and the vertices as asked and all else.
     */
    public Model(final boolean shareColors, final boolean shareAlpha, final boolean shareVertices, final Model src) {
        copy(src, shareColors, shareAlpha, shareVertices);
    }

    /**
     * A copy of src whose heights the ground can bend, or whose lighting the
     * scene can change, without changing src.
     */
    public Model(final boolean copyHeights, final boolean copyShading, final Model src) {
        copy(src, true, true, true);
        if (copyHeights) {
            // Only the heights are cloned; x and z stay shared with src.
            verticesY = src.verticesY.clone();
        }
        if (copyShading) {
            if (src.faceRenderTypes != null) {
                // The lit colours stay shared; light() puts new arrays in their place rather than
                // writing into them.
                faceRenderTypes = src.faceRenderTypes.clone();
            }
            if (src.vertexNormals != null) {
                // Each normal is copied, not only the array, so sums added to them here leave
                // those of src alone.
                vertexNormals = new VertexNormal[vertexCount];
                for (int v = 0; v < vertexCount; v++) {
                    final VertexNormal normal = vertexNormals[v] = new VertexNormal();
                    normal.x = src.vertexNormals[v].x;
                    normal.y = src.vertexNormals[v].y;
                    normal.z = src.vertexNormals[v].z;
                    normal.magnitude = src.vertexNormals[v].magnitude;
                }
            }
        }
    }

    /**
     * Makes this model a copy of src with vertices of its own, to animate.
     */
    public void merge(final Model src, final boolean shareAlpha) {
        // Colours, and alphas when asked, stay shared with src; only the vertices are its own.
        copy(src, true, shareAlpha, false);
    }

    private void copy(final Model src, final boolean shareColors, final boolean shareAlpha,
            final boolean shareVertices) {
        vertexCount = src.vertexCount;
        verticesX = shareVertices ? src.verticesX : src.verticesX.clone();
        verticesY = shareVertices ? src.verticesY : src.verticesY.clone();
        verticesZ = shareVertices ? src.verticesZ : src.verticesZ.clone();
        faceCount = src.faceCount;
        // Faces, labels, groups, render types, lit colours and normals are always shared: changing
        // them in place changes src too.
        faceA = src.faceA;
        faceB = src.faceB;
        faceC = src.faceC;
        faceColors = shareColors ? src.faceColors : src.faceColors.clone();
        // Null alphas stay null whether shared or not.
        faceAlphas = shareAlpha || src.faceAlphas == null ? src.faceAlphas : src.faceAlphas.clone();
        vertexSkins = src.vertexSkins;
        faceSkins = src.faceSkins;
        vertexGroups = src.vertexGroups;
        faceGroups = src.faceGroups;
        faceRenderTypes = src.faceRenderTypes;
        colorA = src.colorA;
        colorB = src.colorB;
        colorC = src.colorC;
        vertexNormals = src.vertexNormals;
        altVertexNormals = src.altVertexNormals;
        minX = src.minX;
        maxX = src.maxX;
        maxY = src.maxY;
        minZ = src.minZ;
        maxZ = src.maxZ;
        modelHeight = src.modelHeight;
        heightOffset = src.heightOffset;
        fitsOnSingleTile = src.fitsOnSingleTile;
    }

    public void recolor(final int from, final int to) {
        for (int f = 0; f < faceCount; f++) {
            // Changes the array in place, which src also sees when the colours were shared.
            if (faceColors[f] == from) {
                faceColors[f] = to;
            }
        }
    }

    public void translate(final int x, final int y, final int z) {
        // Bounds are not recomputed here; computeBounds does that.
        for (int v = 0; v < vertexCount; v++) {
            verticesX[v] += x;
            verticesY[v] += y;
            verticesZ[v] += z;
        }
    }

    /**
     * Scales each axis by its factor, 128 keeping the size.
     */
    public void scale(final int x, final int y, final int z) {
        for (int v = 0; v < vertexCount; v++) {
            // Integer division truncates toward zero: 3 scaled by 64 gives 1, and 256 doubles.
            verticesX[v] = verticesX[v] * x / 128;
            verticesY[v] = verticesY[v] * y / 128;
            verticesZ[v] = verticesZ[v] * z / 128;
        }
    }

    /**
     * Turns the model a quarter turn back about its upright axis: three turns
     * make the rotation 512 of {@link #render}.
     */
    public void rotate() {
        for (int v = 0; v < vertexCount; v++) {
            final int x = verticesX[v];
            // (x, z) becomes (-z, x): a vertex at x 10, z 0 moves to x 0, z 10.
            verticesX[v] = -verticesZ[v];
            verticesZ[v] = x;
        }
    }

    /**
     * Mirrors the model front to back.
     */
    public void mirror() {
        for (int v = 0; v < vertexCount; v++) {
            verticesZ[v] = -verticesZ[v];
        }
        // mirrored faces turn the other way round
        final int[] b = faceB;
        faceB = faceC;
        faceC = b;
    }

    /**
     * Groups the vertices and the faces by label, for frames to move.
     */
    public void createBones() {
        vertexGroups = group(vertexSkins);
        faceGroups = group(faceSkins);
    }

    private static int[][] group(final int[] labels) {
        if (labels == null) {
            return null;
        }
        // Starting at -1, a model whose labels are all -1 gets no groups at all.
        int top = -1;
        for (int label : labels) {
            top = Math.max(top, label);
        }
        // A counting pass sizes each group, then a second fills it: labels {2, 0, 2} give groups
        // {1}, {} and {0, 2}.
        final int[] counts = new int[top + 1];
        for (int label : labels) {
            if (label >= 0) {
                counts[label]++;
            }
        }
        final int[][] groups = new int[top + 1][];
        for (int label = 0; label <= top; label++) {
            groups[label] = new int[counts[label]];
            // The counts are reset to serve as each group's fill position.
            counts[label] = 0;
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] >= 0) {
                groups[labels[i]][counts[labels[i]]++] = i;
            }
        }
        return groups;
    }

    /**
     * Moves the labelled vertices and faces by the frame (an id of BitUtil),
     * or not at all while it is not here.
     */
    public void applyTransform(final int frame) {
        // Frames move nothing until createBones has made the groups; a frame not yet here comes
        // back null and apply skips it.
        if (vertexGroups != null && frame != -1) {
            apply(BitUtil.getFrame(frame), null, false);
        }
    }

    /**
     * Applies the frame tweened cycle of length of the way to the next one.
     */
    public void applyAnimation(final int frame, final int next, final int cycle, final int length) {
        final BitUtil from = vertexGroups == null || frame == -1 ? null : BitUtil.getFrame(frame);
        // A length of 0 or less gives no tween, which also keeps tween from dividing by it.
        final BitUtil to = next == -1 || length <= 0 ? null : BitUtil.getFrame(next);
        // Without both frames the first is applied alone.
        if (from == null || to == null) {
            applyTransform(frame);
            return;
        }
        // Each frame starts from origin 0 until its first type 0 transform sets one.
        originX = originY = originZ = 0;
        for (int i = 0; i < from.transformCount; i++) {
            final int index = from.transformIndices[i];
            final int type = from.header.flags[index];
            // the next frame's values of the same transform, or its defaults
            int x = type == 3 ? 128 : 0;
            // Transforms found only in the next frame are ignored; the loop follows the first
            // frame's.
            int y = x;
            int z = x;
            for (int j = 0; j < to.transformCount; j++) {
                if (to.transformIndices[j] == index) {
                    x = to.transformX[j];
                    y = to.transformY[j];
                    z = to.transformZ[j];
                    break;
                }
            }
            transform(type, from.header.labels[index], tween(type, from.transformX[i], x, cycle, length),
                    tween(type, from.transformY[i], y, cycle, length), tween(type, from.transformZ[i], z, cycle, length));
        }
    }

    private static int tween(final int type, final int from, final int to, final int cycle, final int length) {
        int delta = to - from;
        if (type == 2) {
            // turn the short way round
            delta = (delta + 128 & 0xff) - 128;
        }
        // Cycle 0 gives from, and cycle equal to length gives to: 0 to 100 at cycle 1 of 4 gives
        // 25.
        return from + delta * cycle / length;
    }

    /**
     * Interleaves two frames: the second moves the labels of the mask, the
     * first all others; with no mask the second frame alone moves the model.
     * The last two are not used here.
     */
    public void animate(final int[] mask, final int first, final int second, final int unused,
            final int unusedToo) {
        if (mask == null) {
            // With no mask the first frame is not used.
            applyTransform(second);
        } else if (vertexGroups != null) {
            // The first frame moves the labels outside the mask, then the second moves those
            // inside it.
            apply(first == -1 ? null : BitUtil.getFrame(first), mask, false);
            apply(second == -1 ? null : BitUtil.getFrame(second), mask, true);
        }
    }

    /**
     * Applies the frame's transforms, only those of labels in the mask or only
     * those of other labels when a mask is given; origins always count.
     */
    private void apply(final BitUtil frame, final int[] mask, final boolean masked) {
        if (frame == null) {
            return;
        }
        originX = originY = originZ = 0;
        for (int i = 0; i < frame.transformCount; i++) {
            final int index = frame.transformIndices[i];
            final int type = frame.header.flags[index];
            final int[] labels = frame.header.labels[index];
            // Origin transforms run whatever the mask, so later turns and scales in this frame use
            // the origin they set.
            if (mask == null || type == 0 || masks(mask, labels) == masked) {
                transform(type, labels, frame.transformX[i], frame.transformY[i], frame.transformZ[i]);
            }
        }
    }

    private static boolean masks(final int[] mask, final int[] labels) {
        for (int label : labels) {
            // A 9999999 entry ends the mask; entries after it are not read.
            for (int i = 0; i < mask.length && mask[i] != 9999999; i++) {
                if (mask[i] == label) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One transform of a frame on the labelled vertices: 0 sets the origin at
     * their middle moved by (x, y, z), 1 moves them, 2 turns them about the
     * origin (256 a turn: roll z, then pitch x, then yaw y), 3 scales them
     * about it (128 keeping the size); 5 makes the labelled faces more
     * translucent by x times 8.
     */
    private void transform(final int type, final int[] labels, final int x, final int y, final int z) {
        if (type == 5) {
            // Nothing changes when the model has no face groups.
            if (faceGroups == null) {
                return;
            }
            if (faceAlphas == null) {
                // Made on first need, with every face opaque.
                faceAlphas = new int[faceCount];
            }
            for (int label : labels) {
                // Labels beyond the groups are skipped, here and for vertices.
                for (int f : label < faceGroups.length ? faceGroups[label] : new int[0]) {
                    // An x of 4 adds 32 and a negative x lowers it; the sum is kept within 0 to
                    // 255.
                    faceAlphas[f] = Math.max(0, Math.min(255, faceAlphas[f] + x * 8));
                }
            }
            return;
        }
        int count = 0;
        if (type == 0) {
            originX = originY = originZ = 0;
        }
        for (int label : labels) {
            for (int v : label < vertexGroups.length ? vertexGroups[label] : new int[0]) {
                if (type == 0) {
                    originX += verticesX[v];
                    originY += verticesY[v];
                    originZ += verticesZ[v];
                    count++;
                } else if (type == 1) {
                    verticesX[v] += x;
                    verticesY[v] += y;
                    verticesZ[v] += z;
                } else if (type == 2) {
                    point[0] = verticesX[v] - originX;
                    point[1] = verticesY[v] - originY;
                    point[2] = verticesZ[v] - originZ;
                    // Frame angles are 256 a turn; times 8 and masked they index the 2048-step
                    // tables, 64 becoming 512. The point is turned by z, then y, then x.
                    turn(z * 8 & 0x7ff, y * 8 & 0x7ff, x * 8 & 0x7ff);
                    verticesX[v] = point[0] + originX;
                    verticesY[v] = point[1] + originY;
                    verticesZ[v] = point[2] + originZ;
                } else if (type == 3) {
                    // Scaling about the origin: 128 keeps a vertex where it is, 64 halves its
                    // distance from the origin.
                    verticesX[v] = (verticesX[v] - originX) * x / 128 + originX;
                    verticesY[v] = (verticesY[v] - originY) * y / 128 + originY;
                    verticesZ[v] = (verticesZ[v] - originZ) * z / 128 + originZ;
                }
            }
        }
        if (type == 0) {
            // The origin is the mean of the labelled vertices plus the offset: x values 10 and 20
            // with offset 5 give 20. With no vertices it is the offset alone.
            originX = (count == 0 ? 0 : originX / count) + x;
            originY = (count == 0 ? 0 : originY / count) + y;
            originZ = (count == 0 ? 0 : originZ / count) + z;
        }
    }

    /**
     * Turns the point by the roll, then the yaw, then the pitch (2048 a turn).
     */
    private static void turn(final int roll, final int yaw, final int pitch) {
        if (roll != 0) {
            // The tables are 65536 times too large, so each product is shifted back by 16 bits.
            final int turned = point[1] * sinTable[roll] + point[0] * cosTable[roll] >> 16;
            point[1] = point[1] * cosTable[roll] - point[0] * sinTable[roll] >> 16;
            point[0] = turned;
        }
        if (yaw != 0) {
            final int turned = point[2] * sinTable[yaw] + point[0] * cosTable[yaw] >> 16;
            point[2] = point[2] * cosTable[yaw] - point[0] * sinTable[yaw] >> 16;
            point[0] = turned;
        }
        if (pitch != 0) {
            final int turned = point[1] * cosTable[pitch] - point[2] * sinTable[pitch] >> 16;
            point[2] = point[1] * sinTable[pitch] + point[2] * cosTable[pitch] >> 16;
            point[1] = turned;
        }
    }

    public void computeBounds() {
        int minY = 0;
        minX = maxX = maxY = minZ = maxZ = 0;
        for (int v = 0; v < vertexCount; v++) {
            minX = Math.min(minX, verticesX[v]);
            maxX = Math.max(maxX, verticesX[v]);
            minY = Math.min(minY, verticesY[v]);
            maxY = Math.max(maxY, verticesY[v]);
            minZ = Math.min(minZ, verticesZ[v]);
            maxZ = Math.max(maxZ, verticesZ[v]);
        }
        // y grows downwards, so this is the topmost vertex's -y: a top at -300 gives 300. An empty
        // model leaves every bound 0.
        modelHeight = -minY;
    }

    /**
     * Lights the model from the direction (x, y, z) towards the light, at
     * once, or later by the scene, which first adds the normals of the models
     * that touch it. A smooth model is shaded across its faces, else each face
     * is flat. The larger the contrast, the less the direction matters.
     */
    public void light(final int ambient, final int contrast, final int x, final int y, final int z,
            final boolean now, final boolean smooth) {
        computeBounds();
        vertexNormals = new VertexNormal[vertexCount];
        for (int v = 0; v < vertexCount; v++) {
            vertexNormals[v] = new VertexNormal();
        }
        final int[] normal = new int[3];
        for (int f = 0; f < faceCount; f++) {
            faceNormal(f, normal);
            // Each corner adds the face's normal and counts the face, so a vertex's sum grows with
            // the faces that meet at it.
            for (int corner : new int[] { faceA[f], faceB[f], faceC[f] }) {
                final VertexNormal sum = vertexNormals[corner];
                sum.x += normal[0];
                sum.y += normal[1];
                sum.z += normal[2];
                sum.magnitude++;
            }
        }
        faceRenderTypes = new int[faceCount];
        // 0 shades from the corners, 1 draws flat.
        Arrays.fill(faceRenderTypes, smooth ? 0 : 1);
        if (now) {
            light(ambient, contrast, x, y, z);
        } else {
            // With no lit colours, drawFaces uses the raw face colours until the model is lit.
            colorA = colorB = colorC = null;
            // A separate copy of the normals, kept apart from vertexNormals, which the scene adds
            // into.
            altVertexNormals = new VertexNormal[vertexCount];
            for (int v = 0; v < vertexCount; v++) {
                final VertexNormal own = altVertexNormals[v] = new VertexNormal();
                own.x = vertexNormals[v].x;
                own.y = vertexNormals[v].y;
                own.z = vertexNormals[v].z;
                own.magnitude = vertexNormals[v].magnitude;
            }
        }
    }

    /**
     * Lights the model by the normals it keeps, then lets them go.
     */
    public void light(final int ambient, final int contrast, final int x, final int y, final int z) {
        // At least 1, so shade never divides by zero for a zero direction.
        final int length = Math.max(1, (int) Math.sqrt(x * x + y * y + z * z));
        colorA = new int[faceCount];
        colorB = new int[faceCount];
        colorC = new int[faceCount];
        final int[] normal = new int[3];
        for (int f = 0; f < faceCount; f++) {
            final int colour = faceColors[f];
            // Faces of type -1 keep colour 0 and are not drawn.
            if (faceRenderTypes[f] == 1) {
                faceNormal(f, normal);
                colorA[f] = shade(colour, ambient, contrast, normal[0], normal[1], normal[2], x, y, z, length);
            } else if (faceRenderTypes[f] == 0) {
                colorA[f] = shade(colour, ambient, contrast, vertexNormals[faceA[f]], x, y, z, length);
                colorB[f] = shade(colour, ambient, contrast, vertexNormals[faceB[f]], x, y, z, length);
                colorC[f] = shade(colour, ambient, contrast, vertexNormals[faceC[f]], x, y, z, length);
            }
        }
        // The normals go, so with any smooth face a second call first needs fresh ones from the
        // seven-argument light.
        vertexNormals = null;
        altVertexNormals = null;
    }

    /**
     * Puts the normal of the face, 256 long, into the array.
     */
    private void faceNormal(final int f, final int[] normal) {
        final int a = faceA[f];
        final int b = faceB[f];
        final int c = faceC[f];
        final int abX = verticesX[b] - verticesX[a];
        final int abY = verticesY[b] - verticesY[a];
        final int abZ = verticesZ[b] - verticesZ[a];
        final int acX = verticesX[c] - verticesX[a];
        final int acY = verticesY[c] - verticesY[a];
        final int acZ = verticesZ[c] - verticesZ[a];
        // Longs, since coordinates read as signed shorts differ by up to 65535, and the product of
        // two such differences overflows an int.
        final long nX = (long) abY * acZ - (long) abZ * acY;
        final long nY = (long) abZ * acX - (long) abX * acZ;
        final long nZ = (long) abX * acY - (long) abY * acX;
        final double length = Math.sqrt((double) nX * nX + (double) nY * nY + (double) nZ * nZ);
        // A face with no area gets a zero normal, which shade lights by ambient alone.
        normal[0] = length == 0 ? 0 : (int) (nX * 256 / length);
        normal[1] = length == 0 ? 0 : (int) (nY * 256 / length);
        normal[2] = length == 0 ? 0 : (int) (nZ * 256 / length);
    }

    private static int shade(final int colour, final int ambient, final int contrast, final VertexNormal normal,
            final int x, final int y, final int z, final int length) {
        return shade(colour, ambient, contrast, normal.x, normal.y, normal.z, x, y, z, length);
    }

    /**
     * @return the colour with its brightness lit through the normal
     */
    private static int shade(final int colour, final int ambient, final int contrast, final int nX, final int nY,
            final int nZ, final int x, final int y, final int z, final int length) {
        final int normalLength = (int) Math.sqrt(nX * nX + nY * nY + nZ * nZ);
        // the cosine of the angle to the light, times 256
        final int cos = normalLength == 0 ? 0 : (nX * x + nY * y + nZ * z) * 256 / (normalLength * length);
        // With ambient 0 and contrast 256, a face turned to the light gets 384 and one edge-on
        // gets 128: brightness 100 becomes 127 (clamped) or 50.
        final int intensity = 128 + ambient + (cos << 8) / Math.max(1, contrast);
        final int brightness = Math.max(0, Math.min(127, (colour & 0x7f) * intensity >> 8));
        // Only the low 7 bits, the brightness, change; the other bits pass through.
        return colour & ~0x7f | brightness;
    }

    /**
     * Draws the model at (x, y, z) from the camera, turned by rotation (2048
     * a turn) about its upright axis, through the camera's pitch and yaw. The
     * uid and tag that name it in the scene are not used here.
     */
    @Override
    public void render(final int rotation, final int pitchSin, final int pitchCos, final int yawSin,
            final int yawCos, final int x, final int y, final int z, final int uid, final int tag) {
        prepareView();
        // Masked to 0..2047 so any rotation indexes the tables.
        final int sin = sinTable[rotation & 0x7ff];
        final int cos = cosTable[rotation & 0x7ff];
        for (int v = 0; v < vertexCount; v++) {
            int vx = verticesX[v];
            // Height is added before the turn, which leaves y alone; x and z are moved after it.
            int vy = verticesY[v] + y;
            int vz = verticesZ[v];
            // Rotation 0 would leave x and z as they are, so the turn is skipped.
            if (rotation != 0) {
                final int turned = vz * sin + vx * cos >> 16;
                vz = vz * cos - vx * sin >> 16;
                vx = turned;
            }
            vx += x;
            vz += z;
            // Then the camera's yaw and pitch; depth is the distance ahead before pitching.
            final int depth = vz * yawCos - vx * yawSin >> 16;
            viewX[v] = vz * yawSin + vx * yawCos >> 16;
            viewY[v] = vy * pitchCos - depth * pitchSin >> 16;
            viewZ[v] = vy * pitchSin + depth * pitchCos >> 16;
        }
        drawFaces();
    }

    /**
     * Draws the model turned about its own origin by the yaw, roll and pitch
     * (2048 a turn) and moved by (x, y, z) in front of the view.
     */
    public void draw(final int yaw, final int roll, final int pitch, final int x, final int y, final int z) {
        prepareView();
        for (int v = 0; v < vertexCount; v++) {
            point[0] = verticesX[v];
            point[1] = verticesY[v];
            point[2] = verticesZ[v];
            // Roll, yaw, then pitch, about the model's own origin; no camera turn follows.
            turn(roll, yaw, pitch);
            viewX[v] = point[0] + x;
            viewY[v] = point[1] + y;
            viewZ[v] = point[2] + z;
        }
        drawFaces();
    }

    private void prepareView() {
        // Grown only; old contents stay and are overwritten for each vertex and face used.
        if (viewX.length < vertexCount) {
            viewX = new int[vertexCount];
            viewY = new int[vertexCount];
            viewZ = new int[vertexCount];
            screenX = new int[vertexCount];
            screenY = new int[vertexCount];
        }
        if (drawOrder.length < faceCount) {
            drawOrder = new long[faceCount];
        }
    }

    /**
     * Draws the faces in front of the camera and turned towards it, the
     * farthest first.
     */
    private void drawFaces() {
        for (int v = 0; v < vertexCount; v++) {
            // Vertices nearer than 50 are not projected; their screen values are stale, but faces
            // using them are skipped below.
            if (viewZ[v] >= 50) {
                // A focal length of 512: a vertex 100 to the right at depth 512 lands 100 pixels
                // right of centre.
                screenX[v] = Rasterizer.centerX + (viewX[v] << 9) / viewZ[v];
                screenY[v] = Rasterizer.centerY + (viewY[v] << 9) / viewZ[v];
            }
        }
        int count = 0;
        for (int f = 0; f < faceCount; f++) {
            final int a = faceA[f];
            final int b = faceB[f];
            final int c = faceC[f];
            if (faceRenderTypes != null && faceRenderTypes[f] == -1 || viewZ[a] < 50 || viewZ[b] < 50
                    || viewZ[c] < 50) {
                continue;
            }
            // The sign of the screen-space cross product keeps faces wound towards the camera;
            // edge-on and away-facing ones are dropped.
            if ((screenX[a] - screenX[b]) * (screenY[c] - screenY[b])
                    - (screenY[a] - screenY[b]) * (screenX[c] - screenX[b]) > 0) {
                // The depth sum in the high bits sorts by distance; the face index in the low bits
                // comes back through the int cast.
                drawOrder[count++] = (long) (viewZ[a] + viewZ[b] + viewZ[c]) << 32 | f;
            }
        }
        Arrays.sort(drawOrder, 0, count);
        // Largest depth first, so nearer faces paint over farther ones.
        for (int i = count - 1; i >= 0; i--) {
            final int f = (int) drawOrder[i];
            final int a = faceA[f];
            final int b = faceB[f];
            final int c = faceC[f];
            // Only x is checked against the clip bounds.
            Rasterizer.clipped = outside(screenX[a]) || outside(screenX[b]) || outside(screenX[c]);
            // The face's alpha is passed as the raster mode, 0 when the model has none.
            Rasterizer.rasterMode = faceAlphas == null ? 0 : faceAlphas[f];
            // Unlit models draw each face flat in its raw colour.
            if (faceRenderTypes == null || colorA == null) {
                Rasterizer.drawTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c],
                        faceColors[f], faceColors[f], faceColors[f]);
            } else if (faceRenderTypes[f] == 1) {
                Rasterizer.drawTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c],
                        colorA[f], colorA[f], colorA[f]);
            } else {
                Rasterizer.drawTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c],
                        colorA[f], colorB[f], colorC[f]);
            }
        }
        // Reset so later drawing does not keep this model's last alpha.
        Rasterizer.rasterMode = 0;
    }

    private static boolean outside(final int x) {
        return x < Rasterizer2.clipLeft || x > Rasterizer2.clipRight;
    }
}
