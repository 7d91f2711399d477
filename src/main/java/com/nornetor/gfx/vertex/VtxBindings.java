/*
 * Plain holder for four nullable references and a dirty flag. The constructor calls reset, so a
 * new instance starts with every reference null and dirty false.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.b.r.transform.TransformStack;
import com.nornetor.b.r.transform.TransformUniformScale;

/**
 * Holds a set of bindings; reset() clears them.
 */
public class VtxBindings {
    public Appearance arrayObj;
    public RenderState bufferObj;
    public TransformStack indexBuffer;
    public TransformUniformScale colorBuffer;
    public boolean dirty;
    public VtxBindings() { reset(); }
    public void reset() {
        arrayObj = null;
        bufferObj = null;
        indexBuffer = null;
        colorBuffer = null;
        dirty = false;
    }
}
