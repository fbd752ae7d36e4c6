/*
 * One CameraSpline control point: a position and a tangent, both changed in place.
 */
package com.soltenia.speedx;

import com.soltenia.glu.GLVector;

final class SplineNode {
  
  GLVector position = new GLVector();
  GLVector tangent = new GLVector();
  
  @Override
  public final String toString() {
    return position + " " + tangent;
  }
  
}
