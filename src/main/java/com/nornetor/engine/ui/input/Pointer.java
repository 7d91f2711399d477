/*
 * Keeps one pointer's event history in parallel arrays indexed by slots of an EventQueue, which
 * grow from 128 up to 512 slots. A down (16) restarts the history, the start point and the delta
 * maxima; each other event updates the maxima against that start, and an up (32) clears its filter
 * bit from pressedMask. Velocity is computed lazily from the last at most three history entries
 * whenever velocityStale is set. InputManager binds pointers to pointer indices through the tag
 * and frees them with resetForId.
 */
package com.nornetor.engine.ui.input;

import com.nornetor.engine.queue.EventQueue;
import com.nornetor.geometry.Ray3D;
import com.nornetor.math.MathUtils;
import com.nornetor.render.anim.Interpolator;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.tags.Tagged;

/** Keeps the recent events of one pointer and derives its position,
largest deltas since the down, duration and velocity from them. */

public class Pointer implements Tagged {
  /**
   * Set by InputManager from modifier bit 2 of each dispatched event.
   */
  boolean captured;
  /**
   * Returned as the tag; -1 marks the pointer as free for InputManager.
   */
  private int pointerId;
  private int[] eventTypes;
  /**
   * Interleaved as x at 2*slot and y at 2*slot+1, matching the slots of eventTypes and times.
   */
  private float[] positions;
  private long[] times;
  private EventQueue history;
  private int latestIndex, filterIndex;
  private float velocityX, velocityY, scale;
  private long downTime;
  private boolean hovering, velocityStale, cancelled;
  /**
   * OR of the filter indices of downs not yet matched by an up; downTime is set only when this is
   * 0, so overlapping downs keep the earliest time.
   */
  private int pressedMask;
  private float maxDeltaX, maxDeltaY, startX, startY;
  private Interpolator[] filters;
  private Ray3D[] gestureHandlers;
  private final InputManager owner;

// ------------------------------------------------------------ Implementation

  private void allocate (int newEventsLength) {
    eventTypes = new int[newEventsLength];
    times = new long[newEventsLength];
    positions = new float [newEventsLength * 2];
  } // allocate

// ----------------------------------------------------- Implement Tagged

  @Override
  public final int getTag() {
    return pointerId;
  } // getTag

// ----------------------------------------------------------- Public methods

  void reset() {
    resetForId (-1);
  } // reset

  public Pointer (InputManager owner) {
    this.owner = owner;
    allocate (128);
    // The history capacity matches the array length, so every reserved slot indexes the arrays.
    history = new EventQueue (eventTypes.length);
    history.setWrap (true);
    velocityStale = true;
  } // ctor

  public void setScale (float val) { scale = val; }

  public void setPointerId (int id) {
    pointerId = id;
  } // setPointerId

  /**
   * The filterIndex parameter shadows the field, so recording never changes the index used by
   * dispatch and getFilteredVelocity.
   */
  public void recordEvent (int type, float x, float y, long time, int filterIndex) {
    if (type == 16) {
      startX = x;
      startY = y;
      maxDeltaX = 0;
      maxDeltaY = 0;
      cancelled = false;
      history.clear();
      // Example: a down with filter 1 at t=100, then one with filter 2 at t=150, gives pressedMask
      // 3 and keeps downTime at 100.
      if (pressedMask == 0) downTime = time;
      pressedMask |= filterIndex;
    }
    else {
      if (type == 32) pressedMask &= ~filterIndex;
      float deltaX = Math.abs (x - startX);
      float deltaY = Math.abs (y - startY);
      if (deltaX > maxDeltaX) maxDeltaX = deltaX;
      if (deltaY > maxDeltaY) maxDeltaY = deltaY;
    }

    int index = history.reserveSlot();
    if (index == -1) {
      int fromCapacity = history.capacity();
      if (fromCapacity == 512)
        // The history is at its largest size and grows no further.
        history.setWrap (false);
      else {
        // Doubling is clamped to 512, for example 128 to 256 and 256 to 512; old entries are
        // copied to the same indices, so their slots stay valid after resetCapacity.
        int toCapacity = MathUtils.clampInt (fromCapacity * 2, 0, 512);
        int[] tmpTypes = eventTypes;
        long[] tmpTimes = times;
        float[] tmpPositions = positions;
        allocate (toCapacity);
        System.arraycopy (tmpTypes, 0, eventTypes, 0, tmpTypes.length);
        System.arraycopy (tmpTimes, 0, times, 0, tmpTimes.length);
        System.arraycopy (tmpPositions, 0, positions, 0, tmpPositions.length);
        history.resetCapacity (toCapacity, fromCapacity);
      }
      // Retried once, after growing or after turning wrap off.
      index = history.reserveSlot();
    }

    eventTypes[index] = type;
    times[index] = time;
    positions[index << 1]       = x;
    positions[(index << 1) + 1] = y;
    latestIndex = index;
    velocityStale = true;   // must recompute
  } // recordEvent

  public final void dispatch (Vec3 offset) {
    // Needs setGestureHandlers to have run and filterIndex, set through setFilterIndex, to be in
    // range.
    gestureHandlers[filterIndex].getPointAt (offset, scale);
  } // dispatch

  public final void setHovering (boolean val) { hovering = val; }

  public final void setGestureHandlers (Ray3D[] valGestureHandlers,
                                             Interpolator[] filters) {
    gestureHandlers = valGestureHandlers;
    this.filters = filters;
  } // setGestureHandlers

  /**
   * At most three entries give two intervals. Example: entries at indexAt 0, 1 and 2 with x values
   * 30, 20 and 0 and times 140, 120 and 100 sum to a delta of 30 over 40 ms, so velocityX is 750
   * per second.
   */
  protected void computeVelocity() {
    int tailIndex, headIndex, count = history.size();
    if (count >= 3) count = 3;
    float totalDeltaX  = 0, totalDeltaY = 0, totalTime = 0;
    for (int e = 0; e < (count - 1); ++e) {
      tailIndex = history.indexAt (e);
      headIndex = history.indexAt (e + 1);
      totalDeltaX += positions[ (tailIndex << 1)] -
                     positions[ (headIndex << 1)];
      totalDeltaY += positions[ (tailIndex << 1) + 1] -
                     positions[ (headIndex << 1) + 1];
      // Each interval is truncated to an int before it is added.
      totalTime   += (int) (times[tailIndex] - times[headIndex]);
    }

    if (totalTime == 0) totalTime = 50;   // Could be one event.
    // With a single entry nothing is summed, so the deltas are 0 and the 50 ms fallback yields 0
    // instead of NaN.
    velocityX = (totalDeltaX * 1000) / totalTime;
    velocityY = (totalDeltaY * 1000) / totalTime;
    velocityStale = false;
  } // computeVelocity

  /**
   * The arrays and latestIndex are kept, so getX, getLatestTime and getLatestEventType still
   * report the last recorded event after a reset.
   */
  void resetForId (int index) {
    setPointerId (index);
    history.clear();
    downTime = 0;
    pressedMask = 0;
    velocityStale = true;
    cancelled = false;
    hovering = false;
    captured = false;
  } // resetForId

  public final float getX () {
    return positions[ (latestIndex << 1)];
  } // getX

  public final float getX (int descending) {
    // Falls back to the latest entry when indexAt returns -1 for an index outside the history.
    int index = history.indexAt (descending);
    if (index == -1) index = latestIndex;
    return positions[ (index << 1)];
  } // getX

  public final float getY () {
    return positions[ (latestIndex << 1) + 1];
  } // getY

  public final float getY (int descending) {
    int index = history.indexAt (descending);
    if (index == -1) index = latestIndex;
    return positions[ (index << 1) + 1];
  } // getY

  /**
   * Any argument other than 0 selects the y component.
   */
  public float getVelocity (int xOrY) {
    if (velocityStale) computeVelocity();
    return (xOrY == 0) ? velocityX : velocityY;
  } // getVelocity

  public final int getLatestEventType() {
    return eventTypes[latestIndex];
  } // getLatestEventType

  public float getFilteredVelocity (int xOrY) {
    if (velocityStale) computeVelocity();
    // Needs the filters passed to setGestureHandlers, indexed by filterIndex.
    return (xOrY == 0) ? filters[filterIndex].normalizeX (velocityX)
                       : filters[filterIndex].normalizeY (velocityY);
  } // getFilteredVelocity

  public final long getLatestTime() { return times[latestIndex]; }

  public float getMaxDelta (int xOrY) {
    return (xOrY == 0) ? maxDeltaX : maxDeltaY;
  } // getMaxDelta

  /**
   * Milliseconds from the first down of the current press to the latest event.
   */
  public final int getDuration() { return (int) (times[latestIndex] - downTime); }

  public final void cancel() { cancelled = true; }

  public final void setFilterIndex (int val) { filterIndex = val; }

  public final boolean isCancelled() { return cancelled; }

  public final boolean isHovering() { return hovering; }

  public final boolean isCaptured() { return captured; }

  public final void setCaptured (boolean val) { captured = val; }

} // Pointer
