package com.soltenia.speedx.model;

import com.soltenia.glu.GLVector;
import com.soltenia.glu.vertexarray.NormalArray;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A mesh unrolled into separate triangles, each vertex with its face normal, so it can be drawn
 * lit or in a single colour.
 */
public final class ShapeModel {

	private final NormalArray triangles = new NormalArray();
	/* Mean of the mesh vertices. */
	private final GLVector center = new GLVector();

	private ShapeModel() {
	}

	public static ShapeModel fromMesh(MeshData mesh) {
		ShapeModel model = new ShapeModel();
		float[] v = mesh.getVertices();
		int[] indices = mesh.getIndices();
		for (int i = 0; i < v.length; i += 3) {
			model.center.x += v[i];
			model.center.y += v[i + 1];
			model.center.z += v[i + 2];
		}
		GLVector.mul(3f / v.length, model.center, model.center);
		GLVector a = new GLVector(), b = new GLVector(), normal = new GLVector();
		for (int i = 0; i + 2 < indices.length; i += 3) {
			int i0 = indices[i] * 3, i1 = indices[i + 1] * 3, i2 = indices[i + 2] * 3;
			a.set(v[i1] - v[i0], v[i1 + 1] - v[i0 + 1], v[i1 + 2] - v[i0 + 2]);
			b.set(v[i2] - v[i0], v[i2 + 1] - v[i0 + 1], v[i2 + 2] - v[i0 + 2]);
			GLVector.normalizedCross(a, b, normal);
			for (int k = 0; k < 3; k++) {
				int vi = indices[i + k] * 3;
				NormalArray.addNormal(model.triangles, v[vi], v[vi + 1], v[vi + 2], normal.x, normal.y, normal.z);
			}
		}
		return model;
	}

	public GLVector getCenter() {
		return center;
	}

	public void compile(GL10 gl) {
		triangles.compile(gl);
	}

	/**
	 * Draws the triangles with the vertex and normal arrays; the caller enables the client states.
	 */
	public void draw(GL10 gl) {
		triangles.draw(gl);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, triangles.getCount());
		// Client arrays drawn next must not read from this model's buffer object.
		if (gl instanceof GL11)
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	}
}
