package com.nornetor.engine.ui.input;

import com.nornetor.b.core.Ready;
import com.nornetor.b.core.Resettable;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Spline;

/** Plays a track as though it were a pointer. Each tick moves a synthetic
pointer along the spline, scaled into the given bounds, and posts its down,
move and up events to the InputManager. */

public class TrackPlayer implements Ready, Resettable {
  /**
   * Each tick calls setMode with the ticks elapsed; down, move and up go to manager.postPointer.
   */
  private final InputManager manager;
  private Spline track;
  private float speed, posX, posY;
  private AxisBox bounds = new AxisBox();
  private final float[] normalized = new float[2];
  /**
   * state is passed as the filter index of the down and up events; moves pass 0.
   */
  private int state = 1, elapsed, trackId;

// ------------------------------------------------------------ Implementation

  private void updatePosition (float len) {
    track.pointAt (len, normalized, null);
    posX = bounds.minX + normalized[0] * (bounds.maxX - bounds.minX);
    posY = bounds.minY + normalized[1] * (bounds.maxY - bounds.minY);
  } // updatePosition

// ---------------------------------------------------- Public instance methods

  public void reset() {
    speed = 0;
  } // reset

  public TrackPlayer (InputManager mgr) {
    manager = mgr;
  } // ctor

  public void start (Spline track, float speed, AxisBox bounds) {
    this.track = track;
    this.speed = speed;
    this.bounds.copyFrom (bounds);
    elapsed = 0;
    // Each start takes a new pointer id; without a manager the id is -1 and nothing is posted.
    trackId = (manager != null) ? manager.nextId() : -1;
  } // start

// ------------------------------------------------------- Implement Resettable

  @Override
  public void setMode (int ticks) {
    if (isReady()) {
      float len = track.getLength();
      // Tick count (ms) of the whole track at speed lengths per second: a length of 1 at speed 4
      // gives 1 / 4 * 1000 = 250.
      float totalTime = len / speed * 1000;
      // The down is posted only on a call with ticks > 0; a zero-tick call leaves elapsed at 0, so
      // the down is tried again next time.
      if (elapsed == 0) {
        updatePosition (0);
        if ((ticks > 0) && (manager != null))
          manager.postPointer (16, 0, trackId, posX, posY, state);
      }
      else if (elapsed < totalTime) {
        updatePosition (len * elapsed / totalTime);
        if (manager != null)
          manager.postPointer (128, 0, trackId, posX, posY, 0);
      }

      if (ticks > 0) {
        elapsed += ticks;
        if (elapsed >= totalTime) {
          updatePosition (len);
          if (manager != null) {
            if (len > 0)
              manager.postPointer (128, 0, trackId, posX, posY, 0);
            // Modifier 1 on the up makes InputManager reset the pointer once the filter has seen
            // it.
            manager.postPointer (32, 1, trackId, posX, posY, state);
          }
          // Clearing speed makes isReady false, so later ticks do nothing until the next start.
          reset();
        }
      }
    }
  } // setMode

// ------------------------------------------------------------- Public methods

  public int getTrackId() { return trackId; }

  public final float getPosX() { return posX; }

  public final float getPosY() { return posY; }

// ------------------------------------------------------------ Implement Ready

  @Override
  public final boolean isReady() { return speed != 0; }

}
