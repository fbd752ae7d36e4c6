/*
 * Builds and animates a tube of 41 rings of 13 vertices each: 12 sides plus a repeated seam
 * vertex. The rings are laid along a path from CameraSpline and drawn through OpenGL ES client
 * arrays. rebuild and shiftFrames step the spline and carry a normal from ring to ring by rotating
 * it through the angle between successive tangents. They then derive binormals and call
 * buildSegment to write each ring into vertexData and morphTargets; shiftFrames also scrolls the
 * tube forward by dropping rings from its front. Colours are edited in colorData and reach the GPU
 * buffer only after commitColors, morph blends positions natively, and the query methods read
 * positions and normals back.
 */
package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * getWidth and getHeight, required by Dimensions, report shape and nextShape rather than sizes.
 */
public class FloatTunnelMesh extends Dimensions {
	private static final int TUBE_SIDES = 12;
	private static final int SEGMENTS = 40;
	/**
	 * Used both as the cosine above which two tangents count as parallel and as the alpha above
	 * which blending becomes a plain overwrite.
	 */
	private static final float MAX_ALLOWABLE_DOT = 0.9999999f;
	/**
	 * Positions of the 13 flat-strip vertices along the binormal, from +6 to -6 chords. The strip
	 * is 12 chords wide, the same as the perimeter of the unit 12-gon ring, so a strip and a ring
	 * have equal width.
	 */
	private static final float OFFSETS[] = new float[TUBE_SIDES + 1];
	/**
	 * Chord between adjacent sides of a unit 12-gon: 2 * sin(15°) ≈ 0.5176.
	 */
	private static final float SIDE_CHORD = 2.0f * (float)Math.sin(Math.PI / TUBE_SIDES);
	/**
	 * Sine and cosine of i * 2π/12 for i = 0..12, so entry 12 wraps back to the angle of entry 0
	 * and closes the ring at the seam.
	 */
	private static final float SINES[] = new float[TUBE_SIDES + 1];
	private static final float COSINES[] = new float[TUBE_SIDES + 1];
	/**
	 * A value of 1 selects the flat-strip layout in buildSegment and the reversed blend in morph;
	 * 0 and other values select ring layouts.
	 */
	private int shape = 0, nextShape = 0;

	private GLVector scratchTemp;
	/**
	 * One frame per ring. Index i describes ring i, and the GLVector objects are reused, never
	 * reallocated, except normals[0] in rebuild.
	 */
	private GLVector centers[]  = new GLVector[SEGMENTS + 1];
	private GLVector tangents[] = new GLVector[SEGMENTS + 1];
	private GLVector normals[]  = new GLVector[SEGMENTS + 1];
	private GLVector binormals[]= new GLVector[SEGMENTS + 1];
	/**
	 * Temporary holders that let shiftFrames move dropped frame objects to the end of the arrays
	 * without allocating.
	 */
	private GLVector spareCenters[]  = new GLVector[SEGMENTS + 1];
	private GLVector spareTangents[] = new GLVector[SEGMENTS + 1];
	private GLVector spareNormals[]  = new GLVector[SEGMENTS + 1];
	private GLVector spareBinormals[]= new GLVector[SEGMENTS + 1];

	private Quaternion rotator;
	private GLVector scratchStart;
	private GLVector scratchEnd;
	private GLVector scratchOffset;
	private GLVector scratchEdge;
	private GLVector scratchAxis;

	static {
		// The game's native library holds morphTubeNative.
		System.loadLibrary("speedx");
		for (int i = 0; i <= TUBE_SIDES; ++i) {
			OFFSETS[i] = (-i + TUBE_SIDES / 2) * SIDE_CHORD;
			SINES[i] = (float)Math.sin(2.0 * Math.PI * i / TUBE_SIDES);
			COSINES[i] = (float)Math.cos(2.0 * Math.PI * i / TUBE_SIDES);
		}
	}

	private CameraSpline cameraSpline;
	private ShortBuffer triangleIndices;
	private ShortBuffer capIndices;
	private FloatBuffer vertexBuffer;
	private IntBuffer colorBuffer;
	private FloatBuffer texCoordBuffer;

	/**
	 * CPU-side copies that all edits go through: the current positions, one packed RGBA int per
	 * vertex, and the second set of positions that morph blends toward.
	 */
	private float vertexData[];
	private int colorData[];
	private float morphTargets[];
	
	public FloatTunnelMesh(Random random, boolean straight) {
		scratchEnd = new GLVector();
		scratchStart = new GLVector();
		scratchEdge = new GLVector();
		rotator = new Quaternion();
		scratchOffset = new GLVector();
		scratchAxis = new GLVector();
		scratchTemp = new GLVector();
		cameraSpline = new CameraSpline(random, SIDE_CHORD, straight);
		// Sizes: 6 indices per quad × 12 × 40 = 2880 side indices, and 480 cap indices for one
		// quad column at each side edge. There are 533 vertices, so every index fits in a short.
		triangleIndices = BufferUtil.newShortBuffer(6 * TUBE_SIDES * SEGMENTS);
		capIndices = BufferUtil.newShortBuffer(2 * 6 * SEGMENTS);
		vertexBuffer = BufferUtil.newFloatBuffer(3 * (TUBE_SIDES + 1) *
				(SEGMENTS + 1));
		colorBuffer = BufferUtil.newIntBuffer((TUBE_SIDES + 1) * (SEGMENTS + 1),
				ByteOrder.BIG_ENDIAN);
		texCoordBuffer = BufferUtil.newFloatBuffer(2 * (TUBE_SIDES + 1) *
			(SEGMENTS + 1));

		short triIndex[] = new short [6 * TUBE_SIDES * SEGMENTS];
		float texCoord[] = new float[2 * (TUBE_SIDES + 1) *
			(SEGMENTS + 1)];
		vertexData = new float[3 * (TUBE_SIDES + 1) * (SEGMENTS + 1)];
		colorData  = new int  [    (TUBE_SIDES + 1) * (SEGMENTS + 1)];
		morphTargets = new float[3 * (TUBE_SIDES + 1) * (SEGMENTS + 1)];

		int ii = 0;
		// Two triangles per quad between ring i and ring i+1. For i = 0 and j = 0 this writes (14,
		// 1, 0) and (13, 14, 0), which share the diagonal from vertex 0 to vertex 14.
		for (int i = 0; i < SEGMENTS; ++i) {
			int rowOffset = i * (TUBE_SIDES + 1);

			for (int j = 0; j < TUBE_SIDES; ++j) {
				triIndex[ii++] = (short)(rowOffset + j + (TUBE_SIDES + 1) + 1);
				triIndex[ii++] = (short)(rowOffset + j + 1);
				triIndex[ii++] = (short)(rowOffset + j);

				triIndex[ii++] = (short)(rowOffset + j + (TUBE_SIDES + 1));
				triIndex[ii++] = (short)(rowOffset + j + (TUBE_SIDES + 1) + 1);
				triIndex[ii++] = (short)(rowOffset + j);
			}
			// Frame objects for rings 0..39; ring 40 is allocated after the loops.
			centers[i]   = new GLVector();
			tangents[i]  = new GLVector();
			normals[i]   = new GLVector();
			binormals[i] = new GLVector();
		}
		triangleIndices.position(0);
		triangleIndices.put(triIndex);

		/* Indices of the first and the last column of quads */
		short capIndex[] = triIndex;
		ii = 0;
		for (int i = 0; i < SEGMENTS; ++i) {
			int rowOffset = i * (TUBE_SIDES + 1);
			capIndex[ii++] = (short)(rowOffset + 0 + (TUBE_SIDES + 1) + 1);
			capIndex[ii++] = (short)(rowOffset + 0 + 1);
			capIndex[ii++] = (short)(rowOffset + 0);

			capIndex[ii++] = (short)(rowOffset + 0 + (TUBE_SIDES + 1));
			capIndex[ii++] = (short)(rowOffset + 0 + (TUBE_SIDES + 1) + 1);
			capIndex[ii++] = (short)(rowOffset + 0);
		}
		// Same triangles for column 11, the last quad column before the seam vertex 12.
		for (int i = 0; i < SEGMENTS; ++i) {
			int rowOffset = i * (TUBE_SIDES + 1);
			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1 +
					(TUBE_SIDES + 1) + 1);
			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1 + 1);
			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1);

			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1 +
					(TUBE_SIDES + 1));
			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1 +
					(TUBE_SIDES + 1) + 1);
			capIndex[ii++] = (short)(rowOffset + TUBE_SIDES - 1);

		}
		capIndices.position(0);
		capIndices.put(capIndex, 0, 2 * 6 * SEGMENTS);
		capIndices.position(0);
		centers[SEGMENTS] = new GLVector();
		tangents[SEGMENTS] = new GLVector();
		normals[SEGMENTS] = new GLVector();
		binormals[SEGMENTS] = new GLVector();

		ii = 0;
		// Texture coordinates alternate 0 and 1 along both axes, so each quad spans the whole
		// texture and neighbouring quads show it mirrored.
		for (int i = 0; i <= SEGMENTS; ++i) {
			for (int j = 0; j <= TUBE_SIDES; ++j) {
				texCoord[ii++] = (i % 2);
				texCoord[ii++] = (j % 2);
			}
		}
		texCoordBuffer.position(0);
		texCoordBuffer.put(texCoord);
	 }

	/**
	 * Regenerates every ring from a fresh spline start. Frame i needs frame i-1's normal, so rings
	 * must be built in increasing order.
	 */
	public final void rebuild(int shape, int nextShape) {
		this.shape = shape;
		this.nextShape = nextShape;
		// Shape 1 gets the smaller maximum turn angle; setNextShape makes the same choice.
		cameraSpline.setMaxAngle(1 == this.shape ? 0.6981317f :
				1.3089969f);
		// Frame 0 comes from reset, and each later frame from one advance call, so ring i reflects
		// the spline advanced i times.
		cameraSpline.reset(centers[0], tangents[0]);
		// Seeds the carried normal with +Y; every later normal is derived from it by rotation.
		normals[0] = new GLVector(0, 1, 0);
		for (int i = 0; i <= SEGMENTS; ++i) {
			if (i > 0) {
				cameraSpline.advance(centers[i], tangents[i]);

				// Axis of the rotation that turns tangent i-1 into tangent i. Applying that
				// rotation by acos(dot) to the normal turns it only as much as the path bends,
				// with no twist about the tangent.
				scratchAxis = GLVector.normalizedCross(tangents[i-1],
						tangents[i], scratchAxis);
				float dotp = GLVector.dot(tangents[i-1], tangents[i]);
				if (dotp >= MAX_ALLOWABLE_DOT) {
					// Catch case of parallel tangents, when cross(t1, t2)=0 and
					// any transform rotates normals to 0. Parallel case normals
					// are roughly the same in any case.
					normals[i].x = normals[i-1].x;
					normals[i].y = normals[i-1].y;
					normals[i].z = normals[i-1].z;
				} else {
					rotator.setAxisAngle(scratchAxis, (float)Math.acos(dotp));
					rotator.rotate(normals[i-1], normals[i]);
				}
			}
			// Completes the frame; buildSegment spreads the flat strip along this binormal.
			GLVector.normalizedCross(tangents[i], normals[i], binormals[i]);

			buildSegment(i, this.shape, this.nextShape);
		}

		// GL reads vertexBuffer, not vertexData, so the finished rings must be copied across.
		vertexBuffer.position(0);
		vertexBuffer.put(vertexData);
	}

	/**
	 * Returns the array itself, so callers see later rebuilds, morphs and shifts.
	 */
	public final float[] getVertexData() {
		return vertexData;
	}
	
    @Override
    public final int getWidth() {
	    return shape;
    }
	
    @Override
    public final int getHeight() {
	    return nextShape;
    }

    /**
     * With shape 0 and nextShape 1, setNextShape(2) gives shape 1 and nextShape 2. No ring is
     * rebuilt here; only rings built later by shiftFrames or rebuild use the new pair.
     */
    public final void setNextShape(int nextShape) {
    	// The shape that was next becomes the current one.
    	shape = this.nextShape;
    	this.nextShape = nextShape;
		cameraSpline.setMaxAngle(1 == shape ? 0.6981317f :
				1.3089969f);
    }
    
	/**
	 * Each put leaves a buffer's position at its end, and GL reads client arrays from the current
	 * position, so this must run before draw after any upload.
	 */
	public final void resetBuffers() {
		triangleIndices.position(0);
		vertexBuffer.position(0);
		texCoordBuffer.position(0);
		colorBuffer.position(0);	    
	}

	public final void draw(GL10 gl, boolean drawSides) {

		if (drawSides) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			// colorBuffer is big-endian, so each int's bytes land in memory as R, G, B, A, the
			// order GL_UNSIGNED_BYTE colours expect.
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		}

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Draw sides of tube
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		// 2880 indices make 480 triangles covering all 40 × 12 quads.
		gl.glDrawElements(GL10.GL_TRIANGLES, 6 * TUBE_SIDES * SEGMENTS,
				GL10.GL_UNSIGNED_SHORT, triangleIndices);
	}

	/**
	 * Sets no pointers or client states, so it draws with whatever the last draw call bound and
	 * must follow it.
	 */
	public final void drawCaps(GL10 gl) {
		// Draw first and last column of tube
		capIndices.position(0);
		gl.glDrawElements(GL10.GL_TRIANGLES, 2 * 6 * SEGMENTS,
				GL10.GL_UNSIGNED_SHORT, capIndices);
	}

	/**
	 * Changes colorData only; commitColors must follow before the colours show.
	 */
	public final void fillColors(final int color) {
		Arrays.fill(colorData, color);
	}

	/**
	 * Walks from startSegment down to endSegment inclusive, setting one vertex per ring. For start
	 * 5, end 3 and lane 2 it writes indices 67, 54 and 41; if start is below end, nothing is
	 * written.
	 */
	public final void setCellColor(int endSegment, int startSegment,
			int lane, int color) {
		int endIndex;
		int i;
		final int[] locColors = colorData;

		for (i = startSegment, endIndex = i * (TUBE_SIDES + 1); i >= endSegment;
				--i, endIndex += -(TUBE_SIDES + 1)) {
			locColors[endIndex + lane] = color;
		}
	}

	public final void setCellColor(int endSegment,
									   int startSegment,
									   int lane, int color, final float alpha) {
		int endIndex, i, j;
		final int[] locColors = colorData;

		// Near-opaque alpha becomes a plain overwrite, and zero, negative or NaN alpha leaves
		// colours unchanged, since !(alpha > 0) is true for NaN.
		if (alpha >= MAX_ALLOWABLE_DOT) {
			setCellColor(endSegment, startSegment, lane, color);
			return;
		}
		if (!(alpha > 0.0f)) return;

		// For alpha 0.5 both weights are 127. A destination of 200 and a source of 100 give
		// (200*127 + 100*127) >> 8 = 148, slightly darker than the midpoint because the weights
		// sum to 254, not 256.
		final int alphaS = (int)(alpha * 255.0f);
		final int alphaD = (int)((1.0f - alpha) * 255.0f);

		/* Colors are RGBA bytes, the alpha byte is set to opaque */
		int srcR = (color >> 24) & 0xFF;
		int srcG = (color >> 16) & 0xFF;
		int srcB = (color >>  8) & 0xFF;

		for (i = startSegment, endIndex = i * (TUBE_SIDES + 1); i >= endSegment;
			 --i, endIndex += -(TUBE_SIDES + 1)) {
			j = endIndex + lane;
			int dstR = (locColors[j] >> 24) & 0xFF;
			int dstG = (locColors[j] >> 16) & 0xFF;
			int dstB = (locColors[j] >>  8) & 0xFF;
			dstR = (dstR * alphaD + srcR * alphaS) >> 8;
			dstG = (dstG * alphaD + srcG * alphaS) >> 8;
			dstB = (dstB * alphaD + srcB * alphaS) >> 8;

			locColors[j] = (dstR << 24) | (dstG << 16) | (dstB << 8) | 0xFF;
		}
	}

	/**
	 * Darkens all 13 vertices of one ring. Alpha 1 gives weight 0 and black, while alpha 0 gives
	 * weight 255, so 200 becomes 199.
	 */
	public final void setSegmentFade(int segment, float alpha) {
		int j;
		final int startIndex, endIndex;
		final int[] locColors = colorData;

		final int alphaS = (int)(alpha * 255.0f);
		final int alphaD = (int)((1.0f - alpha) * 255.0f);

		startIndex = segment * (TUBE_SIDES + 1);
		endIndex = startIndex + (TUBE_SIDES + 1) - 1;
		/* Blend towards black, the alpha byte is set to opaque */
		for (j = startIndex; j <= endIndex; ++j) {
			int dstR = (locColors[j] >> 24) & 0xFF;
			int dstG = (locColors[j] >> 16) & 0xFF;
			int dstB = (locColors[j] >>  8) & 0xFF;
			dstR = (dstR * alphaD + alphaS * 0) >> 8;
			dstG = (dstG * alphaD + alphaS * 0) >> 8;
			dstB = (dstB * alphaD + alphaS * 0) >> 8;

			locColors[j] = (dstR << 24) | (dstG << 16) | (dstB << 8) | 0xFF;
		}
	}
	
	/**
	 * The position is reset after put so GL reads from the first colour.
	 */
	public final void commitColors() {
		colorBuffer.position(0);
		colorBuffer.put(colorData);
		colorBuffer.position(0);
	}

	/**
	 * With shape 1, a blend of 0.25 is passed as 0.75 and the flag tests nextShape; otherwise the
	 * blend passes unchanged and the flag tests shape. The result lands in vertexData and is
	 * uploaded.
	 */
	public final void morph(float blend) {
    	// When shape is 1, time runs backwards and the flag comes from nextShape.
    	if (1 == shape) {
    		morphTubeNative(morphTargets, vertexData, normals, tangents,
    				1.0f - blend, 0 == (nextShape));
    	} else {
    		morphTubeNative(morphTargets, vertexData, normals, tangents,
    				blend, 0 == (shape));
    	}
		vertexBuffer.position(0);
		vertexBuffer.put(vertexData);
	}

	/**
	 * Reads vertex vertex + 1 of the given ring into vector and returns that same object.
	 */
	public final GLVector getVertex(int segment, int vertex, GLVector vector) {
		vector.x = vertexData[(segment * (TUBE_SIDES + 1) + vertex + 1) * 3 + 0];
		vector.y = vertexData[(segment * (TUBE_SIDES + 1) + vertex + 1) * 3 + 1];
		vector.z = vertexData[(segment * (TUBE_SIDES + 1) + vertex + 1) * 3 + 2];
		return vector;
	}
	
	/**
	 * Writes position index0 minus position index1 into vector, using flat vertex indices.
	 */
	public final GLVector getEdge(int index0, int index1, GLVector vector) {
		vector.x = vertexData[index0 * 3 + 0] - vertexData[index1 * 3 + 0];
		vector.y = vertexData[index0 * 3 + 1] - vertexData[index1 * 3 + 1];
		vector.z = vertexData[index0 * 3 + 2] - vertexData[index1 * 3 + 2];
		return vector;
	}

	/**
	 * Linear interpolation between frames segment and segment + 1, so segment must be below
	 * SEGMENTS. The normal is not renormalized and is shorter than 1 between differing normals; a
	 * null output is skipped.
	 */
	public final void sampleFrame(int segment, float t,
			GLVector outPosition, GLVector outNormal) {
		GLVector centerFrom, centerTo;
		GLVector normalFrom, normalTo;

		if (null != outPosition) {

			centerFrom = centers[segment];
			centerTo = centers[segment + 1];

			outPosition.x = BufferUtil.lerp(centerFrom.x, centerTo.x, t);
			outPosition.y = BufferUtil.lerp(centerFrom.y, centerTo.y, t);
			outPosition.z = BufferUtil.lerp(centerFrom.z, centerTo.z, t);
		}
		if (null != outNormal) {

			normalFrom = normals[segment];
			normalTo = normals[segment + 1];

			outNormal.x = BufferUtil.lerp(normalFrom.x, normalTo.x, t);
			outNormal.y = BufferUtil.lerp(normalFrom.y, normalTo.y, t);
			outNormal.z = BufferUtil.lerp(normalFrom.z, normalTo.z, t);
		}
	}

	public final void getSurfacePoint(int segment, float verticalWeight,
			int vertex, float horizontalWeight,
			boolean disableAveraging,
			GLVector outPosition, GLVector outNormal) {
		GLVector e1, e2;
		// Flat index of the quad's vertex in the current ring; the surface point is measured from
		// index + 1.
		int index = segment * (TUBE_SIDES + 1) + vertex;
		float[] vertices = vertexData;

		// e1 runs around the ring from vertex index + 1 to index, and e2 runs along the tube to
		// the next ring. A horizontalWeight of 0 therefore lies on vertex index + 1, and 1 on
		// vertex index.
		e1 = getEdge(index, index + 1, scratchAxis);
		e2 = getEdge(index + 1 + (TUBE_SIDES + 1), index + 1, scratchEdge);

		if (null != outPosition) {
			outPosition.x = vertices[index * 3 + 3] + e1.x * horizontalWeight + e2.x *
					verticalWeight;
			outPosition.y = vertices[index * 3 + 4] + e1.y * horizontalWeight + e2.y *
					verticalWeight;
			outPosition.z = vertices[index * 3 + 5] + e1.z * horizontalWeight + e2.z *
					verticalWeight;
		}
		// outNormal is written whether or not outPosition is null, so it is required. This
		// unsmoothed face normal is then mixed with a neighbour's.
		GLVector.normalizedCross(e1, e2, outNormal);

		// Blends toward the neighbouring quad on the side the point is nearer to. With
		// disableAveraging false, columns 0 and 11 skip the blend across the seam.
		if (horizontalWeight >= 0.5f) {
			/* interpolate normal with left */
			if (disableAveraging || 0 != vertex) {
				// Left neighbour column (vertex + 11) % 12; for vertex 0 that is column 11.
				int indexLeft = segment * (TUBE_SIDES + 1) + (vertex + TUBE_SIDES - 1)
						% TUBE_SIDES;
				e1 = getEdge(indexLeft, indexLeft + 1, scratchAxis);
				e2 = getEdge(indexLeft + 1 + (TUBE_SIDES + 1), indexLeft + 1, scratchEdge);

				GLVector n = GLVector.normalizedCross(e1, e2, scratchAxis);

				// The weight passed runs from 0 at the quad's middle to 0.5 at horizontalWeight 1.
				GLVector.lerp(outNormal, n, horizontalWeight - 0.5f, outNormal);
				GLVector.normalize(outNormal);
			}
		} else {
			/* interpolate normal with right */
			if (disableAveraging || (TUBE_SIDES - 1) != vertex) {
				// Right neighbour column (vertex + 1) % 12; for vertex 11 that is column 0.
				int indexRight = segment * (TUBE_SIDES + 1) + (vertex + 1) % TUBE_SIDES;

				e1 = getEdge(indexRight, indexRight + 1, scratchAxis);
				e2 = getEdge(indexRight + 1 + (TUBE_SIDES + 1), indexRight + 1, scratchEdge);

				GLVector n = GLVector.normalizedCross(e1, e2, scratchAxis);

				GLVector.lerp(n, outNormal, horizontalWeight + 0.5f, outNormal);
				GLVector.normalize(outNormal);
			}
		}
	}

	/* Drops framesNum frames from the front of the tube and builds new ones at its end */
	final void shiftFrames(int framesNum) {
		// For framesNum 3 this moves 38 rings × 39 floats = 1482 floats. For 41 or more, nothing
		// is shifted and the loop below rebuilds rings 1..40 from frame 0.
		int shiftSize = (SEGMENTS + 1 - framesNum) * 3 * (TUBE_SIDES + 1);
		
		if (0 < shiftSize) {
			System.arraycopy(vertexData, framesNum * 3 * (TUBE_SIDES + 1), vertexData, 0, shiftSize);
			System.arraycopy(morphTargets, framesNum * 3 * (TUBE_SIDES + 1), morphTargets, 0, shiftSize);
			
			// Saves the frame objects of the dropped rings so they can be recycled as the new last
			// rings.
			GLVector[] sc = spareCenters, st = spareTangents,
					sn = spareNormals, sb = spareBinormals;

			for (int i = 0; i < framesNum; ++i) {
				sc[i] = centers[i];			
				st[i] = tangents[i];
				sn[i] = normals[i];
				sb[i] = binormals[i];
			}
			
			// Frames move forward by framesNum, matching the vertex arrays shifted above.
			System.arraycopy(centers, framesNum, centers, 0, SEGMENTS + 1 - framesNum);
			System.arraycopy(tangents, framesNum, tangents, 0, SEGMENTS + 1 - framesNum);
			System.arraycopy(normals, framesNum, normals, 0, SEGMENTS + 1 - framesNum);
			System.arraycopy(binormals, framesNum, binormals, 0, SEGMENTS + 1 - framesNum);

			for (int i = 0; i < framesNum; ++i) {
				centers[SEGMENTS + 1 - framesNum + i] = sc[i];
				tangents[SEGMENTS + 1 - framesNum + i] = st[i];
				normals[SEGMENTS + 1 - framesNum + i] = sn[i];
				binormals[SEGMENTS + 1 - framesNum + i] = sb[i];
			}
		}

		// Builds only the newly exposed rings, each continuing the spline and carrying the normal
		// from the ring before. New rings use the current shape and nextShape.
		for (int i = Math.max(1, SEGMENTS + 1 - framesNum); i <= SEGMENTS; ++i) {
			GLVector normal;
			float dotp;
			cameraSpline.advance(centers[i], tangents[i]);

			scratchOffset = GLVector.normalizedCross(tangents[i-1], tangents[i],
					scratchOffset);
			float length0 = tangents[i-1].length();
			float length1 = tangents[i].length();
			float lengths = length0 * length1;
			// Divided by both lengths, so tangents need not be unit. A value above 1 from rounding
			// would make acos return NaN, and parallel tangents may round to just below 1, where
			// their zero cross product gives no axis; both keep the previous normal, as in rebuild.
			dotp = GLVector.dot(tangents[i-1], tangents[i]) / lengths;
			normal = normals[i];
			if (dotp >= MAX_ALLOWABLE_DOT) {
				normal.x = normals[i-1].x;
				normal.y = normals[i-1].y;
				normal.z = normals[i-1].z;
			} else {
				rotator.setAxisAngle(scratchOffset, (float)Math.acos(dotp));
				rotator.rotate(normals[i-1], normals[i]);

				// Rescales the rotated normal to unit length. These normals are carried forward
				// across repeated shifts, so rounding would otherwise build up.
				float x = normal.x, y = normal.y, z = normal.z;
				float l = BufferUtil.invSqrt(x * x + y * y + z * z);

				normal.x = x * l;
				normal.y = y * l;
				normal.z = z * l;
			}
			GLVector.normalizedCross(tangents[i], normals[i], binormals[i]);

			buildSegment(i, shape, nextShape);
		}
		
		// Upload after the shift and all new rings, as in rebuild.
		vertexBuffer.position(0);
		vertexBuffer.put(vertexData);
	}
	
	/**
	 * When shape is 1, vertexData gets the flat strip centred at center - normal and morphTargets
	 * gets the round ring. Otherwise both get the ring, the normal turned about the tangent.
	 * Overwrites scratchOffset and scratchEdge, so callers must be done with them first.
	 */
	private void buildSegment(int segment, int shape, final int nextShape) {
		final float vertexData0[] = this.vertexData, vertexData1[] = this.morphTargets;
		final GLVector center = centers[segment], tangent = tangents[segment],
				normal = normals[segment], binormal = binormals[segment];
		final float offsets[] = FloatTunnelMesh.OFFSETS,
				sines[] = FloatTunnelMesh.SINES,
				cosines[] = FloatTunnelMesh.COSINES;
		final GLVector vertex = scratchOffset;
		final Quaternion rotator = this.rotator;

		// Each ring holds 39 floats, so ring 2 starts at float 78 in both arrays.
		final int length = 3 * (TUBE_SIDES + 1);
		final int offset = segment * length;

		float cx, cy, cz;
		float ox, oy, oz;

		cx = center.x; cy = center.y; cz = center.z;
		ox = binormal.x; oy = binormal.y; oz = binormal.z;

		if (1 == shape) {
			boolean doInvert = 0 == nextShape;
			// negate writes into scratchEdge, which is why this method overwrites it. doInvert
			// also flips the sign of the sines, which reverses the direction the ring is swept in.
			GLVector n = doInvert ? normal : GLVector.negate(normal, scratchEdge);
			// Centre of the flat strip: one unit below the ring centre along the normal, where the
			// unit ring's edge lies.
			float tx = cx - normal.x, ty = cy - normal.y, tz = cz - normal.z;

			for (int i = 0, i3 = offset; i <= TUBE_SIDES; ++i, i3 += 3) {
				// Vertex i of the strip sits at tx + offsets[i] × binormal, so vertex 0 is 6
				// chords along +binormal and vertex 12 is 6 chords along -binormal.
				float l = offsets[i];

				// Rotates the base normal about the tangent by step i of the 12-gon, giving a
				// point on a ring of the same radius as the normal.
				rotator.setAxisSinCos(tangent.x, tangent.y, tangent.z,
						(doInvert) ? sines[i] : -sines[i], cosines[i]);
				rotator.rotate(n, vertex);
				vertexData1[i3 + 0] = cx + vertex.x;
				vertexData0[i3 + 0] = tx + l * ox;
				vertexData1[i3 + 1] = cy + vertex.y;
				vertexData0[i3 + 1] = ty + l * oy;
				vertexData1[i3 + 2] = cz + vertex.z;
				vertexData0[i3 + 2] = tz + l * oz;
			}
		} else {
			// Outside shape 1 both arrays get the same ring, so morphing starts from identical
			// positions.
			boolean doInvert = 0 == shape;
			GLVector n = doInvert ? normal : GLVector.negate(normal, scratchEdge);

			for (int i = 0, i3 = offset; i <= TUBE_SIDES; ++i, i3 += 3) {
				rotator.setAxisSinCos(tangent.x, tangent.y, tangent.z,
						(doInvert) ? sines[i] : -sines[i], cosines[i]);
				rotator.rotate(n, vertex);
				vertexData1[i3 + 0] = vertexData0[i3 + 0] = cx + vertex.x;
				vertexData1[i3 + 1] = vertexData0[i3 + 1] = cy + vertex.y;
				vertexData1[i3 + 2] = vertexData0[i3 + 2] = cz + vertex.z;
			}
		}
	}
	
	/**
	 * Backed by the library loaded in the static initializer; morph passes morphTargets,
	 * vertexData, the frame normals and tangents, the blend and the flag.
	 */
	private native void morphTubeNative(float[] ring, float[] out, GLVector[] normals, GLVector[] tangents, float blend, boolean invert);

}
