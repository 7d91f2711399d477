package com.nornetor.render.anim;

import com.nornetor.b.core.Resettable;

/**
 * A Renderable that is also Resettable and exposes a painter, bounds and frame calls.
 */
public interface Surface2 extends Renderable, Resettable {

  Painter getPainter();

  void setBounds(int x, int y, int width, int height);

  void onAttach();
  void onExit();

  Object getData();

  /** Suspends the surface's rendering; the engine calls it before the renderer pauses. */
  void onPause();
  /** Resumes the surface's rendering after onPause. */
  void onResume();

}
