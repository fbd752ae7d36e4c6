package com.soltenia.speedx;

/**
 * The menu car's rear wing on its two struts (part 4).
 */
final class SpoilerMesh extends PartMesh {
	SpoilerMesh() {
		super(-0.6f, box(-0.7f, 0.42f, -0.35f, -0.5f, 0.47f, 0.35f),
				box(-0.62f, 0.25f, -0.2f, -0.58f, 0.42f, -0.16f),
				box(-0.62f, 0.25f, 0.16f, -0.58f, 0.42f, 0.2f));
	}
}
