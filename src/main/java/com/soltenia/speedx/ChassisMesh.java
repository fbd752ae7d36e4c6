package com.soltenia.speedx;

/**
 * The menu car's flat chassis (part 1).
 */
final class ChassisMesh extends PartMesh {
	ChassisMesh() {
		super(1.2f, box(-0.65f, 0.05f, -0.3f, 0.65f, 0.15f, 0.3f));
	}
}
