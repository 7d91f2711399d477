/*
 * Buffers posted events in one of two queues and, on each setMode tick, swaps the queues and
 * drains the one that was being filled. Pointer events come from a ring of pooled PointerEvent
 * objects and other events from a ring of TypedEvent objects; enqueueing and swapping lock the
 * queue involved. Each drained pointer event is bound to a Pointer slot by its pointer index and
 * recorded there, may cause a tap to be posted, and is then given to the InputFilter if the filter
 * accepts it. The constructor calls configure before sizing the pointer array, and with no filter
 * set a tick discards everything queued.
 */
package com.nornetor.engine.ui.input;

import com.nornetor.b.core.Disposable;
import com.nornetor.b.core.Resettable;
import com.nornetor.b.ak.b.buffer.AbstractBuffer;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.b.ak.b.lifecycle.AbstractLifecycle;
import com.nornetor.b.ak.b.state.AbstractStateful;
import com.nornetor.log.Log2;
import com.nornetor.engine.event.EventUtil;
import com.nornetor.engine.event.Event;
import com.nornetor.engine.queue.EventQueue;
import com.nornetor.settings.PropertyStore;
import com.nornetor.tags.TagUtil;

import java.util.Enumeration;

/** Collects input events into two alternating queues. On each tick the
  queue that was being filled is drained, and its events are tracked per
  pointer and handed to the input filter. */

public abstract class InputManager implements Disposable, Resettable {
  /**
   * setMode, enqueueInto and clearQueues choose a buffer by comparing against eventQueues[0] or by
   * masking with 1, so the code relies on exactly two queues.
   */
  private static final int NUM_EVENT_QUEUES = 2;

  /**
   * Set by every constructor call, so getInstance returns the most recently constructed manager.
   */
  private static InputManager instance;

  private InputFilter filter;
  /**
   * writeIndex and queueIndex walk the eventPool and queuedEvents rings; nextId counts up from 0
   * for nextId().
   */
  private int writeIndex, queueIndex, nextId;
  private EventQueue[] eventQueues = new EventQueue[NUM_EVENT_QUEUES];
  /**
   * eventBuffers[q][slot] holds the event for a slot reserved in eventQueues[q]; the queues track
   * only slot indices.
   */
  private Event[][] eventBuffers = new Event[NUM_EVENT_QUEUES][];
  private EventQueue currentQueue;
  /**
   * A slot that is not free when its turn comes makes postEvent drop the new event rather than
   * overwrite the queued one.
   */
  private TypedEvent[] queuedEvents = new TypedEvent[8];
  private PointerEvent[] eventPool = new PointerEvent[16];
  private final Pointer[] pointers;
  private PointerEnumerator pointerEnumerator = new PointerEnumerator (this);
  private AbstractBuffer component;
  private AbstractStateful metalCompass;
  private AbstractLifecycle deviceHandler;
  /**
   * Largest distance from the down, on either axis, that still counts as a tap; setScale rescales
   * the base value of 40.
   */
  private float scale, tapThreshold = 40;
  private final int tapTimeoutMs = 250;
  protected PropertyStore config;

// ---------------------------------------------------------- Instance methods

  protected InputManager() {
    instance = this;
    // configure runs here, before pointers is sized, so a subclass override runs before that
    // subclass's own field initializers and constructor body.
    config = new PropertyStore (8);
    configure (config);
    for (int q = 0; q < NUM_EVENT_QUEUES; ++q) {
      // Each queue and its buffer have the same PER_FRAME_CAPACITY (20) slots, so any index
      // reserveSlot returns is a valid buffer index.
      eventQueues[q] = new EventQueue (PER_FRAME_CAPACITY);
      eventQueues[q].setWrap (true);
      eventBuffers[q] = new Event[PER_FRAME_CAPACITY];
    }
    currentQueue = eventQueues[0];

    for (int q = 0; q < queuedEvents.length; ++q)
      queuedEvents[q] = new TypedEvent();

    for (int q = 0; q < eventPool.length; ++q)
      eventPool[q] = new PointerEvent();

    // The base configure sets this to 0, so only subclasses that override configure get pointers.
    int pointerCount = config.getInt ("NUM_POINTERS_MAX");
    pointers = new Pointer[pointerCount];
    for (int p = 0; p < pointerCount; ++p) {
      pointers[p] = new Pointer (this);
      // reset sets the tag to -1, which acquirePointer treats as a free pointer.
      pointers[p].reset();
    }
  } // ctor

  /**
   * Package-level access for PointerEnumerator.
   */
  static int findPointerFrom (InputManager mgr, int from) {
    return mgr.nextActivePointer (from);
  } // findPointerFrom

  /**
   * Fills the pooled event at writeIndex and advances writeIndex only if the queue took it; if
   * that slot is still in use or the queue is full, the event is dropped and the same slot is
   * tried on the next post.
   */
  private final void enqueuePointerEvent (int type, int modifiers,
                                          int index, float x, float y,
                                          int filterIndex, int pointerFlags,
                                          EventQueue queue) {
    PointerEvent pe = eventPool[writeIndex];
    if (pe.free) {
      pe.type = type;
      pe.modifiers = modifiers;
      pe.pointerIndex = index;
      pe.posX = x;
      pe.posY = y;
      pe.filterIndex = filterIndex;
      pe.flags = pointerFlags;
      if (enqueueInto (pe, queue)) {
        ++writeIndex;
        if (writeIndex == eventPool.length) writeIndex = 0;
      }
    }
  } // enqueuePointerEvent

  /**
   * Pops only as many events as were present on entry, and nulls each buffer slot after dispatch
   * so that clearQueues does not release events that were already dispatched.
   */
  private void drainQueue (EventQueue toDrain, Event[] toUse) {
    int index, total = toDrain.size();
    for (int e = total; e > 0; --e) {
      index = toDrain.popIndex();
      dispatchEvent (toUse[index]);
      toUse[index] = null;
    }
  } // drainQueue

  /**
   * The timestamp is taken before locking, so it records the post time. Returns false when
   * reserveSlot gives -1 (queue full); the event is then neither marked used nor stored.
   */
  private boolean enqueueInto (Event event, EventQueue queue) {
    boolean result = true;
    int index;
    event.timestamp = System.currentTimeMillis();

    synchronized (queue) {
      index = queue.reserveSlot();
      if (index != -1) {
        boolean isFirst = queue == eventQueues [0];
        event.free = false;
        eventBuffers[isFirst ? 0 : 1][index] = event;
      }
    }
    return index == -1 ? false : result;
  } // enqueueInto

  static Pointer[] getPointers (InputManager mgr) {
    return mgr.pointers;
  } // getPointers

  /**
   * Reuses the pointer already tagged with this pointer index, so its history continues; only a
   * pointer chosen otherwise goes through resetForId, which clears its history and retags it.
   */
  private Pointer acquirePointer (int index) {
    Pointer result = (Pointer) TagUtil.findTag (pointers, index);
    if (result == null) {
      result = (Pointer) TagUtil.findTag (pointers, -1);
      if (result == null) {
        // No pointer has this tag and none is free: reuse one whose latest
        // event has type 64, else the one whose latest event is oldest.
        for (int p = 0; p < pointers.length; ++p)
          if (pointers[p].getLatestEventType() == 64) {
            result = pointers[p];
            break;
          }

        if (result == null) {
          // Long.MAX_VALUE as the starting bound lets any recorded time win; for latest times 500,
          // 300 and 800, pi ends at 1.
          long lastTime = Long.MAX_VALUE;
          int pi = -1;
          for (int p = 0; p < pointers.length; ++p) {
            long latestTime = pointers[p].getLatestTime();
            if (latestTime < lastTime) {
              lastTime = latestTime;
              pi = p;
            }
          }
          result = pointers[pi];
        }
      }
      result.resetForId (index);
    }
    return result;
  } // acquirePointer

  /**
   * Pointer events are bound and recorded before the filter runs, so the filter sees up-to-date
   * pointer state; the reset and release come afterwards, so the filter still sees the pointer
   * before it is cleared.
   */
  private void dispatchEvent (Event qe) {
    Pointer pe;
    if (!(qe instanceof PointerEvent))
      pe = null;
    else {
      PointerEvent event = (PointerEvent) qe;
      pe = acquirePointer (event.pointerIndex);
      event.pointer = pe;

      pe.recordEvent (event.type, event.posX, event.posY,
                             event.timestamp, event.filterIndex);
      // Modifier bit 2 marks the pointer as captured for this event.
      pe.captured = (qe.modifiers & 2) != 0;

      // An up that stayed close to its down and came soon after it also
      // posts a tap (256).
      if (qe.type == 32) {
        // Maxima since the last down. Example: a down at (100,100), an up at (130,90) 200 ms later
        // and a threshold of 40 give deltas 30 and 10, so a tap is posted.
        float deltaX = pe.getMaxDelta (0);
        float deltaY = pe.getMaxDelta (1);

        if ((deltaX <= tapThreshold) && (deltaY <= tapThreshold) &&
                                        (pe.getDuration() <= tapTimeoutMs)) {
          // The tap goes to currentQueue, which setMode has already swapped to the other queue, so
          // it is dispatched on the next tick, after this up.
          postPointer (256, event.modifiers & 1,
                                  event.pointerIndex, event.posX,
                                  event.posY, event.filterIndex);
          // The tap takes over the up's reset bit, so the pointer is reset
          // only after the tap has been dispatched.
          event.modifiers &= ~1;
        }
      }
    }

    // filter cannot be null here, because setMode drains only when a filter is set.
    if (filter.accepts (qe))
      filter.process (qe);

    // Reset the pointer once the filter has seen an event with bit 1 set.
    if ((pe != null) && ((qe.modifiers & 1) != 0))
      pe.reset();

    qe.release();
  } // dispatchEvent

  // Index of the first pointer at or after from that has a tag and whose
  // latest event is not an up, or -1.
  private int nextActivePointer (int from) {
    // Drives PointerEnumerator, which calls this with the index after the pointer it has just
    // returned.
    for (; from < pointers.length; ++from) {
      Pointer pointer = pointers[from];
      if ((pointer.getTag() != -1) && (pointer.getLatestEventType() != 32))
        return from;
    }
    return -1;
  } // nextActivePointer

// ----------------------------------------------------------------- Constants

  private final static int PER_FRAME_CAPACITY = 20;

// ------------------------------------------------------------ Public methods

  public final AbstractBuffer getComponent() { return component; }

  public final AbstractStateful getCompass() { return metalCompass; }

  /**
   * A single enumerator is shared, so calling this again restarts any enumeration already in
   * progress.
   */
  public final Enumeration enumeratePointers() {
    pointerEnumerator.reset();
    return pointerEnumerator;
  } // enumeratePointers

  public static final int mapButton (int keyCode) {
    // Key codes other than the four cases yield -1.
    int result = -1;
    switch (keyCode) {
      case 65536 : result = 1; break;
      case 65537 : result = 3; break;
      case 65538 : result = 2; break;
      case 65539 : result = 0; break;
    }
    return result;
  } // mapButton

  public static InputManager getInstance() { return instance; }

  public final int nextId() { return nextId++; }

  public AbstractStateful createCompass (String appId, String accessoryTypes) { return null; }

  protected AbstractBuffer createComponent() { return null; }

  /**
   * Example: displayMetric 1080 and width 540 give a scale of 2 and a tapThreshold of 80.
   */
  public void setScale (float displayMetric, float width) {
    scale = displayMetric / width;
    tapThreshold = 40 * scale;
  } // setScale

  public final void postEvent (int type, int data) {
    TypedEvent qe = queuedEvents[queueIndex];
    if (qe.free) {
      ((Event) qe).type = type;
      qe.type = data;
      if (enqueue (qe)) {
        queueIndex++;
        if (queueIndex == queuedEvents.length) queueIndex = 0;
      }
    }
  } // postEvent

  public final void postPointer (int type, int modifiers, int pointerIndex,
                                 float x, float y, int gestureIndex) {
    // Posts into the queue being filled, always with Integer.MIN_VALUE as flags; gestureIndex
    // becomes the filterIndex that Pointer.recordEvent ORs into its pressed mask.
    enqueuePointerEvent (type, modifiers, pointerIndex, x, y, gestureIndex,
                         Integer.MIN_VALUE, currentQueue);
  } // postPointer

  public void setFilter (InputFilter val) { filter = val; }

  protected void configure (PropertyStore store) {
    // Subclasses with pointer devices override these defaults.
    store.putBoolean ("POINTER_DEVICE_ENABLED", false);
    store.putInt      ("NUM_POINTERS_MAX", 0);
  } // configure

  public final boolean enqueue (Event qe) {
    // Returns false when the current queue has no free slot.
    return enqueueInto (qe, currentQueue);
  } // enqueue

  public final PropertyStore getConfig() { return config; }

// ------------------------------------------------------- Implement Resettable

  @Override
  public void setMode (int ticks) {
    // The component gets the tick count first, then the queues are swapped and the one filled
    // since the last tick is drained on this thread.
    if (component != null) component.setMode (ticks);

    int iOther;
    synchronized (currentQueue) {
      // New events go to the other queue while this one is drained.
      iOther = (currentQueue == eventQueues[0]) ? 0 : 1;
      // Example: if currentQueue was eventQueues[0], iOther is 0 and new events go to
      // eventQueues[1].
      currentQueue = eventQueues [(iOther + 1) & 1];
    } // synchronized

    if (filter == null)
      clearQueues();
    else {
      EventQueue queue = eventQueues[iOther];
      synchronized (queue) {
        long newestTime;

        Event[] toUse = (queue == eventQueues[0])
                            ? eventBuffers[0]
                            : eventBuffers[1];
        // An empty queue gives Long.MAX_VALUE, so every hovering pointer with a matching latest
        // type receives a 512 event.
        if (queue.size() == 0)
          newestTime = Long.MAX_VALUE;
        else {
          // Read before draining, because drainQueue nulls the buffer slots.
          int iNewest = queue.indexAt (0);
          if ((iNewest < 0) || (iNewest >= queue.capacity()))
            Log2.logMessage ("InputJMES", "processInputEvents", "Invalid iNewest: " + iNewest);
          Event qe = toUse[iNewest];
          if (qe != null)
            newestTime = qe.timestamp;
          else {
            Log2.logMessage ("InputJMES", "processInputEvents", "Invalid null event at iNewest!");
            newestTime = Long.MAX_VALUE;
          }
        }

        drainQueue (queue, toUse);

        // Hovering pointers whose latest event (of type 16, 128 or 512) is
        // older than the newest drained event get a 512 event.
        for (int p = 0; p < pointers.length; ++p) {
          Pointer pointer = pointers[p];
          if (pointer.isHovering()) {
            int type = pointer.getLatestEventType();
            int hoveringMask = 0x290;
            if (((type & hoveringMask) != 0) && (pointer.getLatestTime() < newestTime))
              enqueuePointerEvent (512, 0,
                                   pointer.getTag(),
                                   pointer.getX(), pointer.getY(),
                                   0, Integer.MIN_VALUE,
                                   queue);
          }
        }
        // The hover events were put into the queue being drained rather than into currentQueue, so
        // this second pass dispatches them on the same tick.
        drainQueue (queue, toUse);
      } // synchronized(queue)
    }
  } // setMode

// ---------------------------------------------- Public lifecycle definitions

  public void init() {
    // component stays null until init, and resume, pause and setMode skip it while it is null.
    component = createComponent();
  } // init

  public void initDevices() {
    String appId = config.getString ("METALCOMPASS_APP_ID");
    String accessoryTypes = config.getString ("METALCOMPASS_ACCESSORY_TYPES");
    // The compass is created only when both settings are present.
    if ((appId != null) && (accessoryTypes != null))
      metalCompass = createCompass (appId, accessoryTypes);
    deviceHandler = createDeviceHandler();
  } // initDevices

  public void resume() {
    if (component != null)    component.flushAll();
    if (metalCompass != null) metalCompass.start();
    if (deviceHandler != null) deviceHandler.start();
  } // resume

  public void pause() {
    if (component != null)    component.flushPending();
    if (metalCompass != null) metalCompass.stop();
    if (deviceHandler != null) deviceHandler.stop();
  } // pause

// ------------------------------------------------------- Implement Disposable

  @Override
  public void dispose() {
    // Events still queued are released before the devices are disposed.
    clearQueues();
    if (component != null) {
      component.dispose();
      component = null;
    }
    if (metalCompass != null) {
      metalCompass.dispose();
      metalCompass = null;
    }
    if (deviceHandler != null) {
      deviceHandler.dispose();
      deviceHandler = null;
    }
  } // dispose

  /**
   * Hook returning null here; initDevices stores whatever an override returns.
   */
  public AbstractLifecycle createDeviceHandler() { return null; }

  /**
   * Empties both queues, releases the events left in their buffers, and resets every pointer to
   * the free tag -1.
   */
  public void clearQueues() {
    synchronized (currentQueue) {
      for (int q = 0; q < NUM_EVENT_QUEUES; ++q) {
        eventQueues[q].clear();
        EventUtil.releaseAll (eventBuffers[q]);
      }
    } // synchronized
    for (int i = 0; i < pointers.length; ++i)
      pointers[i].reset();
  } // clearQueues

} // InputManager
