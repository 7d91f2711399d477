/*
 * Translates the inherited color-state fields into GL10 depth, color-mask, blend and
 * polygon-offset calls on a GLBase. applyDefaults sets a fixed baseline, and applyState reads this
 * object's fields together with the renderer's per-channel write flags.
 */
package com.nornetor.gl.cache;

import com.nornetor.gl.render.GlConstants;
import javax.microedition.khronos.opengles.GL10;

import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.sprite.appearance.ColorState;

/**
 * DepthBlendState adds EGL calls to Color State.
 */
public class DepthBlendState extends ColorState {

  public DepthBlendState(GeometryFactory factory) {
    super(factory);
  }

  public static void applyDefaults(GLBase gl) {
    // The depth test is enabled before setDepthMask and disabled right after it, so depth writes
    // end up on while the test itself ends up off.
    gl.enable(GL10.GL_DEPTH_TEST);
    gl.setDepthMask(true);
    gl.disable(GL10.GL_DEPTH_TEST);
    gl.setColorMask(true, true, true, true);
    gl.disable(GL10.GL_BLEND);
    gl.depthRange(0.0f, 0.0f);
  }

  public void applyState(GlBatchRenderer g) {
    final GLBase gl = g.gl;
    if (visible) { // depth test
      gl.enable(GL10.GL_DEPTH_TEST);
      // Depth writes follow enabled only on the branch where the depth test is on; the else branch
      // leaves the depth mask as it was.
      gl.setDepthMask(enabled);
    } else {
      gl.disable(GL10.GL_DEPTH_TEST);
    }

    // Red, green and blue are written only when the renderer allows that channel and smooth is
    // set; the fourth mask comes from clipped alone.
    gl.setColorMask(g.writeRed && smooth, g.writeGreen && smooth,
            g.writeBlue && smooth, clipped);
    if (mode == 1 && alpha == 0) {
      // Factors 1 and 0 leave blending off.
      gl.disable(GL10.GL_BLEND);
    } else {
      gl.enable(GL10.GL_BLEND);
      // mode and alpha index GlConstants.blendFactors as the source and destination factors.
      gl.blendFunc(GlConstants.blendFactors[mode], GlConstants.blendFactors[alpha]);
    }

    // Zero in both offsets turns polygon offset fill off; otherwise it is turned on and offsetX
    // and offsetY go to depthRange as its two arguments.
    if (offsetX == 0.0f && offsetY == 0.0f) {
      gl.disable(GL10.GL_POLYGON_OFFSET_FILL);
    } else {
      gl.enable(GL10.GL_POLYGON_OFFSET_FILL);
      gl.depthRange(offsetX, offsetY);
    }
  }
}
