/*
 * Extends Gradient by storing derived float parameters each time the center, angle or spread is
 * set, so they need no recomputing later. depthParams holds the center end value, a reciprocal
 * range and the angle, and vectorParams holds the spread color as floats.
 */
package com.nornetor.gl.cache;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.sprite.appearance.Gradient;

/**
 * GradientParams extends Gradient to cache parameters for convenience.
 */
public class GradientParams extends Gradient {
  /**
   * Package-private arrays of fixed length 3, filled by the overridden setters.
   */
  final float[] depthParams = new float[3];
  final float[] vectorParams = new float[3];
  private int mode3;

  public GradientParams(GradientParams o) {
    super(o);
    // The arrays are copied element by element, so a copy never shares parameter storage with its
    // source.
    System.arraycopy(o.depthParams, 0, this.depthParams, 0, this.depthParams.length);
    System.arraycopy(o.vectorParams, 0, this.vectorParams, 0, this.vectorParams.length);
    this.mode3 = o.mode3;
  }

  public GradientParams(GeometryFactory factory) {
    super(factory);
    reset();
  }

  @Override
  public void setAngle(float angle) {
    super.setAngle(angle);
    this.depthParams[2] = angle;
  }

  @Override
  public void setCenter(float p, float q) {
    super.setCenter(p, q);
    // depthParams[1] is 1/(q - p), so p=0.2 and q=0.7 give 2.0; when p equals q it stores q
    // instead, avoiding a division by zero.
    this.depthParams[0] = q;
    if (p == q) {
      this.depthParams[1] = q;
    } else {
      this.depthParams[1] = 1.0f / (q - p);
    }
  }

  @Override
  public void setSpread(int s) {
    super.setSpread(s);
    // ColorUtil.colorToFloats unpacks the int s into vectorParams starting at index 0.
    ColorUtil.colorToFloats(s, 0, this.vectorParams, 0);
  }

  @Override
  public Object copy() {
    return new GradientParams(this);
  }
}
