package com.soltenia.speedx;

import android.util.FloatMath;

import com.soltenia.glu.BufferUtil;
import com.soltenia.glu.GLVector;

import java.util.Random;

/**
 * Computes a Hermite spline path through randomly generated points.
 * 
 * <p/>
 * Not thread-safe.
 *
 */
public final class CameraSpline {

  private SplineNode[] nodes;

  private float spacing;

  private boolean straight = false;

  /**
   * Upper bound in radians, 30 degrees, on the turn between consecutive spline segments.
   */
  private float maxAngle = 0.5235988f;

  /**
   * Curve parameter of nodes[0]. It grows by one each time the nodes shift, so t - baseT indexes
   * nodes.
   */
  private float baseT = 0;

  private float t = 1;

  private GLVector tangent;

  private GLVector tmpDir;

  private Quaternion rotation;

  private Random random;

  public CameraSpline(Random random, float spacing, boolean straight) {
    // Fixed window of 8 nodes. It slides forward and never grows.
    this.nodes = new SplineNode[8];
    this.random = random;
    this.spacing = spacing;
    this.straight = straight;
    this.tangent = new GLVector();
    this.tmpDir = new GLVector();
    this.rotation = new Quaternion();

    for (int i = 0; i < nodes.length; i++) {
      nodes[i] = new SplineNode();
    }
  }

  public final void reset(GLVector position, GLVector tangent) {
    rotation.setRotation((2*random.nextFloat()-1) * 1.5707964f, (2*random.nextFloat()-1) * 1.5707964f);
    // The first four nodes lie straight along +z, 10*spacing apart, so the path starts straight.
    nodes[0].position.x = 0;
    nodes[0].position.y = 0;
    nodes[0].position.z = 0;
    nodes[1].position.x = 0;
    nodes[1].position.y = 0;
    nodes[1].position.z = 10 * spacing;
    nodes[2].position.x = 0;
    nodes[2].position.y = 0;
    nodes[2].position.z = 20 * spacing;
    nodes[3].position.x = 0;
    nodes[3].position.y = 0;
    nodes[3].position.z = 30 * spacing;

    for (int i = 4; i < nodes.length; i++) {
      generateNode(i);
    }

    GLVector p0 = nodes[0].position;
    GLVector p1 = nodes[1].position;
    // nodes[0] uses a one-sided difference, and the inner nodes central ones. The last node's
    // tangent is set only after it shifts down a slot, before evaluate can reach it.
    nodes[0].tangent.set(p1.x-p0.x, p1.y-p0.y, p1.z-p0.z);
    
    for (int i = 1; i < nodes.length - 1; i++) {
      computeTangent(i, nodes[i].tangent);
    }

    t = 1;
    baseT = 0;
    // Starts at t = 1 (nodes[1]), so segment 0 is never travelled.
    evaluate(1.0f, position, tangent);
  }
  
  public final void advance(GLVector position, GLVector tangent) {
    // Find a point on the spline curve that lies spacing units away from the
    // current position by stepping the curve parameter in increments of 0.01.
    float curT = t;
    float distSq = 0;
    float space = spacing;
    // Squared chord lengths are compared so no square root is taken per step.
    float spaceSq = space*space;
    
    GLVector basePos = positionAt(curT, this.tangent);

    float lastDistSq = distSq;
    float lastT = curT;
    while (distSq < spaceSq) {
      lastT = curT;
      curT += 0.01f;
      GLVector p = positionAt(curT, tmpDir);
      float dx = p.x - basePos.x;
      float dy = p.y - basePos.y;
      float dz = p.z - basePos.z;

      lastDistSq = distSq;
      distSq = dx*dx + dy*dy + dz*dz;
    }
    
    // Interpolate the parameter between the last two samples using the
    // distances along the curve.
    float interp = (space - FloatMath.sqrt(lastDistSq)) / 
          (FloatMath.sqrt(distSq)  - FloatMath.sqrt(lastDistSq));
    t = BufferUtil.lerp(lastT, curT, interp);
    
    evaluate(t, position, tangent);
    
    // If we've reached the edge of our precalculated spline points, create
    // another point and advance the spline. 
    if ((t-baseT) > nodes.length-3) {
      for (int i=1; i<nodes.length; i++) {
        SplineNode prev = nodes[i-1];
        SplineNode cur = nodes[i];
        prev.position.x = cur.position.x;
        prev.position.y = cur.position.y;
        prev.position.z = cur.position.z;
        prev.tangent.x = cur.tangent.x;
        prev.tangent.y = cur.tangent.y;
        prev.tangent.z = cur.tangent.z;
      }

      baseT += 1;
      generateNode(nodes.length-1);
      // Node length-2 now has a successor, so its central-difference tangent can be computed.
      computeTangent(nodes.length-2, nodes[nodes.length-2].tangent);
    }
  }

  public final void setMaxAngle(float angle) {
    maxAngle = angle;
  }

  private void evaluate(float t, GLVector outPosition, GLVector outTangent) {
    // Make t relative to the first stored node.
    t = t-baseT;
    
    // t - baseT must lie in [0, nodes.length-1) so nodes[i0+1] exists.
    int i0 = (int) t;
    float s = t - i0;
    
    // Hermite basis functions and their derivatives.
    final float s2 = s * s;
    final float inv = 1 - s;
    final float h00 = inv * inv * (1 + 2 * s);
    final float h10 = inv * inv * s;
    final float h01 = s2 * (3 - 2 * s);
    final float h11 = -s2 * inv;
    // h10_ is the derivative of h00 and h00_ that of h10. They are paired that way in the sums
    // below.
    final float h10_ = inv * (-6 * s);
    final float h00_ = 3 * s2 - 4 * s + 1;
    final float h01_ = -h10_;
    final float h11_ = 3 * s2 - 2 * s;

    // Take weighted sum of control points.  We both directly compute the position
    // of the spline, and compute the derivative, and normalize it to obtain 
    // the tangent to the spline. 
    GLVector node0 = nodes[i0].position;
    GLVector tan0 = nodes[i0].tangent;
    GLVector node1 = nodes[i0+1].position;
    GLVector tan1 = nodes[i0+1].tangent;
    outPosition.x = node0.x * h00 + tan0.x * h10 + node1.x * h01 + tan1.x * h11;
    outPosition.y = node0.y * h00 + tan0.y * h10 + node1.y * h01 + tan1.y * h11;
    outPosition.z = node0.z * h00 + tan0.z * h10 + node1.z * h01 + tan1.z * h11;
    
    float dx = node0.x * h10_ + tan0.x * h00_ + node1.x * h01_ + tan1.x * h11_;
    float dy = node0.y * h10_ + tan0.y * h00_ + node1.y * h01_ + tan1.y * h11_;
    float dz = node0.z * h10_ + tan0.z * h00_ + node1.z * h01_ + tan1.z * h11_;
    float mag = ((dx*dx + dy*dy + dz*dz));
    float scale = BufferUtil.invSqrt(mag);
    outTangent.x = dx * scale;
    outTangent.y = dy * scale;
    outTangent.z = dz * scale;
  }

  private GLVector positionAt(float t, GLVector outPosition) {
    // Same position formula as evaluate, without the derivative. Used by the arc-length search in
    // advance.
    int i0 = (int) (t - baseT);
    float s = t - i0 - baseT;
    final float s2 = s * s;
    final float inv = 1 - s;
    final float h00 = inv * inv * (1 + 2 * s);
    final float h10 = inv * inv * s;
    final float h01 = s2 * (3 - 2 * s);
    final float h11 = -s2 * inv;

    GLVector node0 = nodes[i0].position;
    GLVector tan0 = nodes[i0].tangent;
    GLVector node1 = nodes[i0+1].position;
    GLVector tan1 = nodes[i0+1].tangent;
    outPosition.x = node0.x * h00 + tan0.x * h10 + node1.x * h01 + tan1.x * h11;
    outPosition.y = node0.y * h00 + tan0.y * h10 + node1.y * h01 + tan1.y * h11;
    outPosition.z = node0.z * h00 + tan0.z * h10 + node1.z * h01 + tan1.z * h11;
    return outPosition;
  }

  private void generateNode(int i) {
    // Generate a new waypoint:
    //   (1) Compute the direction of the last spline segment.
    //   (2) Rotate it randomly, keeping the angle to it within maxAngle.
    //   (3) Place the new waypoint at a scaled distance from the last node
    //       in the rotated direction.
    int keepDirection = !straight && !random.nextBoolean() ? 0 : 1; 
    final GLVector node0 = nodes[i-2].position;
    final GLVector node1 = nodes[i-1].position;
    final GLVector tangent = this.tangent;
    final GLVector dir = this.tmpDir;
    
    // Compute normalized direction of the last spline segment.
    float x = node1.x - node0.x;
    float y = node1.y - node0.y;
    float z = node1.z - node0.z;
    float s = BufferUtil.invSqrt(x*x + y*y + z*z);
    tangent.x = x * s;
    tangent.y = y * s;
    tangent.z = z * s;
    
    // Resample direction through random rotations.
    float overflowThreshold = 5;
    int overflow = 0;
    float step;
    for (;;) {
      float v = random.nextFloat();
      // Both draws come from one v: the rotation range runs from pi/3 to pi/2 and the step from 10
      // to 20 times spacing.
      float range = 1.0471976f + 1.5707964f * v / 3.0f;
      step = (10 + 10 * v);
      if (keepDirection == 1) {
        rotation.m00 = 1;
        rotation.m01 = 0;
        rotation.m02 = 0;
        rotation.m03 = 0;
        rotation.m10 = 0;
        rotation.m11 = 1;
        rotation.m12 = 0;
        rotation.m13 = 0;
        rotation.m20 = 0;
        rotation.m21 = 0;
        rotation.m22 = 1;
        rotation.m23 = 0;
        rotation.m30 = 0;
        rotation.m31 = 0;
        rotation.m32 = 0;
        rotation.m33 = 1;
      }
      else {
        rotation.setRotation(2 * (random.nextFloat()-0.5f) * range, 
                   2 * (random.nextFloat()-0.5f) * range);
      }
      rotation.rotate(tangent, dir);
      
      if (keepDirection == 1) {
        // An identity rotation is accepted without the angle test.
        break;
      }
      else if (overflow > overflowThreshold) {
        // Too many rejected attempts: keep the current direction next time.
        keepDirection = 1;
      }
      // Accept the new direction if its angle to the current one lies
      // between 10 degrees and maxAngle.
      float angle = (float) Math.acos(GLVector.dot(tangent, dir));
      if (angle < maxAngle && angle > 0.17453292519943295) {
        break;
      }
      ++overflow;
    }
    
    // The new node sits step*spacing beyond node1 along the chosen direction.
    dir.x = dir.x * step * spacing + node1.x;
    dir.y = dir.y * step * spacing + node1.y;
    dir.z = dir.z * step * spacing + node1.z;
    nodes[i].position.set(dir);
    
    // Should never happen.
    if ((tangent.x == node1.x) && 
        (tangent.y == node1.y) && 
        (tangent.z == node1.z)) {
      throw new RuntimeException();
    }
  }

  private GLVector computeTangent(int i, GLVector tangent) {
    // Half the central difference. Needs 1 <= i <= nodes.length-2.
    GLVector node0 = nodes[i-1].position;
    GLVector node1 = nodes[i+1].position;
    tangent.x = (node1.x - node0.x) * 0.5f;
    tangent.y = (node1.y - node0.y) * 0.5f;
    tangent.z = (node1.z - node0.z) * 0.5f;
    return tangent;
  }
}
