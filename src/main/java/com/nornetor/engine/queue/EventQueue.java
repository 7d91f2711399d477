package com.nornetor.engine.queue;

/**
 * A queue of slot indices: reserveSlot hands out a free slot of the caller's arrays and queues it,
 * popIndex takes the oldest one back. When full, a queue with wrap set refuses new slots (-1);
 * without wrap the oldest slot is reused.
 */

public class EventQueue {
  private int[] ring, free;
  private int head, count, freeCount;
  private boolean wrap;

  public EventQueue (int capacity) {
    ring = new int[capacity];
    free = new int[capacity];
    clear();
  } // ctor

  public final void setWrap (boolean val) { wrap = val; }

  public final int size() { return count; }

  public final int capacity() { return ring.length; }

  /** Empties the queue; every slot becomes free, the lowest handed out first. */
  public final void clear() {
    head = count = 0;
    freeCount = ring.length;
    for (int i = 0; i < freeCount; ++i)
      free[i] = freeCount - 1 - i;
  } // clear

  /** @return the queued slot, or -1 when full and wrap is set */
  public final int reserveSlot() {
    int index;
    if (freeCount > 0) {
      index = free[--freeCount];
      ring[(head + count++) % ring.length] = index;
    }
    else if (wrap)
      index = -1;
    else {
      // The oldest slot moves to the newest end.
      index = ring[head];
      head = (head + 1) % ring.length;
      ring[(head + count - 1) % ring.length] = index;
    }
    return index;
  } // reserveSlot

  /** @return the oldest queued slot, now free again, or -1 when empty */
  public final int popIndex() {
    if (count == 0) return -1;
    int index = ring[head];
    head = (head + 1) % ring.length;
    --count;
    free[freeCount++] = index;
    return index;
  } // popIndex

  /** @return the slot queued descending places before the newest (0 is the newest), or -1 */
  public final int indexAt (int descending) {
    if ((descending < 0) || (descending >= count)) return -1;
    return ring[(head + count - 1 - descending) % ring.length];
  } // indexAt

  /** Grows to toCapacity; queued slots keep their indices and slots fromCapacity on are free. */
  public final void resetCapacity (int toCapacity, int fromCapacity) {
    int[] newRing = new int[toCapacity];
    int[] newFree = new int[toCapacity];
    for (int i = 0; i < count; ++i)
      newRing[i] = ring[(head + i) % ring.length];
    System.arraycopy (free, 0, newFree, 0, freeCount);
    for (int i = toCapacity - 1; i >= fromCapacity; --i)
      newFree[freeCount++] = i;
    ring = newRing;
    free = newFree;
    head = 0;
  } // resetCapacity

} // EventQueue
