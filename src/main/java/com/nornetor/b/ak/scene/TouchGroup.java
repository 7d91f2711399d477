/*
 * Routes pointer and typed input through a node subtree. Each pointer gets a PointerState slot
 * from acquirePointer; when enabled, a type-16 event consumed by a target captures that target, so
 * forwardPointer and renderNode aim that pointer's later events at it until modifier bit 1 frees
 * the slot. process sends typed events to the focused element's first child, falls back to button
 * mapping and a neighbor search, and passes anything unconsumed to the base class.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.render.anim.Animator;
import com.nornetor.array.ObjectArray;
import com.nornetor.engine.event.Event;
import com.nornetor.engine.flags.QueryState;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.VertexBatch;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;

public class TouchGroup extends SceneNode {

    /**
     * Static, so every TouchGroup shares these scratch objects; process reinitializes them before
     * each nearest-neighbor search.
     */
    private static final QueryState scratchParams = new QueryState();
    private static final VertexBatch scratchResults = new VertexBatch();

    private boolean enabled;
    private SceneNode focusedElement;
    /**
     * One slot per pointer, sized by the NUM_POINTERS_MAX config value.
     */
    private PointerState[] pointers;
    final ObjectArray children4 = new ObjectArray(8, 16);
    final VertexBatch hitResult = new VertexBatch();

    public TouchGroup(GameWorld world, int tag, InputManager inputManager) {

        super(world, tag);

        pointers = new PointerState[inputManager.getConfig().getInt("NUM_POINTERS_MAX")];

        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new PointerState(this);
            pointers[i].reset();
        }

        ensureChildren();
        setFocusedElement(this);

    }

    /**
     * Slot choice order: the slot already holding this pointer's tag, then a free slot with id -1,
     * then the first slot whose flags are 32 or 64, then the slot with the oldest time before the
     * event time, then slot 0. Example: slots with ids 3 and 5 at times 100 and 200, neither
     * flagged, make pointer 7 at time 300 take over the id-3 slot.
     */
    private PointerState acquirePointer(Pointer pointer, long time) {

        PointerState oldest = null,
                pointerState = null;

        long oldestTime = time;
        int oldestTag = pointer.getTag();

        pointerState = findPointerById(oldestTag);

        if (pointerState == null) {

            if ((pointerState = findPointerById(-1)) == null) {

                for (int i = 0; i < pointers.length; i++) {

                    PointerState thisPointer = pointers[i];
                    int pointerFlags = thisPointer.flags;

                    if (pointerFlags == 32 || pointerFlags == 64) {

                        pointerState = thisPointer;
                        break;

                    } else if (thisPointer.time < oldestTime) {

                        oldest = thisPointer;
                        oldestTime = thisPointer.time;

                    }

                }

                // Without a released or older slot, the first slot is reused
                if (pointerState == null) {
                    pointerState = (oldest != null) ? oldest : pointers[0];
                }

            }

            if (pointerState != null) {
                pointerState.pointerId = oldestTag;
            }
        }

        pointerState.flags = pointer.getLatestEventType();
        pointerState.time = pointer.getLatestTime();

        return pointerState;

    }

    private PointerState findPointerById(int id) {

        for (int i = 0; i < pointers.length; i++) {
            if (pointers[i].pointerId == id) {
                return pointers[i];
            }
        }

        return null;

    }

    public void resetPointers() {
        for (int i = 0; i < pointers.length; i++) {
            pointers[i].reset();
        }

    }

    public final SceneNode getFocusedElement() {

        return focusedElement;

    }

    @Override
    protected void forwardPointer(PointerEvent pointerEvent, SceneNode target) {

        PointerState pointerState = acquirePointer(pointerEvent.getPointer(), pointerEvent.timestamp);

        // With enabled false, events pass straight through and no target is captured.
        if (!enabled) {

            super.forwardPointer(pointerEvent, target);

        } else {

            if (pointerState.target == null) {

                if (target != null) {

                    super.forwardPointer(pointerEvent, target);

                    // Capture needs both a consumed event and type 16; the captured target then
                    // gets setState(3).
                    if (pointerEvent.consumed && pointerEvent.type == 16) {

                        pointerState.target = target;
                        pointerState.target.setState(3);

                    }

                }

            } else {

                // A captured pointer ignores the hit-tested target and keeps going to the captured
                // one.
                super.forwardPointer(pointerEvent, pointerState.target);

                if ((pointerEvent.modifiers & 1) != 0) {
                    pointerState.target.setState(4);
                }

            }

        }

        // Bit 1 of modifiers frees the slot. This runs after setState(4) above because reset()
        // clears the target.
        if ((pointerEvent.modifiers & 1) != 0) {
            pointerState.reset();
        }

        // Set after reset(), so even a freed slot remembers the target passed with its last event.
        pointerState.lastTarget = target;

    }

    @Override
    protected void renderNode(PointerEvent pointerEvent, Ray3D ray, VertexBatch result) {

        PointerState state = acquirePointer(pointerEvent.getPointer(), pointerEvent.timestamp);

        // The captured target gets the first hit test; the normal walk runs only if it produced no
        // value.
        if (state.target != null) {
            SceneNode.renderNode(pointerEvent, state.target, ray, result);
        }

        if (!result.hasValue()) {
            super.renderNode(pointerEvent, ray, result);
        }

    }

    @Override
    public void process(Event event) {

        // Only typed events in the 0xf mask take this path, and the cast assumes they are
        // TypedEvents.
        if ((event.type & 0xf) != 0) {

            TypedEvent typedEvent = (TypedEvent) event;
            SceneNode target = this.getFocusedElement();

            if (target == null) {
                target = this;
            }

            // childMode 2 skips all routing below; the event then reaches only the animator step
            // and the base class.
            if (childMode != 2) {

                ObjectArray children = target.getChildArray();

                // A focused element without children turns a mapped button into a layer
                // notification: its child mode becomes 1 and its parent layer is notified.
                if (children.getSize() == 0) {

                    int commandIndex = InputManager.mapButton(typedEvent.type);

                    if (commandIndex != -1) {

                        SceneNode parent = target.findParentLayer();

                        if (parent != null) {

                            target.setChildMode(1);
                            parent.notifyLayer();
                        }

                    }

                } else {

                    SceneNode focusedGroup = (SceneNode) children.get(0);

                    focusedGroup.process(event);

                    if (!event.consumed) {

                        int button = InputManager.mapButton(typedEvent.type);

                        if (button != -1) {

                            // For type 1, the element that NodeUtils.nearestNeighborDistance finds
                            // from focusedGroup for this button gets its layer notified.
                            if ((event.type == 1) && button != -1) {

                                scratchParams.setRange(0, 4194304, 1);
                                scratchResults.setListWithIndex(null, scratchParams, 0);

                                NodeUtils.nearestNeighborDistance(focusedGroup, button, scratchResults);

                                SceneNode element = (SceneNode) scratchResults.getValue();

                                if (element != null) {
                                    element.notifyLayer();
                                }

                            }

                            // Any mapped button is consumed by the group even when no element was
                            // found, so the base class never sees it.
                            if (!event.consumed) {
                                event.consume(this);
                            }

                        }

                    }

                }

            }

            // The animator advances only for events at the top dispatch level, when dispatchDepth
            // is 0.
            if (SceneNode.dispatchDepth == 0) {
                Animator.advanceCycleOnEvent(typedEvent);
            }

        }

        if (!event.consumed) {
            super.process(event);
        }


    }

    public void setFocusedElement(SceneNode focusedElement) {

        this.focusedElement = focusedElement;

    }

}
