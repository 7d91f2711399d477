/*
 * Opens files packaged in the app's assets through the context's AssetManager. Both open methods
 * first pass the path through resolvePath, which hands it to UriUtils.getRelativePath, so callers
 * give either method the same path form.
 */
package com.nornetor.android.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.nornetor.b.ab.uri.UriUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetLoader 
{
  public static InputStream openAsset(Context context, String path) throws IOException
  {
    AssetManager mgr = context.getAssets();
    return mgr.open(resolvePath(path));
  }
  public static String resolvePath(String path)
  { 
    return UriUtils.getRelativePath(path);
  }
  public static AssetFileDescriptor openAssetFd(Context context, String path) throws IOException
  {
    AssetManager mgr = context.getAssets();
    // AssetManager.openFd works only on assets stored uncompressed in the package and throws for
    // compressed ones.
    return mgr.openFd(resolvePath(path));
  }
}
