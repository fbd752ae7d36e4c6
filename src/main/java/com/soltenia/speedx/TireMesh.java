package com.soltenia.speedx;

/**
 * One axle of the menu car with its two tyres; used as part 2 (rear) and part 3 (front).
 */
final class TireMesh extends PartMesh {
	TireMesh() {
		super(0.3f, new float[] { 8, 0, 0, 0.15f, 0.15f, 0.15f, 0.3f, 0.4f },
				new float[] { 8, 0, 0, 0.15f, 0.15f, 0.15f, -0.4f, -0.3f });
	}
}
