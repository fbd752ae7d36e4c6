/*
 * Keeps three batched meshes of up to 60 obstacles each (six-quad boxes, fourteen-quad banded
 * prisms and five-vertex pyramids) and animates their destruction. Each add method reads two
 * vertex pairs, A,B and C,D, from a caller's float array. It builds the solid into the next free
 * slot of the matching VertexBatch with one int color per vertex, then rebuilds that batch. Each
 * explode method takes a Fragment from the pool of its kind, records each piece's centre and a
 * random spin axis, copies the slot's floats into the fragment and releases the slot.
 * drawFragments then flies, shrinks, spins and fades each piece for 750 ms; init must run first,
 * and the scratch vectors edgeA, edgeB and normalScratch are shared by every build call and by
 * drawFragments.
 */
package com.soltenia.speedx;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;
import com.soltenia.utils.ObjectPool;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every add method throws once its batch's count reaches 60, and clear is the only method here
 * that sets a count directly; releases go through the batch itself.
 */
public final class EffectRenderer {
	/**
	 * Set true by beginUpdate and false by endUpdate, just before the batches are unmapped.
	 */
	boolean updating;

	/**
	 * One batch per obstacle shape, built in init with 24, 56 and 5 vertices per slot for walls,
	 * prisms and fans.
	 */
	private VertexBatch wallBatch;
	private VertexBatch prismBatch;
	private VertexBatch fanBatch;

	/**
	 * Fragment pools, each filled with 16 fragments by init; wall and prism fragments share one
	 * array of 14 quad index buffers, and fan fragments share an array of 4 triangle buffers.
	 */
	private ObjectPool wallPool = new ObjectPool(16);
	private ObjectPool prismPool = new ObjectPool(16);
	private ObjectPool fanPool = new ObjectPool(16);

	/**
	 * edgeA and edgeB hold edges AB and AC during a build, and normalScratch receives the normal
	 * that buildCube returns. drawFragments reuses edgeA for each piece's flight direction, so a
	 * vector returned by buildCube holds only until the next build.
	 */
	GLVector edgeA = new GLVector();
	private GLVector edgeB = new GLVector();
	private GLVector normalScratch = new GLVector();

	/**
	 * Source of the spin axes; each component is drawn from [0,1) before normalizing, so every
	 * axis points into the positive octant.
	 */
	private Random random = new Random();

	// Draws the exploding fragments of a pool; fragments older than 750 ms are removed.
	static void drawFragments(GL10 gl, long time, ObjectPool fragments) {
		// Nothing changes when the pool is empty. Otherwise pieces are drawn with the color array
		// off so one glColor4f applies, with alpha blending for the fade, and with depth writes
		// off so fading pieces do not hide later geometry; all three states are restored at the
		// end.
		if (!fragments.isEmpty()) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDepthMask(false);
			// Walks from the last entry down so that removing entry i leaves the entries still to
			// visit, all below i, at their indices.
			for (int i = fragments.size() - 1; i >= 0; i--) {
				Fragment f = (Fragment) fragments.get(i);
				boolean expired;
				// A fragment exactly 750 ms old is still drawn, at t = 1 with zero scale and zero
				// alpha; it is removed on a later frame.
				if (time - f.startTime > 750L) {
					expired = true;
				} else {
					// t is the life fraction: 375 ms in gives t = 0.5, so alpha 0.5, scale 0.5, a
					// 250 degree spin and a 5 unit flight.
					float t = (time - f.startTime) / 750.0f;
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, f.vertexBuffer);
					gl.glColor4f(f.color.red(), f.color.green(), f.color.blue(), 1.0f - t);
					// Piece k uses index buffer k against the fragment's own vertex copy;
					// vertexCount is 6, 14 or 4 depending on which explode call filled the
					// fragment.
					for (int k = 0; k < f.vertexCount; k++) {
						GLVector p = f.points[k];
						GLVector axis = f.axes[k];

						// direction from the explosion origin to the piece
						GLVector dir = f.renderer.edgeA;
						dir.x = p.x - f.origin.x;
						dir.y = p.y - f.origin.y;
						dir.z = p.z - f.origin.z;
						GLVector.normalize(dir);

						// Read from the last call up, the matrix moves the piece's centre to the
						// origin, spins it about its axis, shrinks it and puts it back at the
						// centre pushed 10*t along dir; without the translate by -p the scale and
						// spin would pivot on the world origin.
						gl.glPushMatrix();
						float tx = p.x + 10.0f * t * dir.x;
						float ty = p.y + 10.0f * t * dir.y;
						gl.glTranslatef(tx, ty, dir.z * (10.0f * t) + p.z);
						gl.glScalef(1.0f - t, 1.0f - t, 1.0f - t);
						gl.glRotatef(500.0f * t, axis.x, axis.y, axis.z);
						gl.glTranslatef(-p.x, -p.y, -p.z);
						ShortBuffer buffer = f.indexBuffers[k];
						gl.glDrawElements(GL10.GL_TRIANGLES, buffer.capacity(), GL10.GL_UNSIGNED_SHORT, buffer);
						gl.glPopMatrix();
					}
					expired = false;
				}
				if (expired) {
					fragments.remove(i);
				}
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	/**
	 * Builds the three 60-slot batches with their fixed per-vertex 2D coordinates and index lists.
	 * It also fills each pool with 16 fragments that share index buffers. It must run before any
	 * add, explode, draw or endUpdate.
	 */
	public final void init() {
		// walls: 60 objects of 6 quads each
		float[] vertices = new float[4 * 2 * 6 * 60];
		// Each wall quad has four corners, six indices and 2D coordinates (0,0),(1,0),(0,1),(1,1)
		// in that order; 6 quads per wall and 60 walls give 1440 vertices, 2880 coordinate floats
		// and 2160 indices.
		short[] indices = new short[2 * 3 * 6 * 60];

		// j starts at the end and moves down, so quad 0's two triangles take the last six indices
		// and quad 359's the first six; each quad splits into triangles (0,1,2) and (1,2,3) of its
		// corners.
		int j = indices.length;

		for (int i = 0; i < 6 * 60; i++) {
			int vi = i * 4;

			j -= 3;
			indices[0 + j] = (short) (vi + 0);
			indices[1 + j] = (short) (vi + 1);
			indices[2 + j] = (short) (vi + 2);

			j -= 3;
			indices[0 + j] = (short) (vi + 1);
			indices[1 + j] = (short) (vi + 2);
			indices[2 + j] = (short) (vi + 3);
		}

		int coord = 0;
		for (int i = 0; i < 6 * 60; i++) {
			vertices[coord++] = 0;
			vertices[coord++] = 0;

			vertices[coord++] = 1;
			vertices[coord++] = 0;

			vertices[coord++] = 0;
			vertices[coord++] = 1;

			vertices[coord++] = 1;
			vertices[coord++] = 1;
		}

		// 24 is vertices per slot, six quads of four.
		wallBatch = new VertexBatch(this, 4 * 6, indices, vertices);

		// prisms: 60 objects of 14 quads each
		float[] prismVertices = new float[(2 * 8 + 4 * 24) * 60];
		// Per prism, 2 full quads plus 4 sides of 3 stacked quads make 14 quads, 56 vertices, 112
		// coordinate floats and 84 indices.
		short[] prismIndices = new short[2 * 3 * 14 * 60];

		j = prismIndices.length;

		for (int i = 0; i < 14 * 60; i++) {
			int vi = i * 4;

			j -= 3;
			prismIndices[0 + j] = (short) (vi + 0);
			prismIndices[1 + j] = (short) (vi + 1);
			prismIndices[2 + j] = (short) (vi + 2);

			j -= 3;
			prismIndices[0 + j] = (short) (vi + 1);
			prismIndices[1 + j] = (short) (vi + 2);
			prismIndices[2 + j] = (short) (vi + 3);
		}

		coord = 0;
		for (int i = 0; i < 60; i++) {
			for (int k = 0; k < 2; k++) {
				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 1;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 1;
			}

			// Each side's three quads cover 0 to 0.33, 0.33 to 0.67 and 0.67 to 1 on the second
			// coordinate, matching the low, middle and high bands that addPrism builds.
			for (int k = 0; k < 4; k++) {
				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0.33f;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0.33f;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0.33f;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0.33f;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0.66999996f;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0.66999996f;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 0.66999996f;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 0.66999996f;

				prismVertices[coord++] = 0;
				prismVertices[coord++] = 1;

				prismVertices[coord++] = 1;
				prismVertices[coord++] = 1;
			}
		}

		// 56 vertices per prism slot.
		prismBatch = new VertexBatch(this, 4 * 14, prismIndices, prismVertices);

		// fans: 60 objects of 4 triangles around a tip vertex
		float[] fanVertices = new float[5 * 2 * 60];
		// Each fan is a tip vertex plus four rim vertices joined by four triangles, so 5 vertices
		// and 12 indices per slot.
		short[] fanIndices = new short[4 * 3 * 60];

		j = fanIndices.length;

		for (int i = 0; i < 60; i++) {
			int vi = i * (4 + 1);

			// k2 is the rim vertex after 1 + k, wrapping 5 back to 1, which gives triangles
			// (0,1,2), (0,2,3), (0,3,4) and (0,4,1) that close the rim.
			for (int k = 0; k < 4; k++) {
				int k2 = k + 2;
				if (k2 == 5) k2 = 1;

				j -= 3;
				fanIndices[0 + j] = (short) (vi + 0);
				fanIndices[1 + j] = (short) (vi + 1 + k);
				fanIndices[2 + j] = (short) (vi + k2);
			}
		}

		coord = 0;

		for (int i = 0; i < 60; i++) {
			// The tip sits at (0.5, 0) and the rim alternates (0,1) and (1,1).
			fanVertices[coord++] = 0.5f;
			fanVertices[coord++] = 0;

			for (int k = 0; k < 4; k++) {
				int k2 = k % 2;

				fanVertices[coord++] = k2;
				fanVertices[coord++] = 1;
			}
		}

		fanBatch = new VertexBatch(this, 5, fanIndices, fanVertices);

		{
			// Fragment index buffers address the fragment's own vertex copy, which starts at
			// vertex 0, so buffer i holds quad i's six indices over vertices 4i to 4i+3. Wall
			// fragments use the first 6 buffers and prism fragments all 14. The first six entries
			// of the wall index array stage the values before each put.
			ShortBuffer[] buffers = new ShortBuffer[14];
			for (int i = 0; i < 14; i++) {
				buffers[i] = BufferUtil.newShortBuffer(4 * 3 / 2);

				int vi = i * 4;
				indices[0] = (short) (vi + 0);
				indices[1] = (short) (vi + 1);
				indices[2] = (short) (vi + 2);
				indices[3] = (short) (vi + 1);
				indices[4] = (short) (vi + 2);
				indices[5] = (short) (vi + 3);

				buffers[i].put(indices, 0, 6);
				// Rewinding lets glDrawElements read from the start, and drawFragments uses the
				// capacity, 6, as the index count.
				buffers[i].position(0);
			}
			// All 16 wall and 16 prism fragments hold the same buffers array.
			for (int k = 0; k < 16; k++) {
				Fragment f = new Fragment(this);
				f.indexBuffers = buffers;
				wallPool.addObject(f);
			}

			for (int k = 0; k < 16; k++) {
				Fragment f = new Fragment(this);
				f.indexBuffers = buffers;
				prismPool.addObject(f);
			}
		}

		{
			// Fan buffer i repeats fan triangle i from above in local indices: tip 0, rim i+1 and
			// the wrapped k2. The first three entries of fanIndices, and j, are reused to stage
			// them.
			ShortBuffer[] buffers = new ShortBuffer[4];
			for (int i = 0; i < 4; i++) {
				buffers[i] = BufferUtil.newShortBuffer(3);

				int k2 = i + 2;
				if (k2 == 5) k2 = 1;

				j = 0;
				fanIndices[j++] = 0;
				fanIndices[j++] = (short) (i + 1);
				fanIndices[j++] = (short) k2;

				buffers[i].put(fanIndices, 0, 3);
				buffers[i].position(0);
			}

			for (int k = 0; k < 16; k++) {
				Fragment f = new Fragment(this);
				f.indexBuffers = buffers;
				fanPool.addObject(f);
			}
		}
	}

	public final void beginUpdate() {
		updating = true;
	}

	/**
	 * Clears the flag, then unmaps the wall, prism and fan batches in that order.
	 */
	public final void endUpdate() {
		updating = false;

		wallBatch.unmap();
		prismBatch.unmap();
		fanBatch.unmap();
	}

	/**
	 * Writes a box of 24 vertices (72 floats) into dst from dstOffset. A,B come from
	 * src[vi1..vi1+5] and C,D from src[vi2..vi2+5], and they are extruded by height along
	 * normalizedCross(AC, AB). Quads go bottom, top, then sides AB, CD, AC, BD, each as two base
	 * corners followed by the same two raised. The base is split into triangles ABC and BCD, so A
	 * and D must be diagonal. Returns normalScratch, which the next build overwrites.
	 */
	public final GLVector buildCube(float[] dst, int dstOffset, float[] src, int vi1, int vi2, float height) {
		int j = 0;

		float a0 = src[vi1 + 0];
		float a1 = src[vi1 + 1];
		float a2 = src[vi1 + 2];

		float b0 = src[vi1 + 3];
		float b1 = src[vi1 + 4];
		float b2 = src[vi1 + 5];

		float c0 = src[vi2 + 0];
		float c1 = src[vi2 + 1];
		float c2 = src[vi2 + 2];

		float d0 = src[vi2 + 3];
		float d1 = src[vi2 + 4];
		float d2 = src[vi2 + 5];

		GLVector ab = edgeA;
		GLVector ac = edgeB;

		ab.x = b0 - a0;
		ab.y = b1 - a1;
		ab.z = b2 - a2;

		ac.x = c0 - a0;
		ac.y = c1 - a1;
		ac.z = c2 - a2;

		GLVector normal = GLVector.normalizedCross(ac, ab, normalScratch);

		// Example: a normal of (0,0,1) with height 2 lifts A=(1,1,0) to (1,1,2).
		float n0 = normal.x * height;
		float n1 = normal.y * height;
		float n2 = normal.z * height;

		float a0N = a0 + n0;
		float a1N = a1 + n1;
		float a2N = a2 + n2;

		float b0N = b0 + n0;
		float b1N = b1 + n1;
		float b2N = b2 + n2;

		float c0N = c0 + n0;
		float c1N = c1 + n1;
		float c2N = c2 + n2;

		float d0N = n0 + d0;
		float d1N = n1 + d1;
		float d2N = n2 + d2;

		// bottom: ABCD
		dst[dstOffset + j++] = a0;
		dst[dstOffset + j++] = a1;
		dst[dstOffset + j++] = a2;

		dst[dstOffset + j++] = b0;
		dst[dstOffset + j++] = b1;
		dst[dstOffset + j++] = b2;

		dst[dstOffset + j++] = c0;
		dst[dstOffset + j++] = c1;
		dst[dstOffset + j++] = c2;

		dst[dstOffset + j++] = d0;
		dst[dstOffset + j++] = d1;
		dst[dstOffset + j++] = d2;

		// top: ABCD raised along the normal
		dst[dstOffset + j++] = a0N;
		dst[dstOffset + j++] = a1N;
		dst[dstOffset + j++] = a2N;

		dst[dstOffset + j++] = b0N;
		dst[dstOffset + j++] = b1N;
		dst[dstOffset + j++] = b2N;

		dst[dstOffset + j++] = c0N;
		dst[dstOffset + j++] = c1N;
		dst[dstOffset + j++] = c2N;

		dst[dstOffset + j++] = d0N;
		dst[dstOffset + j++] = d1N;
		dst[dstOffset + j++] = d2N;

		// side A-B
		dst[dstOffset + j++] = a0;
		dst[dstOffset + j++] = a1;
		dst[dstOffset + j++] = a2;

		dst[dstOffset + j++] = b0;
		dst[dstOffset + j++] = b1;
		dst[dstOffset + j++] = b2;

		dst[dstOffset + j++] = a0N;
		dst[dstOffset + j++] = a1N;
		dst[dstOffset + j++] = a2N;

		dst[dstOffset + j++] = b0N;
		dst[dstOffset + j++] = b1N;
		dst[dstOffset + j++] = b2N;

		// side C-D
		dst[dstOffset + j++] = c0;
		dst[dstOffset + j++] = c1;
		dst[dstOffset + j++] = c2;

		dst[dstOffset + j++] = d0;
		dst[dstOffset + j++] = d1;
		dst[dstOffset + j++] = d2;

		dst[dstOffset + j++] = c0N;
		dst[dstOffset + j++] = c1N;
		dst[dstOffset + j++] = c2N;

		dst[dstOffset + j++] = d0N;
		dst[dstOffset + j++] = d1N;
		dst[dstOffset + j++] = d2N;

		// side A-C
		dst[dstOffset + j++] = a0;
		dst[dstOffset + j++] = a1;
		dst[dstOffset + j++] = a2;

		dst[dstOffset + j++] = c0;
		dst[dstOffset + j++] = c1;
		dst[dstOffset + j++] = c2;

		dst[dstOffset + j++] = a0N;
		dst[dstOffset + j++] = a1N;
		dst[dstOffset + j++] = a2N;

		dst[dstOffset + j++] = c0N;
		dst[dstOffset + j++] = c1N;
		dst[dstOffset + j++] = c2N;

		// side B-D
		dst[dstOffset + j++] = b0;
		dst[dstOffset + j++] = b1;
		dst[dstOffset + j++] = b2;

		dst[dstOffset + j++] = d0;
		dst[dstOffset + j++] = d1;
		dst[dstOffset + j++] = d2;

		dst[dstOffset + j++] = b0N;
		dst[dstOffset + j++] = b1N;
		dst[dstOffset + j++] = b2N;

		dst[dstOffset + j++] = d0N;
		dst[dstOffset + j++] = d1N;
		dst[dstOffset + j++] = d2N;

		return normal;

	}

	/**
	 * Appends a wall in the next slot through buildCube, gives all 24 of its vertices the int
	 * color, then rebuilds the batch. It throws when 60 walls are already present, leaving the
	 * batch untouched.
	 */
	public final void addWall(float[] vertices, int vi1, int vi2, int color, float height) {
		if (wallBatch.count >= 60) throw new RuntimeException("MAX OBSTACLES REACHED ????");

		float[] dst = wallBatch.vertices;

		// j counts vertices, not floats. Each wall is 24 vertices, so slot 2 owns vertices 48..71
		// and floats 144..215; that is why the float offset below is j * 3 while the colors are
		// filled from j.
		int j = wallBatch.count * 4 * 3 * 2;

		buildCube(dst, j * 3, vertices, vi1, vi2, height);

		Arrays.fill(wallBatch.colors, j, j + 4 * 3 * 2, color);

		wallBatch.count++;
		wallBatch.rebuild();
	}

	/**
	 * vertices must hold one wall in buildCube layout, 72 floats. Unlike explodeBlock,
	 * this releases no batch slot.
	 */
	public final void explodeMesh(long startTime, GLVector origin, Color2 color, float[] vertices) {
		// Piece centres are the mean of each 12-float quad's four corners in the given array.
		// origin is copied, but the color reference is stored as is.
		Fragment f = (Fragment) wallPool.acquire();

		f.origin.x = origin.x;
		f.origin.y = origin.y;
		f.origin.z = origin.z;
		f.color = color;
		f.vertexCount = 6;
		f.startTime = startTime;

		for (int j = 0; j < 6; j++) {
			int vi = j * 4 * 3;

			GLVector p = f.points[j];
			GLVector a = f.axes[j];

			p.x = 0;
			p.y = 0;
			p.z = 0;

			for (int k = 0; k < 4; k++) {
				p.x += vertices[vi + k * 3 + 0];
				p.y += vertices[vi + k * 3 + 1];
				p.z += vertices[vi + k * 3 + 2];
			}

			p.x /= 4;
			p.y /= 4;
			p.z /= 4;

			a.x = random.nextFloat();
			a.y = random.nextFloat();
			a.z = random.nextFloat();
			GLVector.normalize(a);
		}

		f.vertexBuffer.position(0);
		// put copies the whole array from position 0, so the array's length decides how many
		// floats land in the buffer.
		f.vertexBuffer.put(vertices);
		f.vertexBuffer.position(0);
	}

	/**
	 * Turns the wall in slot into a six-piece fragment from wallPool, taking centres and geometry
	 * straight from the batch's vertex array as addWall laid it out, then releases the slot.
	 */
	public final void explodeBlock(long startTime, GLVector origin, Color2 color, int slot) {
		Fragment f = (Fragment) wallPool.acquire();

		f.origin.x = origin.x;
		f.origin.y = origin.y;
		f.origin.z = origin.z;
		f.color = color;
		f.vertexCount = 6;
		f.startTime = startTime;

		float[] vertices = wallBatch.vertices;

		for (int j = 0; j < 6; j++) {
			// Quad j of the slot begins at float (slot*6 + j)*12. The piece centre is the mean of its
			// four corners.
			int vi = (slot * 6 + j) * 4 * 3;

			GLVector p = f.points[j];
			GLVector a = f.axes[j];

			p.x = 0;
			p.y = 0;
			p.z = 0;

			for (int k = 0; k < 4; k++) {
				p.x += vertices[vi + k * 3 + 0];
				p.y += vertices[vi + k * 3 + 1];
				p.z += vertices[vi + k * 3 + 2];
			}

			p.x /= 4;
			p.y /= 4;
			p.z /= 4;

			a.x = random.nextFloat();
			a.y = random.nextFloat();
			a.z = random.nextFloat();
			GLVector.normalize(a);
		}

		// The copy runs before releaseSlot so the fragment keeps the slot's geometry as built; the
		// 72 floats start at slot*72, so slot 3 reads floats 216 to 287.
		int vi = slot * 6 * 4 * 3;

		int len = 6 * 4 * 3;

		f.vertexBuffer.position(0);
		f.vertexBuffer.put(vertices, vi, len);
		f.vertexBuffer.position(0);

		wallBatch.releaseSlot(slot);
	}

	/**
	 * Appends a prism in the next slot: bottom and top as in buildCube, then sides AB, CD, AC, BD,
	 * each as three stacked quads from the base to 0.1 height, 0.1 to 0.9, and 0.9 to full.
	 * Corners repeat at band edges so each quad keeps four vertices of its own. It throws at 60
	 * prisms.
	 */
	public final void addPrism(float[] vertices, int vi1, int vi2, int color, float height) {
		if (prismBatch.count >= 60) throw new RuntimeException("MAX OBSTACLES REACHED ????");

		float[] dst = prismBatch.vertices;

		// A prism slot takes 14 quads × 4 vertices × 3 floats = 168 floats. The colors are per
		// vertex, 56 per slot.
		int base = prismBatch.count * 4 * 14 * 3;

		float a0 = vertices[vi1 + 0];
		float a1 = vertices[vi1 + 1];
		float a2 = vertices[vi1 + 2];

		float b0 = vertices[vi1 + 3];
		float b1 = vertices[vi1 + 4];
		float b2 = vertices[vi1 + 5];

		float c0 = vertices[vi2 + 0];
		float c1 = vertices[vi2 + 1];
		float c2 = vertices[vi2 + 2];

		float d0 = vertices[vi2 + 3];
		float d1 = vertices[vi2 + 4];
		float d2 = vertices[vi2 + 5];

		GLVector ab = edgeA;
		GLVector ac = edgeB;

		ab.x = b0 - a0;
		ab.y = b1 - a1;
		ab.z = b2 - a2;

		ac.x = c0 - a0;
		ac.y = c1 - a1;
		ac.z = c2 - a2;

		GLVector normal = GLVector.normalizedCross(ac, ab, normalScratch);

		// With height 10 the side bands span 0 to 1, 1 to 9 and 9 to 10 times the normal.
		float lowBand = 0.1f * height;
		float highBand = 0.9f * height;

		float dn0 = normal.x * lowBand;
		float dn1 = normal.y * lowBand;
		float dn2 = lowBand * normal.z;

		float bn0 = normal.x * highBand;
		float bn1 = normal.y * highBand;
		float bn2 = highBand * normal.z;

		float n0 = normal.x * height;
		float n1 = normal.y * height;
		float n2 = normal.z * height;

		int j = 0;

		// bottom and top
		dst[base + j++] = a0;
		dst[base + j++] = a1;
		dst[base + j++] = a2;

		dst[base + j++] = b0;
		dst[base + j++] = b1;
		dst[base + j++] = b2;

		dst[base + j++] = c0;
		dst[base + j++] = c1;
		dst[base + j++] = c2;

		dst[base + j++] = d0;
		dst[base + j++] = d1;
		dst[base + j++] = d2;

		dst[base + j++] = a0 + n0;
		dst[base + j++] = a1 + n1;
		dst[base + j++] = a2 + n2;

		dst[base + j++] = b0 + n0;
		dst[base + j++] = b1 + n1;
		dst[base + j++] = b2 + n2;

		dst[base + j++] = c0 + n0;
		dst[base + j++] = c1 + n1;
		dst[base + j++] = c2 + n2;

		dst[base + j++] = d0 + n0;
		dst[base + j++] = d1 + n1;
		dst[base + j++] = d2 + n2;

		// side A-B
		dst[base + j++] = a0;
		dst[base + j++] = a1;
		dst[base + j++] = a2;

		dst[base + j++] = b0;
		dst[base + j++] = b1;
		dst[base + j++] = b2;

		dst[base + j++] = a0 + dn0;
		dst[base + j++] = a1 + dn1;
		dst[base + j++] = a2 + dn2;

		dst[base + j++] = b0 + dn0;
		dst[base + j++] = b1 + dn1;
		dst[base + j++] = b2 + dn2;

		dst[base + j++] = a0 + dn0;
		dst[base + j++] = a1 + dn1;
		dst[base + j++] = a2 + dn2;

		dst[base + j++] = b0 + dn0;
		dst[base + j++] = b1 + dn1;
		dst[base + j++] = b2 + dn2;

		dst[base + j++] = a0 + bn0;
		dst[base + j++] = a1 + bn1;
		dst[base + j++] = a2 + bn2;

		dst[base + j++] = b0 + bn0;
		dst[base + j++] = b1 + bn1;
		dst[base + j++] = b2 + bn2;

		dst[base + j++] = a0 + bn0;
		dst[base + j++] = a1 + bn1;
		dst[base + j++] = a2 + bn2;

		dst[base + j++] = b0 + bn0;
		dst[base + j++] = b1 + bn1;
		dst[base + j++] = b2 + bn2;

		dst[base + j++] = a0 + n0;
		dst[base + j++] = a1 + n1;
		dst[base + j++] = a2 + n2;

		dst[base + j++] = b0 + n0;
		dst[base + j++] = b1 + n1;
		dst[base + j++] = b2 + n2;

		// side C-D
		dst[base + j++] = c0;
		dst[base + j++] = c1;
		dst[base + j++] = c2;

		dst[base + j++] = d0;
		dst[base + j++] = d1;
		dst[base + j++] = d2;

		dst[base + j++] = c0 + dn0;
		dst[base + j++] = c1 + dn1;
		dst[base + j++] = c2 + dn2;

		dst[base + j++] = d0 + dn0;
		dst[base + j++] = d1 + dn1;
		dst[base + j++] = d2 + dn2;

		dst[base + j++] = c0 + dn0;
		dst[base + j++] = c1 + dn1;
		dst[base + j++] = c2 + dn2;

		dst[base + j++] = d0 + dn0;
		dst[base + j++] = d1 + dn1;
		dst[base + j++] = d2 + dn2;

		dst[base + j++] = c0 + bn0;
		dst[base + j++] = c1 + bn1;
		dst[base + j++] = c2 + bn2;

		dst[base + j++] = d0 + bn0;
		dst[base + j++] = d1 + bn1;
		dst[base + j++] = d2 + bn2;

		dst[base + j++] = c0 + bn0;
		dst[base + j++] = c1 + bn1;
		dst[base + j++] = c2 + bn2;

		dst[base + j++] = d0 + bn0;
		dst[base + j++] = d1 + bn1;
		dst[base + j++] = d2 + bn2;

		dst[base + j++] = c0 + n0;
		dst[base + j++] = c1 + n1;
		dst[base + j++] = c2 + n2;

		dst[base + j++] = d0 + n0;
		dst[base + j++] = d1 + n1;
		dst[base + j++] = d2 + n2;

		// side A-C
		dst[base + j++] = a0;
		dst[base + j++] = a1;
		dst[base + j++] = a2;

		dst[base + j++] = c0;
		dst[base + j++] = c1;
		dst[base + j++] = c2;

		dst[base + j++] = a0 + dn0;
		dst[base + j++] = a1 + dn1;
		dst[base + j++] = a2 + dn2;

		dst[base + j++] = c0 + dn0;
		dst[base + j++] = c1 + dn1;
		dst[base + j++] = c2 + dn2;

		dst[base + j++] = a0 + dn0;
		dst[base + j++] = a1 + dn1;
		dst[base + j++] = a2 + dn2;

		dst[base + j++] = c0 + dn0;
		dst[base + j++] = c1 + dn1;
		dst[base + j++] = c2 + dn2;

		dst[base + j++] = a0 + bn0;
		dst[base + j++] = a1 + bn1;
		dst[base + j++] = a2 + bn2;

		dst[base + j++] = c0 + bn0;
		dst[base + j++] = c1 + bn1;
		dst[base + j++] = c2 + bn2;

		dst[base + j++] = a0 + bn0;
		dst[base + j++] = a1 + bn1;
		dst[base + j++] = a2 + bn2;

		dst[base + j++] = c0 + bn0;
		dst[base + j++] = c1 + bn1;
		dst[base + j++] = c2 + bn2;

		dst[base + j++] = a0 + n0;
		dst[base + j++] = a1 + n1;
		dst[base + j++] = a2 + n2;

		dst[base + j++] = c0 + n0;
		dst[base + j++] = c1 + n1;
		dst[base + j++] = c2 + n2;

		// side B-D
		dst[base + j++] = b0;
		dst[base + j++] = b1;
		dst[base + j++] = b2;

		dst[base + j++] = d0;
		dst[base + j++] = d1;
		dst[base + j++] = d2;

		dst[base + j++] = b0 + dn0;
		dst[base + j++] = b1 + dn1;
		dst[base + j++] = b2 + dn2;

		dst[base + j++] = d0 + dn0;
		dst[base + j++] = d1 + dn1;
		dst[base + j++] = d2 + dn2;

		dst[base + j++] = b0 + dn0;
		dst[base + j++] = b1 + dn1;
		dst[base + j++] = b2 + dn2;

		dst[base + j++] = d0 + dn0;
		dst[base + j++] = d1 + dn1;
		dst[base + j++] = d2 + dn2;

		dst[base + j++] = b0 + bn0;
		dst[base + j++] = b1 + bn1;
		dst[base + j++] = b2 + bn2;

		dst[base + j++] = d0 + bn0;
		dst[base + j++] = d1 + bn1;
		dst[base + j++] = d2 + bn2;

		dst[base + j++] = b0 + bn0;
		dst[base + j++] = b1 + bn1;
		dst[base + j++] = b2 + bn2;

		dst[base + j++] = d0 + bn0;
		dst[base + j++] = d1 + bn1;
		dst[base + j++] = d2 + bn2;

		dst[base + j++] = b0 + n0;
		dst[base + j++] = b1 + n1;
		dst[base + j++] = b2 + n2;

		dst[base + j++] = d0 + n0;
		dst[base + j++] = d1 + n1;
		dst[base + j++] = d2 + n2;

		// Colors fill entries count*56 up to but not including (count+1)*56, so slot 2 takes 112
		// to 167.
		Arrays.fill(prismBatch.colors, prismBatch.count * 4 * 14, (prismBatch.count + 1) * 4 * 14, color);

		prismBatch.count++;
		prismBatch.rebuild();
	}

	/**
	 * Works like explodeBlock for a prism slot from prismPool, with 14 pieces over 168 floats, and
	 * also shifts the origin.
	 */
	public final void explodeBar(long startTime, GLVector origin, Color2 color, int slot) {
		Fragment f = (Fragment) prismPool.acquire();

		f.origin.x = origin.x;
		f.origin.y = origin.y;
		f.origin.z = origin.z;
		f.color = color;
		f.vertexCount = 14;
		f.startTime = startTime;

		float[] vertices = prismBatch.vertices;

		for (int j = 0; j < 14; j++) {
			int vi = (slot * 14 + j) * 4 * 3;

			GLVector p = f.points[j];
			GLVector a = f.axes[j];

			p.x = 0;
			p.y = 0;
			p.z = 0;

			for (int k = 0; k < 4; k++) {
				p.x += vertices[vi + k * 3 + 0];
				p.y += vertices[vi + k * 3 + 1];
				p.z += vertices[vi + k * 3 + 2];
			}

			p.x /= 4;
			p.y /= 4;
			p.z /= 4;

			a.x = random.nextFloat();
			a.y = random.nextFloat();
			a.z = random.nextFloat();
			GLVector.normalize(a);
		}

		// Pieces 2 and 3 are the low and middle bands of side AB, centred at 0.05 and 0.5 height
		// along the normal. The origin therefore moves by 0.45 height times the normal, which is
		// 4.5 times the normal for height 10.
		f.origin.x += f.points[3].x - f.points[2].x;
		f.origin.y += f.points[3].y - f.points[2].y;
		f.origin.z += f.points[3].z - f.points[2].z;

		int vi = slot * 4 * 14 * 3;

		int len = 4 * 14 * 3;

		f.vertexBuffer.position(0);
		f.vertexBuffer.put(vertices, vi, len);
		f.vertexBuffer.position(0);

		prismBatch.releaseSlot(slot);
	}

	/**
	 * Appends a pyramid in the next slot: the rim is A, B, D, C and the tip stands over the
	 * midpoint of B and C, raised 0.9 height along the normal. It throws at 60 fans.
	 */
	public final void addFan(float[] vertices, int vi1, int vi2, int color, float height) {
		if (fanBatch.count >= 60) throw new RuntimeException("MAX OBSTACLES REACHED ????");

		float[] dst = fanBatch.vertices;

		// A fan slot holds five vertices of three floats, which is 15 floats and 5 colors.
		int base = fanBatch.count * 5 * 3;

		float a0 = vertices[vi1 + 0];
		float a1 = vertices[vi1 + 1];
		float a2 = vertices[vi1 + 2];

		float b0 = vertices[vi1 + 3];
		float b1 = vertices[vi1 + 4];
		float b2 = vertices[vi1 + 5];

		float c0 = vertices[vi2 + 0];
		float c1 = vertices[vi2 + 1];
		float c2 = vertices[vi2 + 2];

		float d0 = vertices[vi2 + 3];
		float d1 = vertices[vi2 + 4];
		float d2 = vertices[vi2 + 5];

		GLVector ab = edgeA;
		GLVector ac = edgeB;

		ab.x = b0 - a0;
		ab.y = b1 - a1;
		ab.z = b2 - a2;

		ac.x = c0 - a0;
		ac.y = c1 - a1;
		ac.z = c2 - a2;

		GLVector normal = GLVector.normalizedCross(ac, ab, normalScratch);

		// midpoint of B and C relative to A
		GLVector mid = GLVector.mul(0.5f, GLVector.add(ab, ac, ab), ab);

		// Example: A=(0,0,0), B=(2,0,0), C=(0,0,2) give mid (1,0,1); with a normal of (0,1,0) and
		// height 10 the tip is (1,9,1). mid was written into edgeA, so edgeA no longer holds AB.
		float tip0 = 0.9f * height * normal.x + mid.x;
		float tip1 = 0.9f * height * normal.y + mid.y;
		float tip2 = normal.z * (0.9f * height) + mid.z;

		// tip, then A, B, D, C
		dst[base++] = tip0 + a0;
		dst[base++] = a1 + tip1;
		dst[base++] = tip2 + a2;

		// Rim order A, B, D, C walks the quad's edges AB, BD, DC and CA, so init's triangles from
		// tip-1-2 to tip-4-1 wrap around it.
		dst[base++] = a0;
		dst[base++] = a1;
		dst[base++] = a2;

		dst[base++] = b0;
		dst[base++] = b1;
		dst[base++] = b2;

		dst[base++] = d0;
		dst[base++] = d1;
		dst[base++] = d2;

		dst[base++] = c0;
		dst[base++] = c1;
		dst[base++] = c2;

		// 5 color entries per fan, so slot 3 owns entries 15 to 19.
		Arrays.fill(fanBatch.colors, fanBatch.count * 5, (fanBatch.count + 1) * 5, color);

		fanBatch.count++;
		fanBatch.rebuild();
	}

	/**
	 * Turns the fan in slot into four triangular pieces from fanPool, one per sloped face, then
	 * releases the slot.
	 */
	public final void explodeSpike(long startTime, GLVector origin, Color2 color, int slot) {
		Fragment f = (Fragment) fanPool.acquire();

		f.origin.x = origin.x;
		f.origin.y = origin.y;
		f.origin.z = origin.z;
		f.color = color;
		f.vertexCount = 4;
		f.startTime = startTime;

		float[] vertices = fanBatch.vertices;
		int vi = slot * 5 * 3;
		int k2;

		for (int j = 0; j < 4; j++) {
			GLVector p = f.points[j];
			GLVector a = f.axes[j];

			p.x = 0;
			p.y = 0;
			p.z = 0;

			// Piece j is the triangle tip, j+1, k2, the same as fan triangle j in init; at j=3, k2
			// wraps to 1, giving tip, C, A. Its centre is the mean of those three corners.
			k2 = j + 2;
			if (k2 == 5) k2 = 1;

			p.x += vertices[vi + 0];
			p.y += vertices[vi + 1];
			p.z += vertices[vi + 2];

			p.x += vertices[vi + (j + 1) * 3 + 0];
			p.y += vertices[vi + (j + 1) * 3 + 1];
			p.z += vertices[vi + (j + 1) * 3 + 2];

			p.x += vertices[vi + k2 * 3 + 0];
			p.y += vertices[vi + k2 * 3 + 1];
			p.z += vertices[vi + k2 * 3 + 2];

			p.x /= 3;
			p.y /= 3;
			p.z /= 3;

			a.x = random.nextFloat();
			a.y = random.nextFloat();
			a.z = random.nextFloat();
			GLVector.normalize(a);
		}

		int len = 5 * 3;

		// Copies the slot's five vertices, 15 floats from slot*15, before the slot is released.
		f.vertexBuffer.position(0);
		f.vertexBuffer.put(vertices, vi, len);
		f.vertexBuffer.position(0);

		fanBatch.releaseSlot(slot);
	}

	/**
	 * Passes count straight to removeSlot of the wall batch; the prism and fan versions below do
	 * the same for their own batches.
	 */
	public final void releaseWall(int count) {
		wallBatch.removeSlot(count);
	}

	public final void releasePrism(int count) {
		prismBatch.removeSlot(count);
	}

	public final void releaseFan(int count) {
		fanBatch.removeSlot(count);
	}

	/**
	 * Only resets counts: vertex and color arrays keep their old contents, pools and fragments in
	 * flight are untouched and no rebuild is called. Later adds overwrite from slot 0.
	 */
	public final void clear() {
		wallBatch.count = 0;
		prismBatch.count = 0;
		fanBatch.count = 0;
	}

	/**
	 * Each draw method hands its batch the pool of the same kind.
	 */
	public final void drawWalls(GL10 gl, long time) {
		wallBatch.draw(gl, time, wallPool);
	}

	public final void drawPrisms(GL10 gl, long time) {
		prismBatch.draw(gl, time, prismPool);
	}

	public final void drawFans(GL10 gl, long time) {
		fanBatch.draw(gl, time, fanPool);
	}
}
