/*
 * Turns image data into BitmapTexture objects for the sprite layer by using Android's
 * BitmapFactory. Images come from byte arrays, from pixel arrays, from blank sizes, or from asset
 * paths named by a ResourceEntry. Decoding uses one shared Options object that is set up in the
 * constructor. Asset loads report their result by calling back into the entry.
 */
package com.nornetor.android.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nornetor.android.assets.AssetLoader;
import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.drawable.sprite.BitmapFontLoader;
import com.nornetor.drawable.sprite.Bitmap2;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader extends BitmapFontLoader
{
  private Context context;
  private BitmapFactory.Options options;

  public BitmapLoader(ResourceBank bank, Context context)
  {
    super(bank);
    this.context = context;
    // Dithering and density scaling are both off, so a decoded bitmap keeps the pixel size stored
    // in the file. For example, a 64x64 PNG stays 64x64 on any screen density.
    options = new BitmapFactory.Options();
    options.inDither = false;
    options.inScaled = false;
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
  }

  @Override
  public Bitmap2 createImage(int width, int height)
  {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    return new BitmapTexture(bitmap, this);
  }

  @Override
  public Bitmap2 decodeImage(byte[] buffer, int offset, int length)
  {
    Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, offset, length, options);
    return new BitmapTexture(bitmap, this);
  }

  @Override
  public Bitmap2 createImageFromPixels(int[] pixels, int width, int height)
  {
    Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    return new BitmapTexture(bitmap, this);
  }

  @Override
  protected Object createObject(int msg, int id, Object param) 
  {
    switch(msg)    
    {
      // Message 101 yields a fresh CanvasRenderer bound to this loader's font. Every other message
      // falls through to the superclass.
      case 101:
        return new CanvasRenderer(getFont());
    }
    return super.createObject(msg, id, param);
  }

  @Override
  public void load(ResourceEntry entry) throws IOException
  {
    String path = entry.getName();
    BitmapTexture result = null;
    // Only relative paths are opened from the app's assets. For any other path, result stays null
    // and the entry is still dispatched with null.
    if(UriUtils.isRelative(path))
    {
      InputStream in = AssetLoader.openAsset(context, path);
      entry.getUserData();
         
      Bitmap decoded = null;
      if(options == null)
        decoded = BitmapFactory.decodeStream(in);
      else
        decoded = BitmapFactory.decodeStream(in, null, options);
      
      in.close();
      // BitmapFactory returns null for data it cannot decode, so a failed decode dispatches null
      // rather than an empty texture.
      result = (decoded != null) ? new BitmapTexture(decoded, this) : null;
    }
    entry.dispatch(0, result);
  }

  @Override
  public void loadWith(ResourceEntry entry, Object param)
  {
    // This loader has no parameterised load, so it always answers with code 2 and FALSE.
    entry.dispatch(2, Boolean.FALSE);
  }
}
