package com.soltenia.speedx.model;

/**
 * Triangle mesh data: flat x, y, z vertex triples and index triples naming them.
 */
public interface MeshData {
	int[] getIndices();

	float[] getVertices();
}
