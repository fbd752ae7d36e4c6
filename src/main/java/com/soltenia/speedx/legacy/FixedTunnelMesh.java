package com.soltenia.speedx.legacy;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;
import com.soltenia.speedx.CameraSpline;
import com.soltenia.speedx.Dimensions;
import com.soltenia.speedx.Quaternion;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The FixedTunnelMesh draws itself with OpenGL ES 1.0 fixed point arrays and
 * supports morphing between tube shapes.
 */
public class FixedTunnelMesh extends Dimensions {

    /**
     * Entries 0 to 12 are steps of 30 degrees. Entry 12 repeats entry 0, so each ring carries a
     * duplicate seam vertex.
     */
    private static final float ringOffsets[] = new float[13];
    private static final float sinTable[] = new float[13];
    private static final float cosTable[] = new float[13];

    static {
        // Chord of a unit circle over 30 degrees, about 0.5176. Offsets run from 6 chords (about
        // 3.106) down to -3.106, so a flat ring is as wide as the twelve chords of a round one.
        final float segmentWidth = (float) (Math.sin(Math.PI / 12) * 2);
        for (int i = 0; i <= 12; i++) {
            ringOffsets[i] = (6 - i) * segmentWidth;
            sinTable[i] = (float) Math.sin(Math.PI * 2 * i / 12);
            cosTable[i] = (float) Math.cos(Math.PI * 2 * i / 12);
        }
    }

    private int shape = 0;// for morphings
    private int twist = 0;

    private CameraSpline pathGenerator;
    /**
     * One frame per ring: 31 rings, 0 to 30, each with 13 vertices.
     */
    private GLVector[] positions = new GLVector[31];
    private GLVector[] tangents = new GLVector[31];
    private GLVector[] normals = new GLVector[31];
    private GLVector[] binormals = new GLVector[31];
    /**
     * Only holds references while shiftRings rotates the frame arrays.
     */
    private GLVector[] savedPositions = new GLVector[31];
    private GLVector[] savedTangents = new GLVector[31];
    private GLVector[] savedNormals = new GLVector[31];
    private GLVector[] savedBinormals = new GLVector[31];

    private Quaternion rotator = new Quaternion();
    private GLVector tangentScratch = new GLVector();
    private GLVector crossScratch = new GLVector();
    private GLVector negateScratch = new GLVector();
    private GLVector scratchA = new GLVector();
    private GLVector scratchB = new GLVector();
    private GLVector scratchC = new GLVector();

    private ShortBuffer triangleIndices;// GL_TRIANGLES
    private ShortBuffer capIndices;// first and last column of every segment
    private IntBuffer vertexBuffer;// mesh vertex fixed point data
    private IntBuffer colorBuffer;// mesh vertex color R G B A (byte)
    private IntBuffer texCoordBuffer;// mesh texture coords
    private int[] vertexData;
    private int[] colorData;
    private int[] baseVertexData;// for morphing, this is a circular mesh

    /**
     * Create a FixedTunnelMesh, initializing key data structures. The Random
     * instance is passed to the path generator. Vertex data is kept as 16.16
     * fixed point.
     */
    public FixedTunnelMesh(Random initializationRNG) {
        pathGenerator = new CameraSpline(initializationRNG, (float) (Math.sin(Math.PI / 12) * 2), false);

        // 30 segments of 12 quads at two triangles each give 2160 indices. The highest vertex
        // index, 402, fits a short.
        triangleIndices = BufferUtil.newShortBuffer(6 * 30 * 12);
        capIndices = BufferUtil.newShortBuffer(6 * 60);
        // 403 vertices = 31 rings of 13.
        vertexBuffer = BufferUtil.newIntBuffer(3 * 403);
        // Big endian, so a packed 0xRRGGBBAA int lies in memory as R, G, B, A bytes, matching
        // GL_UNSIGNED_BYTE colors.
        colorBuffer = BufferUtil.newOrderedIntBuffer(403,
                ByteOrder.BIG_ENDIAN);
        texCoordBuffer = BufferUtil.newIntBuffer(2 * 403);

        short[] tmpIndexData = new short[6 * 30 * 12];
        int[] texCoordData = new int[2 * 403];
        vertexData = new int[3 * 403];
        colorData = new int[403];// packed RGBA
        baseVertexData = new int[3 * 403];

        // build out our drawing arrays and construct the path
        int iIdxBase = 0;
        for (int rowIdx = 0; rowIdx < 30; rowIdx++) {
            int rowStart = rowIdx * 13;
            for (int colIdx = 0; colIdx < 12; colIdx++) {
                // Adding 13 steps to the next ring and adding 14 steps to the next ring's next
                // column. For row 0, column 0 the triangles are 14, 1, 0 and 13, 14, 0.
                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx + 12 + 1 + 1);
                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx + 1);
                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx);

                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx + 12 + 1);
                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx + 12
                        + 1 + 1);
                tmpIndexData[iIdxBase++] = (short) (rowStart + colIdx);
            }

            // This loop allocates only frames 0 to 29; frame 30 is allocated below.
            positions[rowIdx] = new GLVector();
            tangents[rowIdx] = new GLVector();
            normals[rowIdx] = new GLVector();
            binormals[rowIdx] = new GLVector();
        }

        triangleIndices.position(0);
        triangleIndices.put(tmpIndexData);// load all triangle indices

        // now generate the indices for the first and last column of every segment
        iIdxBase = 0;
        for (int rowIdx = 0; rowIdx < 30; rowIdx++) {
            int rowStart = rowIdx * 13;

            // Same two triangles for column 0 of each segment, then for column 11: 60 quads, 360
            // indices. tmpIndexData is reused, and only its first 360 entries are copied.
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0 + 12 + 1 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0 + 12 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0
                    + 12 + 1 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 0);
        }
        for (int rowIdx = 0; rowIdx < 30; rowIdx++) {
            int rowStart = rowIdx * 13;

            tmpIndexData[iIdxBase++] = (short) (rowStart + 11
                    + 12 + 1 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 11 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 11);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 11
                    + 12 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 11
                    + 12 + 1 + 1);
            tmpIndexData[iIdxBase++] = (short) (rowStart + 11);
        }
        capIndices.position(0);
        // put advances the position, so it is reset for GL to read from the start.
        capIndices.put(tmpIndexData, 0, 6 * 60);
        capIndices.position(0);

        positions[30] = new GLVector();
        tangents[30] = new GLVector();
        normals[30] = new GLVector();
        binormals[30] = new GLVector();

        int idx = 0;
        for (int row = 0; row <= 30; row++) {
            for (int col = 0; col <= 12; col++) {
                // Coordinates alternate 0 and 1 by row and column, so every quad spans the whole
                // texture and neighbouring quads are mirrored.
                texCoordData[idx++] = BufferUtil.toFixed((float) (row % 2));
                texCoordData[idx++] = BufferUtil.toFixed((float) (col % 2));
            }
        }
        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoordData);
    }

    /**
     * Rebuild the whole tunnel mesh with the given shape and twist. The path
     * generator is reset.
     */
    public final void rebuild(int shape, int twist) {
        this.shape = shape;
        this.twist = twist;
        // Shape 1 gets the smaller maximum angle.
        pathGenerator
                .setMaxAngle((1 == this.shape) ? 0.6981317f
                        : 1.3089969f
                );
        pathGenerator.reset(positions[0], tangents[0]);
        // A new vector replaces the one from the constructor, so the first ring's normal always
        // starts along +Y.
        normals[0] = new GLVector(0, 1.0f, 0);

        for (int i = 0; i <= 30; i++) {
            if (i > 0) {
                pathGenerator.advance(positions[i], tangents[i]);
                crossScratch = GLVector.normalizedCross(tangents[i - 1], tangents[i], crossScratch);
                float cos = GLVector.dot(tangents[i - 1], tangents[i]);
                // Nearly parallel tangents give a degenerate cross product and an angle near zero,
                // so the normal is copied instead of rotated.
                if (cos >= 0.9999999f) {
                    normals[i].x = normals[i - 1].x;
                    normals[i].y = normals[i - 1].y;
                    normals[i].z = normals[i - 1].z;
                } else {
                    // Rotating about the cross product by the angle between consecutive tangents
                    // carries the normal along the path without spinning it around the tangent.
                    rotator.setAxisAngle(crossScratch, (float) Math.acos(cos));
                    rotator.rotate(normals[i - 1], normals[i]);
                }
            }

            // binormal completes the frame of tangent and normal
            GLVector.normalizedCross(tangents[i], normals[i], binormals[i]);

            // The full frame must exist before the ring is built from it.
            buildRing(i, this.shape, this.twist);
        }

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);
    }

    public final int[] getVertexData() {
        return vertexData;
    }

    @Override
    public final int getWidth() {
        return shape;
    }

    @Override
    public final int getHeight() {
        return twist;
    }

    /**
     * The previous twist becomes the shape and newTwist is stored as the
     * twist; the path generator's max angle follows the new shape.
     */
    public final void shiftTwist(int newTwist) {
        shape = this.twist;
        this.twist = newTwist;
        pathGenerator
                .setMaxAngle((1 == shape) ? 0.6981317f
                        : 1.3089969f
                );
    }

    /**
     * capIndices is not rewound here; drawCap rewinds it itself.
     */
    public final void rewindBuffers() {
        triangleIndices.position(0);
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        colorBuffer.position(0);
    }

    /**
     * Draws the tunnel from the fixed point arrays. The color array is only
     * enabled when colored is set.
     */
    public final void draw(GL10 gl, boolean colored) {
        // The client states enabled here are never disabled in this class, so they stay on for
        // later draws.
        if (colored) {
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
        }
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texCoordBuffer);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES,
                6 * 30 * 12,
                GL10.GL_UNSIGNED_SHORT, triangleIndices);
    }

    /** Draw the first and last column of every segment with the current arrays. */
    public final void drawCap(GL10 gl) {
        // Uses whatever vertex and texture pointers the last draw call set.
        capIndices.position(0);
        gl.glDrawElements(GL10.GL_TRIANGLES, 6 * 60,
                GL10.GL_UNSIGNED_SHORT, capIndices);
    }

    /** Fill the tunnel with this color. */
    public final void fillColor(int packedRGBA) {
        // Changes only colorData; uploadColors must run before GL sees the new colors.
        Arrays.fill(colorData, packedRGBA);
    }

    /**
     * Paint column col of the rows from i to j (both inclusive).
     */
    public final void setColumnColor(int i, int j, int col, int RGBA) {
        int[] cdata = colorData;

        // The vertex index is row * 13 + col. Col 12 is the seam duplicate of col 0 and is painted
        // separately.
        for (int row = j; row >= i; row--) {
            cdata[(row * 13) + col] = RGBA;
        }
    }

    /**
     * blendColumnColor() performs a fixed point blend of RGBA into column col
     * of the rows from i to j. blendFactor: 0 = all old color, 1 = no old
     * color. The result is opaque. Factors of at least 0.9999999 just set the
     * color, factors of 0 or less change nothing.
     */
    public final void blendColumnColor(int i, int j, int col, int RGBA,
            float blendFactor) {
        if (blendFactor >= 0.9999999f) {
            setColumnColor(i, j, col, RGBA);
        }
        else if (blendFactor > 0.0f) {
            int[] cdata = colorData;

            // Both weights are truncated and can sum to 255: for 0.3, posW is 76 and negW is 179.
            int posW = (int) (256.0f * blendFactor);
            int negW = (int) (256.0f * (1.0f - blendFactor));
            // The source alpha is ignored; every blended color is written with alpha 0xFF.
            int sourceRed = (RGBA >> 24) & 0xFF;
            int sourceGreen = (RGBA >> 16) & 0xFF;
            int sourceBlue = (RGBA >> 8) & 0xFF;

            for (int row = j; row >= i; row--) {
                int idx = (row * 13) + col;
                int oldColor = cdata[idx];
                int oldRed = (oldColor >> 24) & 0xFF;
                int oldGreen = (oldColor >> 16) & 0xFF;
                int oldBlue = (oldColor >> 8) & 0xFF;

                // The shift divides by 256. Since 255 * 256 >> 8 is 255, each channel stays within
                // a byte.
                int red = ((oldRed * negW) + (sourceRed * posW)) >> 8;
                int green = ((oldGreen * negW) + (sourceGreen * posW)) >> 8;
                int blue = ((oldBlue * negW) + (sourceBlue * posW)) >> 8;
                cdata[idx] = (red << 24) | (green << 16) | (blue << 8) | 0xFF;
            }
        }
    }

    /**
     * fadeRing() performs a fixed point blend of ring i towards black.
     * blendFactor: 0 = no change, 1 = all black, 0.5 = 50% each. The
     * resulting color value will remain opaque.
     */
    public final void fadeRing(int i, float blendFactor) {
        int[] cdata = colorData;

        int posW = (int) (256.0f * blendFactor);
        int negW = (int) (256.0f * (1.0f - blendFactor));

        int idx = 0;
        // Covers all 13 vertices of ring i, the seam duplicate included.
        for (int j = i * 13, row = 0; row <= 12; row++) {
            idx = j + row;
            int oldColor = cdata[idx];
            int oldRed = (oldColor >> 24) & 0xFF;
            int oldGreen = (oldColor >> 16) & 0xFF;
            int oldBlue = (oldColor >> 8) & 0xFF;

            // Addition binds tighter than the shift, so the whole sum is shifted. posW multiplies
            // zero, so only negW counts: red 200 at factor 0.5 gives 200 * 128 >> 8 = 100.
            int red = (oldRed * negW) + (0x00 * posW) >> 8;
            int green = (oldGreen * negW) + (0x00 * posW) >> 8;
            int blue = (oldBlue * negW) + (0x00 * posW) >> 8;

            cdata[idx] = (red << 24) | (green << 16) | (blue << 8) | 0xFF;
        }
    }

    public final void uploadColors() {
        // put leaves the position at the end, so it is rewound before and after, and
        // glColorPointer reads from the start.
        colorBuffer.position(0);
        colorBuffer.put(colorData);
        colorBuffer.position(0);
    }

    /**
     * Morph the tube vertices in native code by mu256 in range [0, 256] and
     * upload the result.
     */
    public final void morph(int mu256) {
        // For shape 1 the mix is inverted and the flag comes from twist; otherwise the flag comes
        // from shape.
        if (1 == shape) {
            morphTubeNative(baseVertexData, vertexData, normals, tangents,
                    256 - mu256, 0 == twist);
        }
        else {
            morphTubeNative(baseVertexData, vertexData, normals, tangents,
                    mu256, 0 == shape);
        }
        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);
    }

    /**
     * Reads the vertex following (row, col) into result and returns it.
     */
    public final GLVector getVertex(int row, int col, GLVector result) {
        // The + 1 reads the vertex after (row, col). Row 2, col 3 reads vertex 30, ints 90 to 92;
        // col 12 reaches the next ring's col 0.
        int idx = ((row * 13) + col) + 1;
        result.x = BufferUtil.fromFixed(vertexData[idx * 3 + 0]);
        result.y = BufferUtil.fromFixed(vertexData[idx * 3 + 1]);
        result.z = BufferUtil.fromFixed(vertexData[idx * 3 + 2]);
        return result;
    }

    /**
     * Fetch the unnormalized edge vector between two vertex indices. For
     * implementing the surface normal math.
     */
    public final GLVector getEdgeVector(int index, int index2, GLVector result) {
        final int[] pointData = vertexData;

        // The 16.16 values are subtracted before conversion.
        result.x = BufferUtil.fromFixed(pointData[index * 3 + 0]
                - pointData[index2 * 3 + 0]);
        result.y = BufferUtil.fromFixed(pointData[index * 3 + 1]
                - pointData[index2 * 3 + 1]);
        result.z = BufferUtil.fromFixed(pointData[index * 3 + 2]
                - pointData[index2 * 3 + 2]);
        return result;
    }

    /**
     * Computes the interpolated surface position (only if intoPos is not
     * null) and the normal on the given ring and column. The normal is
     * blended with the neighbouring column's normal; facetFlat also allows
     * that blend across the first and last column.
     */
    public final void sampleSurface(int ring, float ringMu, int column,
            float columnMu, boolean facetFlat, GLVector intoPos,
            GLVector intoNormal) {
        float carry;
        // Both edges start at vertex edge + 1. One runs to vertex edge (this column) and the other
        // to vertex edge + 14 on the next ring.
        int edge = (ring * 13) + column;
        final int[] vertexData = this.vertexData;

        // get two unnormalized edges on one face.
        GLVector surfNormal0 = getEdgeVector(edge, edge + 1, crossScratch);
        GLVector surfNormal1 = getEdgeVector(edge + 1
                + 13, edge + 1, negateScratch);

        if (null != intoPos) {
            // The base point is vertex edge + 1 (ints 3 * edge + 3 to + 5). So columnMu 0 lies on
            // column + 1, columnMu 1 lies on column, and ringMu moves toward the next ring.
            intoPos.x = BufferUtil.fromFixed(vertexData[3 * edge + 3])
                    + surfNormal0.x * columnMu + surfNormal1.x * ringMu;
            intoPos.y = BufferUtil.fromFixed(vertexData[3 * edge + 4])
                    + surfNormal0.y * columnMu + surfNormal1.y * ringMu;
            intoPos.z = BufferUtil.fromFixed(vertexData[3 * edge + 5])
                    + surfNormal0.z * columnMu + surfNormal1.z * ringMu;
        }

        GLVector.normalizedCross(surfNormal0, surfNormal1, intoNormal);

        // blend with the neighbouring column's normal
        if (columnMu >= 0.5f) {
            // At columnMu 0.5 or more, face column - 1 is blended in, with column 0 wrapping to
            // 11. Below 0.5, face column + 1 is blended in, with 11 wrapping to 0. Crossing that
            // wrap needs facetFlat.
            if ((facetFlat) || (column != 0)) {
                edge = (ring * 13)
                        + ((column + 12 - 1) % 12);

                surfNormal0 = getEdgeVector(edge, edge + 1, crossScratch);
                surfNormal1 = getEdgeVector(edge + 1
                        + 13, edge + 1, negateScratch);
                surfNormal1 = GLVector.normalizedCross(surfNormal0, surfNormal1, crossScratch);

                // carry runs from 0 to 0.5; columnMu 0.75 gives 0.25.
                carry = columnMu - 0.5f;
                GLVector.lerp(intoNormal, surfNormal1, carry, intoNormal);
                GLVector.normalize(intoNormal);
            }
        }
        else {
            if ((facetFlat) || (column != 11)) {
                edge = (ring * 13)
                        + ((column + 1) % 12);

                surfNormal0 = getEdgeVector(edge, edge + 1, crossScratch);
                surfNormal1 = getEdgeVector(edge + 1
                        + 13, edge + 1, negateScratch);
                surfNormal0 = GLVector.normalizedCross(surfNormal0,
                        surfNormal1, crossScratch);

                // carry runs from 0.5 to 1; columnMu 0.2 gives 0.7.
                carry = columnMu + 0.5f;
                GLVector.lerp(surfNormal0, intoNormal, carry, intoNormal);
                GLVector.normalize(intoNormal);
            }
        }
    }

    /**
     * Drops the first shifty rings, moves the remaining rings to the front
     * and generates new rings at the end of the mesh.
     */
    final void shiftRings(int shifty) {
        // Counts the ints kept. With shifty 5, (31 - 5) * 39 = 1014 ints move down from int 195.
        // With shifty 31 or more nothing is kept.
        int end = (30 + 1 - shifty) * 3
                * 13;

        if (end > 0) {
            System.arraycopy(vertexData, shifty * 3 * 13, vertexData, 0, end);
            System.arraycopy(baseVertexData, shifty * 3 * 13, baseVertexData, 0, end);

            // rotate the frame vectors so the dropped ones are reused at the end
            final GLVector[] p = positions, t = tangents, n = normals, b = binormals;
            final GLVector[] sp = savedPositions, st = savedTangents, sn = savedNormals, sb = savedBinormals;

            // The dropped front frames are parked and put back at the end, so every slot keeps its
            // own GLVector. Otherwise two slots would share one, and advance would overwrite a
            // live frame.
            for (int frontLocus = 0; frontLocus < shifty; frontLocus++) {
                sp[frontLocus] = p[frontLocus];
                st[frontLocus] = t[frontLocus];
                sn[frontLocus] = n[frontLocus];
                sb[frontLocus] = b[frontLocus];
            }
            System.arraycopy(p, shifty, p, 0, (30 + 1) - shifty);
            System.arraycopy(t, shifty, t, 0, (30 + 1) - shifty);
            System.arraycopy(n, shifty, n, 0, (30 + 1) - shifty);
            System.arraycopy(b, shifty, b, 0, (30 + 1) - shifty);

            for (int frontLocus = 0; frontLocus < shifty; frontLocus++) {
                int backLocus = 30 + 1 - shifty + frontLocus;

                p[backLocus] = sp[frontLocus];
                t[backLocus] = st[frontLocus];
                n[backLocus] = sn[frontLocus];
                b[backLocus] = sb[frontLocus];
            }
        }

        // Ring 0 is never generated here, since each ring needs the frame of the ring before it.
        int minLoLevel = Math.max(1, (30 + 1) - shifty);
        for (int i = minLoLevel; i <= 30; i++) {
            pathGenerator.advance(positions[i], tangents[i]);

            tangentScratch = GLVector.normalizedCross(tangents[i - 1], tangents[i], tangentScratch);
            GLVector myNormal = normals[i];
            float cos = GLVector.dot(tangents[i - 1], tangents[i]);
            final float ERROR = 0.9999999f;
            if (cos >= ERROR) {
                myNormal.x = normals[i - 1].x;
                myNormal.y = normals[i - 1].y;
                myNormal.z = normals[i - 1].z;
            }
            else {
                rotator.setAxisAngle(tangentScratch, (float) Math.acos(cos));
                rotator.rotate(normals[i - 1], myNormal);

                // renormalize the rotated normal
                final float x = myNormal.x, y = myNormal.y, z = myNormal.z;
                // Each normal derives from the previous one across every shift, so renormalizing
                // stops rounding from building up in its length.
                float invLen = BufferUtil.invSqrt(x * x + y * y + z * z);
                myNormal.x = x * invLen;
                myNormal.y = y * invLen;
                myNormal.z = z * invLen;
            }

            // binormal completes the frame of tangent and normal
            GLVector.normalizedCross(tangents[i], normals[i], binormals[i]);

            // buildRing overwrites tangentScratch, so the rotation axis above must be used up
            // first.
            buildRing(i, this.shape, twist);
        }

        vertexBuffer.position(0);
        vertexBuffer.put(vertexData);
    }

    /**
     * Builds the vertices of ring level from its position, tangent, normal
     * and binormal. baseVertexData always receives the circular ring; for
     * shape 1 vertexData receives a flat ring along the binormal, otherwise
     * the circular one.
     */
    private void buildRing(int level, int shape, int twist) {
        final int[] vertexData = this.vertexData;
        final int[] baseVertexData = this.baseVertexData; // alias

        final GLVector N = this.positions[level];
        final GLVector T = this.tangents[level];
        final GLVector B0 = this.normals[level];
        final GLVector B2 = this.binormals[level];

        final float[] rX = ringOffsets;
        final float[] rMinusSin = sinTable;
        final float[] rPlusCos = cosTable;

        // transformed is tangentScratch, so a caller must be done with tangentScratch before
        // calling this.
        final GLVector transformed = tangentScratch; // share
        final Quaternion rotator = this.rotator;

        final float Cx = N.x, Cy = N.y, Cz = N.z;
        final float B2x = B2.x, B2y = B2.y, B2z = B2.z;
        // In the shape 1 branch, twist 0 keeps the positive sine and the unflipped normal; any
        // other twist flips both.
        final boolean CCW = 0 == twist;

        if (1 == shape) {
            final GLVector B1 = (CCW) ? B0 : GLVector.negate(B0, negateScratch);

            // The flat ring lies at the center minus the normal, spread along the binormal by
            // ringOffsets.
            final float C0x = Cx - B0.x, C0y = Cy - B0.y, C0z = Cz - B0.z;
            float x, y, z;
            // Each ring takes 39 ints: 13 vertices of x, y, z.
            for (int slice = 0, baseIdx = level
                    * (3 * 13); slice <= 12; slice++) {
                final float offset = rX[slice];

                rotator.setFromSinCos(T.x, T.y, T.z,
                        CCW ? rMinusSin[slice] : -rMinusSin[slice],
                        rPlusCos[slice]);
                rotator.rotate(B1, transformed);
                // Scaling by 1 << 16 gives 16.16 fixed point, truncated toward zero; 1.5 becomes
                // 98304.
                baseVertexData[baseIdx] = (int) ((Cx + transformed.x) * (1 << 16));
                vertexData[baseIdx++] = (int) ((C0x + B2x * offset) * (1 << 16));
                baseVertexData[baseIdx] = (int) ((Cy + transformed.y) * (1 << 16));
                vertexData[baseIdx++] = (int) ((C0y + B2y * offset) * (1 << 16));
                baseVertexData[baseIdx] = (int) ((Cz + transformed.z) * (1 << 16));
                vertexData[baseIdx++] = (int) ((C0z + B2z * offset) * (1 << 16));
            }
        }
        else {
            // Shape 0 uses the positive sine and the unflipped normal. Every other shape except 1
            // uses the flipped ones.
            final boolean circular = 0 == shape;
            final GLVector B1 = circular ? B0 : GLVector.negate(B0, negateScratch);

            for (int slice = 0, baseIdx = level
                    * (3 * 13); slice <= 12; slice++) {
                rotator.setFromSinCos(T.x, T.y, T.z,
                        circular ? rMinusSin[slice] : -rMinusSin[slice],
                        rPlusCos[slice]);
                rotator.rotate(B1, transformed);

                // The chained assignment stores the same value in both arrays.
                baseVertexData[baseIdx] = vertexData[baseIdx] = (int) ((Cx + transformed.x) * (1 << 16));
                baseIdx++;
                baseVertexData[baseIdx] = vertexData[baseIdx] = (int) ((Cy + transformed.y) * (1 << 16));
                baseIdx++;
                baseVertexData[baseIdx] = vertexData[baseIdx] = (int) ((Cz + transformed.z) * (1 << 16));
                baseIdx++;
            }
        }
    }

    private native void morphTubeNative(int[] circularVertexData,
            int[] vertexData, GLVector[] normals, GLVector[] tangents,
            int mu256, boolean CCW);
}
