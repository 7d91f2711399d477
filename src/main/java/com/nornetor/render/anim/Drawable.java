/*
 * Contract for things that draw into a Graphics, with mask, prepare and finish hooks.
 */
package com.nornetor.render.anim;

public interface Drawable {

  void applyMask(int ft, int sign);

  void drawTo(Graphics target);

  void prepare();
  
  void finish();

}
