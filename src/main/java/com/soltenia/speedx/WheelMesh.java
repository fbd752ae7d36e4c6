package com.soltenia.speedx;

/**
 * The menu car's steering wheel, in the cockpit (part 0).
 */
final class WheelMesh extends PartMesh {
	WheelMesh() {
		super(1.8f, new float[] { 8, 0, 0.1f, 0.42f, 0.08f, 0.08f, -0.02f, 0.02f });
	}
}
