/*
 * Something that renders into a Graphics with a transform and flags and reports a maximum child
 * count.
 */
package com.nornetor.render.anim;

import com.nornetor.b.r.transform.Transform;

public interface Renderable {

  int getMaxChildCount();

  void render(Graphics host, Transform xvm, int flags);

}
