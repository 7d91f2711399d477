/*
 * Abstract drawing base that keeps a clip rectangle, a transform of offsets and sizes, a color
 * held in flags and the current Painter. setTransform, setClipAndTransform and drawShape only
 * store the transform; drawFlags and setFlags store the color and push the transform to the
 * subclass through applyTransform. The Interpolator methods map values against activeRect.
 */
package com.nornetor.render.anim;

import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.GeometricShape;
import com.nornetor.geometry.Rect2D;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.pool.BaseNode;
import com.nornetor.drawable.sprite.Bitmap2;

public abstract class Graphics extends BaseNode implements Interpolator {

  protected float offsetX;
  protected float offsetY;
  protected float scaleX;
  protected float scaleY;
  protected int flags;

  private Painter currentPainter;


  protected final Rect2D clip = new Rect2D();
  private Rect2D tmpRect = new Rect2D();

  protected final SceneController target;
  protected ValueStack pipeline;
  protected Rect2D activeRect;

  public Graphics(SceneController target, int mode) {
    // createPipeline runs inside this constructor, before a subclass's own field initializers, so
    // overrides must not depend on them.
    super(target == null ? null : target.getHost(), 101, mode);
    this.target = target;
    this.pipeline = createPipeline();
    // activeRect starts as the clip object itself, so the Interpolator methods follow later clip
    // changes.
    this.activeRect = this.clip;
  }

  abstract protected ValueStack createPipeline();

  private void setPainter(Painter currentPainter) {
    this.currentPainter = currentPainter;
  }

  @Override
  public final float getAlphaOf(final float sign) {
    return GeometryUtils.normalizeAlongX(this.activeRect, sign);
  }

  public abstract void drawRect(float x1, float y1, float x2, float y2);

  public void drawFlags(int mask1, int mask2) {
    // Only bit 0 of mask2 matters: when set, mask1 becomes the color flags and the stored
    // transform goes through applyTransform.
    if ((mask2 & 1) != 0) {
      storeFlags(mask1);
      applyTransform(this.offsetX, this.offsetY, this.scaleX, this.scaleY);
    }
  }

  public void drawRegion(Bitmap2 bitmap, float start, float begin, float sizeX,
      float sizeY, int mask, float srcX, float srcY, float srcWidth,
      float srcHeight, int transform) {
    // Subclasses that support scaled drawing must override this; otherwise drawRegionSized throws
    // too.
    throw new IllegalArgumentException(
        "Gfx.drawRegion(): Gfx subclass does not support image scaling!");
  }

  // the target size is passed on as the source size as well
  public void drawRegionSized(Bitmap2 bitmap, float getRendered, float endX,
      float sizeX, float sizeY, int mask, float lumins, float position,
      int origin) {
    this.drawRegion(bitmap, getRendered, endX, sizeX, sizeY, mask, lumins,
        position, sizeX, sizeY, origin);
  }

  public void attachPainter(Painter painter, Object data) {
    this.setPainter(painter);
  }

  public void drawShape(GeometricShape shape) {
    if (shape instanceof AxisBox) {
      final AxisBox p = (AxisBox) shape;
      // Converts min and max corners into origin and size: minX 10 and maxX 30 give width 20.
      // Shapes of other types are ignored.
      setTransform(p.minX, p.minY, p.maxX-p.minX, p.maxY-p.minY);
    } else if (shape instanceof Rect2D) {
      this.setTransformRect((Rect2D) shape);
    }
  }

  public final void setTransformRect(Rect2D sign) {
    setTransform(sign.x, sign.y, sign.width, sign.height);
  }

  @Override
  public final float getGreenOf(float local) {
    return GeometryUtils.normalizeAlongY(this.activeRect, local);
  }

  public abstract void clipRect(float x, float y, float width, float height);

  public void storeFlags(int sign) {
    flags = sign;
  }

  public final void clipIfChanged(final int offsetX, final int offsetY,
      final int endX, final int width) {
    // Skips the reset when nothing changed; the third and fourth arguments become the clip's width
    // and height.
    if (!this.clip.matches(offsetX, offsetY, endX, width)) {
      setClipAndTransform(offsetX, offsetY, endX, width);
    }
  }

  @Override
  public final float getBlueOf(float currentValue) {
    return GeometryUtils.toLocalX(this.activeRect, currentValue);
  }

  public void clearPainter() {
    this.setPainter(null);
  }

  public abstract void applyTransform(float offsetX, float offsetY,
      float scaleX, float scaleY);

  final public void setColorAlpha(int color, int alpha) {
    // Alpha 255 leaves the color alone; otherwise the top byte is scaled, so 0xFF336699 with alpha
    // 128 stores 0x80336699. Unlike setFlags, applyTransform is not called.
    if (alpha != 255) {
      color = ColorUtil.scaleChannelByte(color, 0, alpha);
    }
    storeFlags(color);
  }

  protected void setClipAndTransform(final int x, final int y,
      final int width, final int height) {
    this.clip.set(x, y, width, height);
    setTransform(x, y, width, height);
  }

  @Override
  public final float getRedOf(float currentValue) {
    return GeometryUtils.toLocalY(this.activeRect, currentValue);
  }

  public void setTransform(final float i, final float j, final float k,
      final float l) {
    this.offsetX = i;
    this.offsetY = j;
    this.scaleX = k;
    this.scaleY = l;
  }

  @Override
  public final float normalizeX(float value) {
    // Float divided by the int width, so a zero-width rectangle gives Infinity or NaN rather than
    // an exception.
    return value / this.activeRect.width;
  }

  @Override
  public final float normalizeY(float value) {
    return value / this.activeRect.height;
  }

  public void setFlags(int c) {
    this.drawFlags(c, 1);
  }

  public final Painter getPainter() {
    return currentPainter;
  }

  public final int getClipX() {
    return this.clip.width;
  }

  public final int getClipY() {
    return this.clip.height;
  }

  public final int getColor() {
    return flags;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (this.currentPainter != null) {
      clearPainter();
    }
  }

}
