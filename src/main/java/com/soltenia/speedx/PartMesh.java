package com.soltenia.speedx;

import com.soltenia.speedx.model.MeshData;

/**
 * Geometry of a menu car part: closed prisms along z, each with a regular polygon as cross-section.
 * The car runs along x. FlyInAnimation lands part i shifted by 0.6 * (i - 3) on x, so each part is
 * placed that far the other way.
 */
abstract class PartMesh implements MeshData {

	private final float[] vertices;
	private final int[] indices;

	/**
	 * Each prism is {sides, phase (radians), centre x, centre y, radius x, radius y, z0, z1}; the
	 * part is moved by shiftX on x.
	 */
	PartMesh(float shiftX, float[]... prisms) {
		int vertexCount = 0, indexCount = 0;
		for (float[] p : prisms) {
			vertexCount += 2 * (int) p[0] + 2;
			indexCount += 12 * (int) p[0];
		}
		vertices = new float[vertexCount * 3];
		indices = new int[indexCount];
		int v = 0, i = 0;
		for (float[] p : prisms) {
			int n = (int) p[0];
			int base = v / 3;
			// Vertex base + k is ring k at z0, base + n + k ring k at z1, then the two cap centres.
			for (int end = 0; end < 2; end++) {
				for (int k = 0; k < n; k++) {
					double angle = p[1] + 2 * Math.PI * k / n;
					vertices[v++] = shiftX + p[2] + p[4] * (float) Math.cos(angle);
					vertices[v++] = p[3] + p[5] * (float) Math.sin(angle);
					vertices[v++] = p[6 + end];
				}
			}
			for (int end = 0; end < 2; end++) {
				vertices[v++] = shiftX + p[2];
				vertices[v++] = p[3];
				vertices[v++] = p[6 + end];
			}
			// Counter-clockwise seen from outside, so face normals point outward.
			for (int k = 0; k < n; k++) {
				int k1 = (k + 1) % n;
				int[] tris = {
					base + k, base + k1, base + n + k1,
					base + k, base + n + k1, base + n + k,
					base + 2 * n, base + k1, base + k,
					base + 2 * n + 1, base + n + k, base + n + k1
				};
				System.arraycopy(tris, 0, indices, i, 12);
				i += 12;
			}
		}
	}

	/** A box from (x0, y0, z0) to (x1, y1, z1) as a four-sided prism. */
	static float[] box(float x0, float y0, float z0, float x1, float y1, float z1) {
		final float root2 = (float) Math.sqrt(2);
		return new float[] { 4, (float) (Math.PI / 4), (x0 + x1) / 2, (y0 + y1) / 2,
				(x1 - x0) / 2 * root2, (y1 - y0) / 2 * root2, z0, z1 };
	}

	@Override
	public final int[] getIndices() {
		return indices;
	}

	@Override
	public final float[] getVertices() {
		return vertices;
	}
}
