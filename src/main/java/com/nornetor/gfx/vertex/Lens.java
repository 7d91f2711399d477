/*
 * Holds a distance value linearly interpolated between a start and an end by a parameter t, along
 * with span, half span, scale and far-plane settings. setRange stores new bounds and then
 * re-applies the current t through setT, so value follows the latest range. getAngleValue rescales
 * that value for another field of view.
 */
package com.nornetor.gfx.vertex;

public class Lens {
  private float start, end;
  private float value, t;
  private float span = 300;
  /** the FOV */
  private float angle = (float) Math.PI / 2;
  private float scale = 1;
  private float farPlane = 10000;
  /**
   * Derived once from the starting span, so 300 gives 150; setSpan and setHalfSpan change the two
   * independently.
   */
  private float halfSpan=span/2;

  {
    // This runs after the field initializers above, so angle is already pi/2; with t still 0,
    // value becomes start, which is 0.
    setRange(0, 0.13f, angle);
  }

  public void setT(float t1) {
    t = t1;
    // With start 0, end 0.13 and t 0.5, value becomes 0.065.
    value = start + (end - start) * t1;
  }

  public void setRange(float start1, float end1, float angle1) {
    start = start1;
    end = end1;
    angle = angle1;
    setT(t);
  }

  public final boolean isMoving() {
    // False when t is 0 or when start equals end.
    return value != start;
  }

  public final float getSpan() {
    return span;
  }

  /**
   * @param angle1
   * @return a distance value modified to accomodate new angle
   */
  public final float getAngleValue(float angle1) {
    // Scales by the ratio of half-angle tangents: value 0.1 at pi/2 (tan of half is 1), asked for
    // pi/3, gives tan(pi/6) times 0.1, about 0.0577.
    return angle1 == this.angle ? value : (float) (Math.tan(angle1 / 2) / Math.tan(this.angle / 2)) * value;
  }

  public final float getHalfSpan() {
    return halfSpan;
  }

  public void setSpan(float span1) {
    span = span1;
  }

  public final float getScale() {
    return scale;
  }

  public void setHalfSpan(float halfSpan1) {
    halfSpan = halfSpan1;
  }

  public final float getFarPlane() {
    return farPlane;
  }

  public void setScale(float scale1) {
    scale = scale1;
  }

  public void setFarPlane(float farPlane1) {
    farPlane = farPlane1;
  }
}
