/*
 * Base for render data holding an owner factory, a kind code, bit flags, an optional vertex buffer
 * and a cache node. setCache exchanges the held cache through RefUtil.swapRefcounted. The copy
 * constructor copies the vertex buffer, shares or copies the cache depending on its flag 8, and
 * retains whichever it keeps. dispose frees the buffer and clears the cache through setCache.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.core.Copyable;
import com.nornetor.b.core.Disposable;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.refcount.RefUtil;
import com.nornetor.b.refcount.Refcounted;

/**
 * Base for render data that keeps flags, an optional vertex buffer and a shared cache node.
 */
public abstract class RenderBase implements Copyable, Disposable {
  /**
   * One box shared by every instance.
   */
  protected static final AxisBox sharedCache = new AxisBox();


  // Members
  protected final short kind;
  protected final GeometryFactory owner;
  protected VtxBuffer transform;
  protected ParentNode cache;
  protected boolean autoRefresh;
  protected int flags;


  protected RenderBase( GeometryFactory owner, int kind) {
    this.owner = owner;
    this.kind = (short)kind;
  }
  
  public RenderBase( RenderBase src) {
    this.owner = src.owner;
    this.kind = src.kind;
    this.flags = src.flags;
    this.transform = VtxBuffer.copyOrNull( src.transform, true);
    if (src.cache != null) {
      if (src.cache.hasAnyFlag( 8))  // Shared caches are not copied
        cache = src.cache;
      else
        cache = (ParentNode)src.cache.copy();
      // The retain covers both a shared cache and a fresh copy.
      cache.retain();
    }
  }
  
  
  public void addFlags( int mask) { 
    flags |= mask;
  }

  public final void setCache( ParentNode cacheNode) {
    // autoRefresh defaults to whether Appearance's default value A is non-zero.
    setCache( cacheNode, Appearance.isNonZero( Appearance.getDefaultValueA()));
  }

  public void setCache( ParentNode cacheNode, boolean autoRefresh) {
    cache = (ParentNode)RefUtil.swapRefcounted( (Refcounted)cache, (Refcounted)cacheNode);
    this.autoRefresh = autoRefresh;
  }
  
  public final boolean hasFlag( int mask) {
    return (flags&mask) != 0;
  }

  public final ParentNode getCache() {
    return cache;
  }

  @Override
  public void dispose() {
    if (transform != null)
      transform.dispose();
    // Goes through setCache so the old cache passes through the same swap as any replacement.
    if (cache != null)
      setCache( null);
  }
}
