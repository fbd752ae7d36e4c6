package com.soltenia.speedx;

import android.util.FloatMath;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.Color2;
import com.soltenia.glu.GLVector;
import com.soltenia.glu.vertexarray.ColorArray;
import com.soltenia.speedx.model.ShapeModel;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A data holder to prepare and render a low-res 3D model of a shape.
 */
public final class ShipRenderer {

	/* Tint color for the ship. */
	public static final Color2 tint = new Color2(0.9f, 0.3f, 0.6f);

	/* Polygon data of the model. */
	private ShapeModel model;
	/* Line segments from the model center outward through each mesh vertex. */
	private ColorArray overlay = new ColorArray();
	/* Vertices of the segments added by {@link #emit(GLVector, GLVector)}. */
	private IntBuffer vertexBuffer;
	/* Color data for {@link #vertexBuffer}. */
	private IntBuffer colorBuffer;
	/* Number of segments added since the last reset. */
	private int vertexCount;

	/**
	 * Creates the model of a standard tessellated ship.
	 */
	public ShipRenderer() {
		Random rnd = new Random();

		ShipMesh mesh = new ShipMesh();
		model = ShapeModel.fromMesh(mesh);
		GLVector center = model.getCenter();
		Color2 edgeColor = new Color2(tint.getRed(), tint.getGreen(), tint.getBlue(), 1f);
		Color2 outerColor = new Color2(tint.getRed(), tint.getGreen(), tint.getBlue(), 0.1f);

		// Populate arrays with actual color
		int inner = edgeColor.toPackedColor();
		int outer = outerColor.toPackedColor();
		// Corners are collected in a set before the overlay is built, so each one gives one
		// overlay line.
		Set<GLVector> hull = new HashSet<GLVector>();
		// The flat vertex array is read as x, y, z triples, so its length must be a multiple of 3.
		for (int i = 0; i < mesh.vertices.length; i += 3)
			hull.add(new GLVector(mesh.vertices[i], mesh.vertices[i + 1], mesh.vertices[i + 2]));
		GLVector offset = new GLVector();
		GLVector edgePt = new GLVector();
		GLVector outerPt = new GLVector();
		// 60 ints hold 20 vertices of 3 fixed-point values, so at most 10 emit calls fit between
		// resets. This matches the 20 colors below.
		vertexBuffer = BufferUtil.newIntBuffer(60);
		colorBuffer = BufferUtil.newIntBuffer(20);
		for (GLVector corner: hull) {
			// Offset of the corner from the model center
			GLVector.add(corner, GLVector.negate(center, offset), offset);
			GLVector.add(center, GLVector.mul(0.5f, offset, edgePt), edgePt);
			// nextFloat is in [0,1), so each outer point lies 1.5 to 2.5 times the offset from the
			// center. The spread differs on every construction.
			GLVector.add(center, GLVector.mul(1.5f + rnd.nextFloat(), offset, outerPt), outerPt);
			ColorArray.addColor(overlay, edgePt.x, edgePt.y, edgePt.z, inner);
			ColorArray.addColor(overlay, outerPt.x, outerPt.y, outerPt.z, outer);
		}
		
		// Populate color buffer
		Color2 tmp = new Color2();
		// t = i/9 runs from 0 to 1 inclusive. The first pair gets the edge color and the last pair
		// the outer color. Each color is written twice, once for each vertex of an emitted pair.
		for (int i = 0; i < 10; i++) {
			int c = Color2.lerp(edgeColor, outerColor, i / 9f, tmp).toPackedColor();
			colorBuffer.put(c); colorBuffer.put(c);
		}
		// Rewound so GL reads the colors from the first entry.
		colorBuffer.position(0);
	}

	/**
	 * Resets transient positions buffer.
	 */
	public void reset() {
		vertexCount = 0;
		// The next emit then overwrites from the start.
		vertexBuffer.position(0);
	}

	/**
	 * Appends a pair of vertices to the positions buffer.
	 * @param first first vertex
	 * @param second second vertex
	 */
	public void emit(GLVector first, GLVector second) {
		vertexCount++;
		first.put(vertexBuffer);
		second.put(vertexBuffer);
	}

	/**
	 * Prepares buffer for passing it to GL.
	 */
	public void rewind() {
		// Keeps vertexCount and only moves the read position back to the first vertex.
		vertexBuffer.position(0);
	}

	/**
	 * Preprocesses model and uploads data to the graphics hardware.
	 * @param gl command queue
	 */
	public void prepare(GL10 gl) {
		model.compile(gl);
		overlay.compile(gl);
	}

	/**
	 * Draws the model, the line overlay and the emitted vertices.
	 */
	public void draw(GL10 gl, long elapsed, float x, float y, float z) {
		// Without per-vertex colors, the model takes the single glColor4f tint below.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		
		// Draw the model
		GLVector center = model.getCenter();
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		// The model is moved to its center, scaled and rotated, then moved back, so it spins about
		// its own center and not the origin. Changing this order changes the pivot.
		gl.glTranslatef(center.x, center.y, center.z);
		gl.glScalef(0.08f, 0.08f, 0.08f);
		// Angles are in degrees. At elapsed = 2000 this gives 400 degrees about Y and -666.7
		// degrees about Z.
		gl.glRotatef(elapsed / 5f, 0f, 1f, 0f);
		gl.glRotatef(-elapsed / 3f, 0f, 0f, 1f);
		gl.glTranslatef(-center.x, -center.y, -center.z);
		// Draw the model translucent, without depth buffer updates
		gl.glEnable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl.glDepthMask(false);
		gl.glColor4f(tint.getRed(), tint.getGreen(), tint.getBlue(), 0.5f);
		model.draw(gl);
		// The overlay and the emitted strip carry per-vertex colors.
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glPopMatrix();
		
		// Draw the line overlay
		overlay.draw(gl);

		// Draw the overlay again in three scaled, rotating layers
		drawLayer(gl, x, y, z, -elapsed / 6f, elapsed / 2f, 0.08f + 0.02f * FloatMath.sin(elapsed / 1000f));
		// Layer scales swing between 0.06 and 0.10 for the first and third layers, and between
		// 0.07 and 0.11 for the second.
		drawLayer(gl, x, y, z, elapsed / 4.5f, elapsed / 5.5f, 0.09f + 0.02f * FloatMath.cos(elapsed / 700f));
		drawLayer(gl, x, y, z, -elapsed / 3f, elapsed / 5.5f, 0.08f + 0.02f * FloatMath.sin(elapsed / 600f));
		
		// Draw the emitted vertices
		if (gl instanceof GL11) {
			GL11 gl11 = (GL11) gl;
			// With buffer 0 bound, the pointers below refer to client-side IntBuffers.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		if (vertexCount > 0) {
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
			// Each emit adds two vertices. The strip joins consecutive pairs into quads shaded by
			// the lerped colors.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexCount << 1);
		}

		// The color array is left disabled for whatever is drawn next.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
	/**
	 * Sets no pointers of its own and reuses those current at the call. In draw it runs right
	 * after overlay.draw.
	 */
	private void drawLayer(GL10 gl, float x, float y, float z,
			float angleY, float angleZ, float scale) {
		GLVector center = model.getCenter();
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glTranslatef(center.x, center.y, center.z);
		// X is stretched three times as far as Y and Z.
		gl.glScalef(3f * scale, scale, scale);
		gl.glRotatef(angleY, 0f, 1f, 0f);
		gl.glRotatef(angleZ, 0f, 0f, 1f);
		gl.glTranslatef(-center.x, -center.y, -center.z);
		gl.glDrawArrays(GL10.GL_LINES, 0, overlay.getCount());
		gl.glPopMatrix();
	}
}
