/*
 * Holds one Surface2 and relays lifecycle to its Painter: setSurface stops the old painter's
 * target and starts the new one, show and hide forward to the painter, and destroying detaches the
 * surface.
 */
package com.nornetor.render.anim;

import com.nornetor.pool.BaseNode;

public abstract class BaseCanvas extends BaseNode {

  public BaseCanvas() {
    super(100);
  }
  
  private Surface2 surface;
  
  private float fillR = 180;
  private float fillG = 180;

	private static Painter GLPainterOf(Surface2 target) {
		return target == null ? null : target.getPainter();
	}

  protected void setFill(float black, float white) {
    this.fillR = black;
    this.fillG = white;
  }

	public void setSurface(Surface2 target) {
		// Both painters are read before the field changes; when old and new share a painter, or
		// neither has one, nothing is stopped or restarted.
		final Painter gls = GLPainterOf(surface);
		final Painter glp = GLPainterOf(target);

		this.surface = target;

		if (gls != glp) {
			if (gls != null) {
				gls.stopTarget();
			}
			if (glp != null) {
				glp.startTarget();
			}
		}
	}
	
	public void setActive(boolean active) {
	}

  public final Surface2 getSurface() {
		return surface;
	}

  public void show() {
  	if (surface != null) {
  		final Painter x = surface.getPainter();
  		if (x != null) {
  			x.onShow();
  		}
  	}
  }

  public void hide() {
  	if (surface != null) {
  		final Painter x = surface.getPainter();
  		if (x != null) {
  			x.onHide();
  		}
  	}
  }
    
  @Override
  protected void onDestroy() {
    setSurface(null);
  }

  /**
   * With the defaults this is 180; setFill(100, 200) makes it 150.
   */
  public final float getFillAverage() {
    final float tfx = (this.fillR + this.fillG) * 0.5f;
    return tfx;
  }	
  
}
