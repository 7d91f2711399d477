/*
 * Scene node that wraps a host node. setParentNode adopts the host's transforms and shape,
 * handleEvent runs an optional listener and then forwards unconsumed events to the host, and
 * renderPass reports this node in place of the host. Nodes with a child list act as selection
 * containers for their descendants; childMode picks single or accumulating selection through
 * replaceChild, refreshParent and reapplyState. When setControllers has supplied an Animator and a
 * TouchGroup, process routes events through them and delivers pointer hits in order. setParentNode
 * must come before any call that uses hostNode.
 */
package com.nornetor.b.ak.scene;

import com.nornetor.render.anim.Animator;
import com.nornetor.b.core.Holder;
import com.nornetor.engine.event.Event;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.VertexBatch;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.ui.screen.ItemMatcher;
import com.nornetor.engine.ui.input.EventMatcher;
import com.nornetor.engine.ui.input.InputListener;
import com.nornetor.engine.ui.input.InputManager;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.engine.ui.input.PointerEvent;
import com.nornetor.b.ak.b.event.TypedEvent;
import com.nornetor.array.ObjectArray;

public class SceneNode extends com.nornetor.world.entity.SceneNode
{
    /**
     * Nesting level of touch-group dispatches, raised and lowered around each one in process.
     * dispatchPointer indexes the two-slot scratch arrays with depth minus one, so at most two
     * levels fit.
     */
    static int dispatchDepth;

    /**
     * Per-depth ray and root animator, shared by all nodes and handed to the pointer as its
     * gesture handlers at the outermost level.
     */
    private static final Ray3D[] pendingPaths = new Ray3D[2];
    private static final Animator[] pendingResults = new Animator[2];

    static
    {
        for (int i = 0; i < pendingPaths.length; i++)
            pendingPaths[i] = new Ray3D();
    }

    private static final EventMatcher sharedHelper =
        new EventMatcher();

    /**
     * A typed event passes accepts only when its TypedEvent.type equals this value, or when this
     * is MIN_VALUE + 1, which matches any type.
     */
    private int stateKey = Integer.MIN_VALUE;
    /**
     * handleEvent's button branch runs only for events whose Event.type equals this value.
     */
    private int eventMode = 1;

    private int layerIndex = -1;
    /**
     * Pointer tag recorded on a type-16 event and compared with the pointer's tag on type 256.
     */
    private int savedId = -1;

    /**
     * Set by setParentNode; it receives unconsumed events, status changes and render passes, so
     * those paths need it non-null.
     */
    protected com.nornetor.world.entity.SceneNode hostNode;
    protected InputListener listener;
    protected ItemMatcher effect;

    // Arbitrary data associated with this node
    private Object userData;

    /**
     * Null until ensureChildren runs; a node with a list is the container that
     * getParentLayerContainer finds for its descendants.
     */
    private ObjectArray childList;
    /**
     * Mode 0 keeps no selection, mode 1 holds at most one entry, and mode 2 adds each selected
     * node.
     */
    int childMode;

    /**
     * Both are set by setControllers; process routes events through the touch group only while
     * rootNode is non-null.
     */
    private Animator rootNode;
    private TouchGroup touchGroup;

    ///////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////

    public SceneNode(GameWorld gameState, int typeCode)
    {
        // 201326608 is 134217728 + 67108864 + 16, so new nodes share rather than copy StateNode
        // and Transform objects; setFlagBits(15359) fills every bit of its own mask.
        super(gameState, 10, typeCode);
        initChildrenWithMode(0, true);
        addFlags(201326608);
        setFlagBits(15359);
    }

    public SceneNode(SceneNode source)
    {
        // The copy gets no host, listener, effect, savedId, rootNode or touchGroup, which is why
        // LayerNode sets its listener again. It is marked with flag 8388608.
        super(source);

        hostNode = null;
        listener = null;
        effect = null;

        stateKey = source.stateKey;
        eventMode = source.eventMode;
        layerIndex = source.layerIndex;
        userData = source.userData;

        if (source.childList != null)
            childList = (ObjectArray) source.childList.emptyCopy();

        childMode = source.childMode;
        addFlags(8388608);
    }

    private void dispatchPointer(PointerEvent pEvent)
    {
        Pointer pointer =
            pEvent.getPointer();

        // The outermost dispatch runs at depth 1, which
        // maps to index zero of the scratch arrays
        int depth =
            dispatchDepth - 1;

        // Builds a ray from the pointer's screen position through rootNode, collects hits by
        // rendering the touch group along it, and delivers the event to each hit node until one
        // consumes it.
        Ray3D path =
            pendingPaths[depth];

        pendingResults[depth] =
            rootNode;

        rootNode.drawOffset(
            pointer.getX(), pointer.getY(), path);

        if (depth == 0)
            pointer.setGestureHandlers(
                pendingPaths, pendingResults);

        // The filter index follows the depth, so a nested dispatch works on its own slot.
        pointer.setFilterIndex(depth);

        ObjectArray nodes =
            touchGroup.children4;

        VertexBatch hits =
            touchGroup.hitResult;

        if (depth == 0) sharedHelper.setEvent(pEvent);
        // The touch group's shared node list is cleared so hits from an earlier dispatch are
        // dropped.
        nodes.clear();

        hits.setListWithIndex(
            nodes, sharedHelper, 0);

        touchGroup.renderNode(pEvent, path, hits);

        int  numNodes = nodes.getSize();
        float[] distances = hits.getBuffer().getData();

        // nodes and distances are read in parallel, one float per node; distances[i] goes to
        // pointer.setScale before node i gets the event.
        for (int i = 0; i < numNodes && !pEvent.consumed; i++)
        {
            SceneNode next =
                (SceneNode) nodes.get(i);

            int outPtr =
                i * 1 + 0;

            pointer.setScale(
                distances[outPtr]);

            touchGroup.forwardPointer(pEvent, next);
        }

        // A nested dispatch hands the filter index back to the outer level; the outermost dispatch
        // leaves it at 0.
        if (depth > 0)
        {
            pointer.setFilterIndex(depth - 1);
        }
    }

    /**
     * Renders the node with its world transform along path and adds the hits to hits; pEvent is
     * not read.
     */
    @SuppressWarnings("UnusedParameters")
    protected static void renderNode(
        PointerEvent pEvent, SceneNode node,
        Ray3D path, VertexBatch hits
    )
    {
        RenderUtils.renderWithState(node,
                node.worldTransform, path, hits);
    }

    public void setKeyAndMode(int key, int mode)
    {
        stateKey = key;
        eventMode = mode;
    }

    public final void setTagged(int layer, int layerIndex, Object data)
    {
        // Field 3 is wiped before layer is written, so the new layer replaces the old value.
        clearBits(3, -1);
        setBits(3, layer);
        setLayerIndex(layerIndex);

        userData =
            data;
    }

    public void setParentNode(com.nornetor.world.entity.SceneNode node)
    {
        hostNode = node;

        // The effect changes only when the new host is an ItemMatcher, such as LayerNode;
        // otherwise the previous effect stays.
        if (node instanceof ItemMatcher)
            setEffect((ItemMatcher) node);

        setTransform(
            node.getTransform());

        assignWorldTransform(
            node.getWorldTransform());

        applyStateNode(node.getShape());
    }

    protected void setEffect(ItemMatcher effect)
    {
        this.effect = effect;
    }

    protected void forwardPointer(PointerEvent pEvent, SceneNode target)
    {
        if (target != null)
        {
            // Hits on the touch group itself go to its host instead of back through the touch
            // group's own process routing.
            if (target == touchGroup)
                target.hostNode.process(pEvent);
            else
                target.process(
                    (Event) pEvent);
        }
    }

    protected void renderNode(PointerEvent pEvent, Ray3D path, VertexBatch hits)
    {
        renderNode(pEvent, this, path, hits);
    }

    public void setListener(InputListener listener)
    {
        this.listener = listener;
    }

    protected void removeChild(SceneNode child, int status)
    {
        childList.remove(child);
        child.reapplyState(status);

        // Status bit 2 suppresses the focus update here, just as it suppresses host propagation in
        // reapplyState.
        if ((status & 2) == 0)
            notifyLayer();
    }

    @Override
    public final boolean accepts(Event event)
    {
        boolean result = false;

        if (super.accepts(event))
        {
            // An event with any of the low 4 type bits set is typed and must be a TypedEvent.
            // Example: stateKey 5 accepts a TypedEvent whose type is 5 and rejects one whose type
            // is 6.
            if ((event.type & 0xf) != 0)
            {
                if ((stateKey == Integer.MIN_VALUE + 1)
                    || (stateKey == ((TypedEvent) event).type)) {
                    result = true;
                }
            }
            else result = true;
        }

        return result;
    }

    @Override
    public void process(Event pEvent)
    {
        // Mask 0x1bf0 covers types 16, 32, 128 and 256, which handleEvent and LayerNode treat as
        // pointer events.
        boolean isPointerEvent =
            (pEvent.type & 0x1bf0) != 0;

        if (accepts(pEvent))
        {
            // The event is handled locally when there is no root animator, when a touch group gets
            // a non-pointer event for itself, or when the touch group rejects the event.
            if (rootNode == null
                || (touchGroup == this && !isPointerEvent)
                || !touchGroup.accepts(pEvent))
                 handleEvent(pEvent);
            else
            {
                dispatchDepth++;

                if (isPointerEvent)
                     dispatchPointer((PointerEvent) pEvent);
                else touchGroup.process(pEvent);

                dispatchDepth--;
                return; // already delivered through the touch group
            }
        }

        // Pointer events never go to children here; they reach nodes only through hit-testing.
        // Events rejected by accepts still reach the children.
        if (!pEvent.consumed && !isPointerEvent && children != null)
        {
            int n = children.getSize();

            if (n > 0)
            {
                com.nornetor.world.entity.SceneNode[] items =
                    (com.nornetor.world.entity.SceneNode[])
                        children.getData();

                for (int i = 0; i < n && !pEvent.consumed; i++)
                {
                    com.nornetor.world.entity.SceneNode child =
                        items[i];

                    // Only children with flag 1024, which setSkipped(true) sets, receive the
                    // event, and delivery stops once it is consumed.
                    if (child.hasAllFlags(1024))
                        child.process(pEvent);
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setControllers(Animator rootNode, TouchGroup controller)
    {
        this.rootNode = rootNode;
        this.touchGroup = controller;
    }

    @Override
    public void renderPass(Ray3D path, float delta, Holder results)
    {
        hostNode.renderPass(path, delta, results);

        // Swaps this node in for the host so that results name the wrapper: a single stored host
        // is replaced, and in an array only its first occurrence is.
        Object value = results.getValue();

        if (value == hostNode)
            results.store(this);

        else if (value instanceof ObjectArray)
        {
            ObjectArray array = (ObjectArray) value;
            int index = array.indexOf(hostNode, 0);
            if (index != -1)
                array.set(this, index);
        }
    }

    public final void setSkipped(boolean skipped)
    {
        // Flag 1024 is the one process checks before handing events to a child; isSkipped reads
        // flag 8388608 instead.
        setFlag(1024, skipped);
        setCacheable(skipped);
    }

    public final void copyFrom(SceneNode source)
    {
        setTagged(source.getFlagAt(3),
            source.layerIndex, source.userData);
    }

    /**
     * Runs in order: selection on press (type 16), then the listener, then the host, then the
     * effect checks for release (type 256) and for button events. The masks test flags 4194304
     * (setEnabled) and 8388608 (set by reapplyState when isSelected) together: 4194304 alone means
     * enabled and unselected, and 12582912 means both are set.
     */
    public void handleEvent(Event pEvent)
    {
        if (effect != null &&
            pEvent.type == 16)
        {
            if ((getFlags() & 0xc00000)
                == 4194304)
            {
                // An enabled, unselected node becomes its container's selection and remembers the
                // pressing pointer's tag.
                refreshParent();

                savedId =
                    ((PointerEvent) pEvent)
                        .getPointer()
                            .getTag();
            }
        }

        if (listener != null)
            listener.onEvent(pEvent, this);

        // Unless the listener consumed the event, pass it on to the host node
        if (!pEvent.consumed)
            hostNode.process(pEvent);

        if (effect != null)
        {
            if ((pEvent.type & 0x1bf0) != 0)
            {
                if (pEvent.type == 256)
                {
                    Pointer pointer =
                        ((PointerEvent) pEvent)
                            .getPointer();

                    boolean apply;

                    // For a selected node in a mode-2 container, release always applies; otherwise
                    // it applies only when hasEffect holds.
                    if ((getFlags() & 0xc00000)
                        == 12582912
                        && getParentLayerContainer().childMode == 2)
                    {
                        int savedTag = savedId;
                        int fastTag = pointer.getTag();

                        // Released on a different tag than the one pressed
                        if (savedTag != fastTag)
                        {
                            deselect();
                        }

                        apply = true;
                    }
                    else
                    {
                        apply = hasEffect();
                    }

                    // Applying consumes the event on the host's behalf and cancels the pointer,
                    // each at most once.
                    if (apply)
                    {
                        if (!pEvent.consumed)
                             pEvent.consume(hostNode);

                        if (!pointer.isCancelled())
                            pointer.cancel();
                    }
                }
            }
            else if ((pEvent.type & 0xf) != 0 &&
                      pEvent.type == eventMode)
            {
                TypedEvent btnEvent =
                    (TypedEvent) pEvent;

                int type =
                    btnEvent.type;

                // btnEvent.type is TypedEvent's own field, not the Event.type compared with
                // eventMode above.
                int control =
                    InputManager.mapButton(type);

                // Only buttons without a mapped control are handled here
                if (control == -1)
                {
                    // Keyed nodes treat every unmapped button as 65540.
                    if (hasAllFlags(33554432))
                        type = 65540;

                    switch (type)
                    {
                        case 65540:

                            if (hasEffect())
                            {
                                if ((getFlags() & 0xc00000) == 4194304)
                                    refreshParent();

                                if (!pEvent.consumed)
                                    btnEvent.consume(hostNode);
                            }

                            break;
                    }
                }
            }
        }
    }

    /**
     * Flag 134217728 shares the given StateNode; without it the node stores a copy.
     */
    public void applyStateNode(StateNode stateNode)
    {
        if (hasAllFlags(134217728))
             setShape(stateNode);
        else setShape((StateNode) stateNode.copy());
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setEnabled(boolean enabled)
    { setFlag(4194304, enabled); }

    public final void setTaggedLayer(int mask, int layerIndex)
    {
        setTagged(mask, layerIndex, null);
    }

    public void replaceChild(SceneNode child)
    {
        // Needs a child list, so ensureChildren must run first.
        int numChildren = childList.getSize();

        if (childMode == 1)
        {
            // The node returned by set, or by removeAt when child is null, gets reapplyState(0).
            // Example: with list [A], replaceChild(B) puts B at index 0, and B then gets
            // reapplyState(1).
            if (numChildren > 0)
            {
                (child == null ? (SceneNode) childList.removeAt(0) : ((SceneNode)
                    childList.set(child, 0))).reapplyState(0);
            }
            else if (child != null)
            {
                childList.add(child);
            }
        }
        else if (childMode == 2)
        {
            // In mode 2, null unselects every entry and empties the list; any other child is
            // added.
            if (child == null)
            {
                for (int i = 0; i < numChildren; i++)
                {
                    ((SceneNode) childList
                        .get(i)).reapplyState(0);
                }

                childList.clear();
            }
            else
            {
                childList.add(child);
            }
        }

        if (child != null)
        {
            child.reapplyState(1);

            // A mode-0 container doesn't store the child, but switches to mode 1 for later calls.
            if (childMode == 0)
            { setChildMode(1); }
        }

        // Runs even for null and moves the touch group's focus to this container.
        notifyLayer();
    }

    public void setTransform(Transform t1)
    {
        // Flag 67108864 shares the given transform, and without it a copy is stored;
        // assignWorldTransform follows the same rule.
        if (hasAllFlags(67108864))
             setLocalTransform(t1);
        else setLocalTransform((Transform) t1.copy());
    }

    public final com.nornetor.world.entity.SceneNode getParentNode()
    { return hostNode; }

    public void setStateKey(int key)
    { setKeyAndMode(key, eventMode); }

    public void assignWorldTransform(Transform t1)
    {
        if (hasAllFlags(67108864))
             setWorldTransform(t1);
        else setWorldTransform((Transform) t1.copy());
    }

    @Override
    public ActorEntity getRootNode()
    {
        return hostNode == null ? null :
            hostNode.getRootNode();
    }

    public final void setKeyed(int key)
    {
        // Flag 33554432 is set for any key except MIN_VALUE, and it makes handleEvent map unmapped
        // buttons to 65540.
        setFlag(33554432, key != Integer.MIN_VALUE);
        setStateKey(key);
    }

    public final int getStateKey()
    { return stateKey; }

    public void setFlagBits(int flags)
    {
        // Clears the 15359 mask in field 1, which getLayerDepth reads, before setting flags.
        clearBits(1, 15359);
        setBits(1, flags);
    }

    @Override
    public Object copy()
    { return new SceneNode(this); }

    protected TouchGroup findTouchGroup()
    {
        // Returns null unless the tree root is a TouchGroup; the root must be this package's
        // SceneNode for the cast.
        SceneNode element = (SceneNode) NodeUtils.root(this);
        return element instanceof TouchGroup ? (TouchGroup) element : null;
    }

    @Override
    protected final int getTypeId()
    { return 4; }

    protected final int resolveEffect(int direction)
    {
        // Returns 0 without an effect or when the effect rejects the direction; a LayerNode effect
        // gives 1. reapplyState calls this with 1 on select and 2 on unselect.
        return effect == null
            || !effect.accepts(direction) ? 0 : effect.computeIndex(hostNode, direction);
    }

    @SuppressWarnings("WeakerAccess")
    public void setChildMode(int childMode)
    {
        // The existing selection is dropped through replaceChild(null) under the old mode, which
        // also refreshes focus.
        if (childList.getSize() > 0)
            replaceChild(null);
        this.childMode = childMode;
    }

    public final int getLayerDepth()
    { return getFlagAt(1); }

    public boolean hasEffect()
    {
        boolean result = false;

        if (resolveEffect(0) == 1)
        {
            if (hasAllBits(3, 16))
            {
                ObjectArray nodes =
                    getChildArray();

                if (nodes != null)
                {
                    int numNodes =
                        nodes.getSize();

                    for (int i = 0; i < numNodes; i++)
                    {
                        SceneNode child =
                            (SceneNode)
                                nodes.get(i);
                        child.hasEffect();
                    }
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    public void ensureChildren()
    {
        // Having a list makes this node a container for getParentLayerContainer and a candidate
        // for NodeFilter.
        if (childList == null)
        { childList = new ObjectArray(1, 16); }
    }

    public final boolean hasChildren()
    { return childList != null; }

    public final SceneNode getParentLayerContainer()
    {
        SceneNode childLayer = this;

        // A touch group is its own container; any other node uses
        // the nearest ancestor that keeps a child list
        if (!(this instanceof TouchGroup))
        {
            // Walks scene parents, not hostNode, and returns null when no ancestor owns a list;
            // every ancestor must be this package's SceneNode.
            childLayer = (SceneNode) parent;

            while (childLayer != null)
            {
                if (childLayer.hasChildren())
                    break;

                childLayer = (SceneNode)
                    childLayer.parent;
            }
        }
        return childLayer;
    }

    public final SceneNode getParentLayer()
    {
        SceneNode layerHost = findParentLayer();

        // The found layer is also made its container's selection.
        if (layerHost != null)
        { layerHost.refreshParent(); }

        return layerHost;
    }

    protected SceneNode findParentLayer()
    {
        return (SceneNode)
            NodeUtils.findDeep(this,
                0,
                    4194304, 1, true);
    }

    public void notifyLayer()
    {
        TouchGroup pc = findTouchGroup();
        if (pc != null) pc.setFocusedElement(this);
    }

    public void releaseFocus()
    {
        TouchGroup pc = findTouchGroup();

        // Focus returns to the touch group only if this node holds it.
        if (pc != null &&
            pc.getFocusedElement()
                == this)
        { pc.setFocusedElement(pc); }
    }

    public void propagateState(int status)
    {
        // Only a node carrying flag 8388608, which reapplyState sets on select, removes itself
        // from its container.
        if (hasAllFlags(8388608))
        {
            SceneNode parentLayer =
                getParentLayerContainer();

            if (parentLayer != null)
                parentLayer.removeChild(this, status);
        }
    }

    public void refreshParent()
    {
        SceneNode parentLayer =
            getParentLayerContainer();

        // Mode-0 containers keep no selection, so nothing changes there.
        if (parentLayer != null &&
            parentLayer.childMode != 0)
            parentLayer.replaceChild(this);
    }

    public final void setLayerIndex(int layerIndex)
    { this.layerIndex = layerIndex; }

    public void deselect()
    {
        // Status 0 unselects the node, and lets removeChild update focus and reapplyState notify
        // the host.
        propagateState(0);
    }

    public final ObjectArray getChildArray()
    {
        ObjectArray list;

        // A node without its own list shares its container's list; the result is null when there
        // is none.
        if (childList != null)
             list = childList;
        else
        {
            SceneNode parentLayer =
                getParentLayerContainer();

            list = parentLayer == null
                ? null : parentLayer.childList;
        }

        return list;
    }

    public final boolean isSkipped()
    { return hasAllFlags(8388608); }

    public final int getSavedId()
    { return savedId; }

    public final int getLayerIndex()
    { return layerIndex; }

    public final Object getUserData()
    { return userData; }

    @Override
    public void reapplyState(int status)
    {
        // Bit 1 selects and bit 2 keeps the change local. Status 1 sets flag 8388608, passes 1 to
        // the host and calls resolveEffect(1); status 3 only sets the flag; status 0 clears it and
        // passes 0 on with resolveEffect(2).
        boolean isSelected =
            (status & 1) != 0;

        updateBits(0, 8388608, isSelected);

        if ((status & 2) == 0)
        {
            hostNode.reapplyState(status);

            if (isSelected)
                 resolveEffect(1);
            else resolveEffect(2);
        }
    }
}
