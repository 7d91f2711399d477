/*
 * Wraps an Android Bitmap as a Bitmap2 whose size and flags come from the bitmap. It can hand out
 * a Canvas-backed renderer that draws into the bitmap, copy the pixels out, and recycle the bitmap
 * when destroyed.
 */
package com.nornetor.android.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nornetor.drawable.sprite.Bitmap2;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.FontResource;
import com.nornetor.drawable.sprite.PlaceholderFont;
import com.nornetor.render.anim.Graphics;

public class BitmapTexture extends Bitmap2
{
  Bitmap bitmap;

  public BitmapTexture(Bitmap bitmap, BitmapFontLoader owner)
  {
    super(owner, bitmapFlags(bitmap));
    this.bitmap = bitmap;
    // Flag 16 is added only for mutable bitmaps and flag 32 only when the bitmap has alpha.
    setSize(bitmap.getWidth(), bitmap.getHeight());
    if(bitmap.isMutable())
      addFlags(16);
    if(bitmap.hasAlpha())
      addFlags(32);
  }


  public static final int bitmapFlags(Bitmap bitmap)
  {
    bitmap.getConfig();
    
    int flags = 1;
    return flags;
  }
    
  public final Bitmap getBitmap()
  {
    return bitmap;
  }

  @Override
  public Graphics getRenderer()
  {
    FontResource font = getHost().getFont();
    Graphics result = new CanvasRenderer(font);
    Canvas canvas = new Canvas(bitmap);
    result.attachPainter(new PlaceholderFont(font, this), canvas);
    result.clipIfChanged(0, 0, width, height);
    return result;
  } 

  @Override
  public int[] getPixels()
  {
    int width = getWidth();
    int height = getHeight();
    int[] pixels = new int[width * height];
    // Pixels are copied row-major with the stride set to the width. A 3x2 bitmap fills 6 ints, and
    // row 1 starts at index 3.
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return pixels;
  }

  @Override
  public void onDestroy()
  {
    // Nulling the field after recycle lets a second onDestroy skip the recycle. After that,
    // getBitmap returns null.
    super.onDestroy();
    if(bitmap != null)
    {
      bitmap.recycle();
      bitmap = null;
    }
  }    
}
