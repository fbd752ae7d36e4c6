package com.soltenia.speedx;

import android.util.FloatMath;

import com.soltenia.glu.GLVector;
import com.soltenia.speedx.model.MeshData;
import com.soltenia.speedx.model.ShapeModel;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fly in animation effect in which the car dynamically assembles over
 * several frames.
 *
 */
public final class FlyInAnimation {

  private MeshData[] parts = {
    new WheelMesh(), new ChassisMesh(), new TireMesh(), new TireMesh(),
    new SpoilerMesh(), new BodyMesh()
  };

  /**
   * Start time of each part, in draw's t units; indices match parts.
   */
  private float[] delays = {
    0, 1.25f, 0.5f, 1.0f, 0.75f, 0.25f
  };

  ShapeModel[] shapes;
  
  private GLVector[] axes;

  private float[] angles;
  
  public FlyInAnimation() {
    shapes = new ShapeModel[parts.length];
    this.axes = new GLVector[parts.length];
    this.angles = new float[parts.length];
    
    // Unit axis and starting angle in degrees per part. The angle unwinds to zero as the part
    // lands.
    axes[0] = new GLVector(0.29533136f, -0.905982f, -0.30327532f);
    angles[0] = -200.38623f;
    axes[1] = new GLVector(0.8190776f, -0.26457697f, 0.5090293f);
    angles[1] = -215.66861f;
    axes[2] = new GLVector(-0.6991754f, 0.3572675f, -0.61928487f);
    angles[2] = -335.22464f;
    axes[3] = new GLVector(-0.69312084f, 0.42693043f, 0.5807873f);
    angles[3] = -324.31015f;
    axes[4] = new GLVector(-0.32492965f, -0.82248527f, -0.46683905f);
    angles[4] = -278.61792f;
    axes[5] = new GLVector(0.19207956f, -0.16813897f, 0.9668685f);
    angles[5] = -280.77454f;
  }

  /**
   * Create resources for mesh display.  Must be called once for renderer
   * before draw can occur.
   */
  public final void load(GL10 gl) {
    // Must run before draw; until then shapes holds nulls.
    int n = parts.length;
    for (int i=0; i<n; i++) {
      shapes[i] = ShapeModel.fromMesh(parts[i]);
      shapes[i].compile(gl);
    }
  }
  
  public final void draw(GL10 gl, float t) {
    int n = shapes.length;
    for (int i=0; i<n; i++) {
      ShapeModel shape = shapes[i];
      
      // A part is drawn only once its delay has passed; it then flies in
      // from the distance while unrotating about its pivot.
      
      if (t > delays[i]) {
        // ratio reaches 1 at 0.8 after the delay, and invRatio at 0.4. Example: 0.2 in gives ratio
        // 0.25, sqrt 0.5, z -5, half the angle, invRatio 0.5.
        float ratio = Math.max(0, Math.min(1, 1.25f*(t-delays[i])));
        float invRatio = Math.max(0, Math.min(1, 2*ratio));
        GLVector pivot = shape.getCenter(); 
        
        gl.glPushMatrix();

        // Spread parts sideways and move them in from the distance.
        gl.glTranslatef(0.60f*(i-3.0f) * invRatio, -0.25f, -10 * (1-FloatMath.sqrt(ratio)));

        // Rotate about the shape's pivot.
        gl.glTranslatef(pivot.x, pivot.y, pivot.z);
        
        // The square root makes parts close in fast at first and slow down near the end.
        float angle = (1-FloatMath.sqrt(ratio)) * angles[i];
        try {
          gl.glRotatef(angle, axes[i].x, axes[i].y, axes[i].z);
        } catch (Throwable ignored) {
        }

        // Undo the translation term.
        gl.glTranslatef(-pivot.x, -pivot.y, -pivot.z);

        shape.draw(gl);
        // Push and pop keep each part's transforms from carrying over to the next.
        gl.glPopMatrix();
      }
    }
  }

}
