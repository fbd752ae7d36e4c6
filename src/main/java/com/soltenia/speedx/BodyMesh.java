package com.soltenia.speedx;

/**
 * The menu car's body with its cockpit (part 5).
 */
final class BodyMesh extends PartMesh {
	BodyMesh() {
		super(-1.2f, box(-0.6f, 0.15f, -0.25f, 0.6f, 0.3f, 0.25f),
				new float[] { 6, 0, -0.05f, 0.3f, 0.25f, 0.12f, -0.15f, 0.15f });
	}
}
