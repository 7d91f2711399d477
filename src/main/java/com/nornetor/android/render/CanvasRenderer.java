/*
 * Implements the glyph-font drawing calls on top of an Android Canvas. attachPainter supplies the
 * Canvas and clearPainter drops it, so every draw call must come between those two calls. Colour,
 * line, rectangle, clip and bitmap-region calls all go through one shared Paint and reusable
 * scratch rects. The Paint's style is switched per call between stroke and fill.
 */
package com.nornetor.android.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.nornetor.drawable.sprite.AbstractGlyphFont;
import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Rect2D;
import com.nornetor.render.anim.ColorUtil;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.render.anim.Painter;

/**
 * Draws onto the Canvas given to attachPainter. Shared Paint and scratch rects are reused on every
 * call, so one instance must not draw from two threads at once.
 */
public class CanvasRenderer extends AbstractGlyphFont
{
  private Canvas canvas;

  private Rect bitmapRect = new Rect();
  private Rect tempRect = new Rect();
  private RectF rectF = new RectF();
  private Paint paint = new Paint();
  private Matrix matrix = new Matrix();
  private int[] dimensions = new int[2];
  private Rect2D scratchRegion = new Rect2D();
  private AxisBox offset = new AxisBox();

    
  public CanvasRenderer(FontResource font)
  {
    super(font);
  }


  private void setCanvas(Canvas canvas)
  {
    this.canvas = canvas;
  }    

  @Override
  public void drawRect(float x1, float y1, float x2, float y2)
  {
    // Despite the name, this draws a single line from (x1, y1) to (x2, y2) with the current paint
    // colour.
    canvas.drawLine(x1, y1, x2, y2, paint);
  }


  @Override
  public void drawFlags(int colour, int whichValues)
  {
    // Only bit 1 of whichValues is acted on, and other bits are ignored.
    if((whichValues & 1) != 0)
    {    
      int packedAlpha = ColorUtil.getChannel(colour, 0);
      // When channel 0 is zero, the whole canvas is wiped to transparent with CLEAR. Otherwise the
      // colour is stored and a filled rectangle is drawn over the inherited offset and scale area.
      if(packedAlpha == 0)
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      else
      {
        setFlags(colour);
        applyTransform(offsetX, offsetY, scaleX, scaleY);
      }
    }
  }


  @Override
  public void drawRegionSized(Bitmap2 image, float x, float y, float width, float height,
     int transform, float targetX, float targetY, int alignment)
  {
    Rect src = bitmapRect;
    RectF dst = rectF;
    
    src.left = (int)x;
    src.top = (int)y;
    // The source rect truncates each edge on its own. With x = 1.7 and width = 2.6, left becomes 1
    // and right becomes (int)4.3 = 4. The destination keeps float precision.
    src.right = (int)(x + width);
    src.bottom = (int)(y + height);
    
    dst.left = targetX;
    dst.top = targetY;
    dst.right = dst.left + width;
    dst.bottom = dst.top + height;
    boolean translate = false;
           
    Canvas canvas = this.canvas;
    // Alignment 9 with transform 0 draws straight at the target, with no canvas state change.
    if((alignment != 9) || (transform != 0))
    {
      if(transform == 0)// No transform: only offset for alignment
      {
        GeometryUtils.layoutRect(0, 0, 0, width, height, 0, alignment, 0, offset);
        dst.offset(offset.minX, offset.minY);
      }
      else
      {
        // The transformed path calls save, and the flag makes sure restore runs only after the
        // draw that needed the changed matrix. This leaves later calls untransformed.
        translate = true;

        canvas.save();
        if(alignment != 9)
        {
          GeometryUtils.layoutRect(0, 0, 0, width, height, 0, alignment, transform, offset);
          canvas.translate(offset.minX, offset.minY);
        }

        // setRotatedBounds reuses offset, so the alignment translate above must be applied before
        // offset is overwritten.
        GeometryUtils.setRotatedBounds(width, height, transform, offset);
        
        canvas.translate(-offset.minX, -offset.minY);
        
        // Radians to degrees
        float degrees = GeometryUtils.rotationRadians(transform) * 57.295776F;
        if(degrees != 0)
          canvas.rotate(degrees, targetX, targetY);
      
        // Mirror horizontally around targetX
        if(GeometryUtils.isHighSlot(transform))
        {
          canvas.translate(-targetX, 0);
          canvas.scale(-1, 1);
          canvas.translate(-3 * targetX, 0);
        }
      }
    }
    // The image must be a BitmapTexture, because any other Bitmap2 fails this cast.
    canvas.drawBitmap(((BitmapTexture)image).getBitmap(), src, dst, paint);

    if(translate)
      canvas.restore();    
  } 

  @Override
  public void attachPainter(Painter painter, Object parent)
  {
    super.attachPainter(painter, parent);
    // The parent object is taken as the Canvas that all later draw calls use.
    setCanvas((Canvas)parent);
  }


  @Override
  public void setTransform(float x, float y, float width, float height)
  {
    rectF.left = x;
    rectF.top = y;
    rectF.right = x + width;
    rectF.bottom = y + height;

    // The style is set on every call because applyTransform shares the same Paint.
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(rectF, paint);
  }
    
  @Override
  public void setFlags(int colour)
  {
    super.setFlags(colour);
    paint.setColor(colour);
  }
    
  @Override
  public void clearPainter()
  {
    super.clearPainter();
    // Until the next attachPainter, any draw call would throw on the null canvas.
    setCanvas((Canvas)null);
  }

  @Override
  public void applyTransform(float x, float y, float width, float height)
  {
    RectF rectF = this.rectF;
    rectF.left = x;
    rectF.right = x + width;
    rectF.top = y;
    rectF.bottom = y + height;
    
    paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(rectF, paint);
  }


  @Override
  public void clipRect(float x, float y, float width, float height)
  {
    // REPLACE sets the clip to this rectangle instead of intersecting it with the current clip.
    canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
  }

  public final Canvas getCanvas()
  {
    return canvas;
  }

}
