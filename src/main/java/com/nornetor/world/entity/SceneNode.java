package com.nornetor.world.entity;

import com.nornetor.world.anim.Animatable;
import com.nornetor.render.anim.HasRootView;
import com.nornetor.render.anim.curve.CurveFactory;
import com.nornetor.render.anim.curve.AnimMapperState;
import com.nornetor.render.anim.curve.ParamProvider;
import com.nornetor.render.anim.curve.ValueCache;
import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.HandlerChain;
import com.nornetor.b.composite.Tag;
import com.nornetor.b.core.AcceptAll;
import com.nornetor.b.core.CopyUtils;
import com.nornetor.b.core.Holder;
import com.nornetor.b.core.Initializable;
import com.nornetor.engine.event.Event;
import com.nornetor.pool.BaseNode;
import com.nornetor.pool.PoolItemUtil;
import com.nornetor.engine.property.PropertyUtil;
import com.nornetor.b.r.anim.Rig;
import com.nornetor.geometry.AxisBox;
import com.nornetor.geometry.Ray3D;
import com.nornetor.geometry.VertexBatch;
import com.nornetor.math.scene.RenderUtils;
import com.nornetor.math.scene.Renderable;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.DefaultTarget;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.engine.ui.input.InputFilter;
import com.nornetor.b.ak.scene.RenderNode;

/**
 * <p> A <code>SceneNode</code> represents a node in an application scene. It can
 * have a parent and child <code>SceneNodes</code>, forming a scene graph.
 */

public class SceneNode extends BaseNode implements EntityVisitor, Tag,
	InputFilter, ParamProvider, Renderable, Initializable {
  private static SceneNode[] scratchNodes = new SceneNode[1];
  private static final VertexBatch tmpClipper = new VertexBatch();
  private static final ObjectArray tmpChildList = new ObjectArray(8, 16);
  private static final AcceptAll tmpRenderState = new AcceptAll();
  private static final Vec3 tmpMatrix = new Vec3();

  private short mode;
  protected int cullDepth;
  private int lastValue = Integer.MIN_VALUE;

  protected int state;

  private int depth;

  private Handler2 listener;

  protected SceneNode parent;

  protected ValueCache controller;

  Transform localTransform;

  protected Transform worldTransform;

  private SceneNode owner;

  protected StateNode shape;

  protected ObjectArray children;

  com.nornetor.b.ak.scene.SceneNode layer;

  private Rig filter;

  /**
   * Creates a new instance of SceneNode as a copy of another.
   * 
   * @param other the original scene node
   */
  public SceneNode(SceneNode other) {
    // listener and parent are not carried over, so a copy starts detached and without listeners.
    // owner is shared by reference.
    super(other);

    this.state = other.state;
    this.depth = other.depth;

    listener = null;

    parent = null;

    lastValue = other.lastValue;

    controller = (ValueCache) CopyUtils.copyOf(other.controller);

    localTransform = (Transform) CopyUtils.copyOf(other.localTransform);

    worldTransform = (Transform) CopyUtils.copyOf(other.worldTransform);

    owner = other.owner;

    shape = (StateNode) CopyUtils.copyOf(other.shape);

    // The list copy keeps the original's settings and is then emptied. Kind 10 keeps only
    // RenderNode children, packed from slot 0 in order. Other kinds keep each copied child in its
    // original slot. n counts found children and j counts slots.
    if (other.children != null) {
      ObjectArray otherChildren = other.children;
      int nonNullCount = otherChildren.getNonNullCount();
      this.children = (ObjectArray) otherChildren.copy();
      this.children.clearElements();

      if (nonNullCount > 0) {
        SceneNode[] items = (SceneNode[]) otherChildren.getData();
        SceneNode node;
        int j = 0;
        for (int n = 0; n < nonNullCount; j++) {
          node = items[j];
          if (node != null) {
            if (row == 10) {
              // layer nodes (type 10) copy only their render children, appended in order
              if (node instanceof RenderNode) {
                node = (SceneNode) node.copy();
                node.setParent(this, false);
                this.children.set(node, this.children.getNonNullCount());
              }
            } else {
              node = (SceneNode) node.copy();
              node.setParent(this, false);
              children.set(node, j);
            }
            n++;
          }
        }
      }
    }

    layer = (com.nornetor.b.ak.scene.SceneNode) CopyUtils.copyOf(other.layer);

    // The copied layer is rebound, so it refers to the copy rather than the original.
    if (layer != null) {
      layer.setParentNode(this);
    }

    if (other.filter == null) {
      filter = null;
    } else {
      filter = (Rig) other.filter.copy();
      filter.setOwner(this);
    }
  }

  /**
   * Constructs a scene node associated with the given game world and type.
   * 
   * @param w the game world
   * @param typeID the type describing the scene node's role in game logic
   */
  public SceneNode(GameWorld w, int typeID) {
    this(w, typeID, 0);
  }

  /**
   * Constructs a scene node associated with the given game world and type.
   * 
   * @param w the game world
   * @param typeID the type describing the scene node's role in game logic
   * @param childCount the initial child count
   */
  public SceneNode(GameWorld w, int typeID, int childCount) {
    super(w, typeID, childCount);
    state = -1;
    addFlags(1024);

    if (this instanceof Animatable) {
      addFlags(2048);
    }
  }

  private int insertChild(SceneNode newLinear, boolean trail) {
    SceneNode[] children1 = (SceneNode[]) children.getData();
    // Scans for the first child whose comparison equals 2 when trailing and 1 otherwise. Returns
    // the insertion index, or childCount when the node went to the end.
    int forward = trail ? 2 : 1;
    int j;
    int childCount = children.getNonNullCount();
    for (j = 0; j < childCount; j++) {
      if (PoolItemUtil.compare(children1[j], newLinear) == forward) {
        placeChildAt(j, newLinear);
        break;
      }
    }
    if (j == childCount) {
      setChildAt(childCount, newLinear);
    }
    return j;
  }

  /**
   * Adds the layers of descendant nodes to the given layer, or removes them from
   * it.
   * 
   * @param l the layer
   * @param set flag for adding or removing
   */
  private void updateLayer(com.nornetor.b.ak.scene.SceneNode l, boolean set) {
    int nonNullCount = 0;
    if (children != null) {
      nonNullCount = children.getNonNullCount();
      if (nonNullCount > 0) {
        SceneNode[] kid = (SceneNode[]) children.getData();
        SceneNode child;
        int tally = 0;
        int i = 0;
        SceneNode chLayer;
        while (tally < nonNullCount) {
          child = kid[i];
          if (child != null) {
            chLayer = child.layer;
            if (chLayer == null) {
              child.updateLayer(l, set);
            } else {
              SceneNode layerParent = chLayer.parent;
              if (set) {
                if (layerParent == null) {
                  l.appendChild(chLayer);
                }
              } else {
                if (layerParent != null) {
                  l.detachChild(chLayer);
                }
              }
            }
            tally++;
          }
          i++;
        }
      }
    }
  }

  /**
   * There are three cases. With no own layer, descendant layers are moved to or from the nearest
   * ancestor layer. With an own layer but no ancestor layer, descendant layers go to or from the
   * own layer. With both, the own layer is hooked into the ancestor layer, and when oldParent is
   * given, descendant layers are moved from the ancestor layer to the own one.
   */
  private void relinkLayer(boolean attach, SceneNode oldParent) {
    com.nornetor.b.ak.scene.SceneNode hasLayer = layer;
    com.nornetor.b.ak.scene.SceneNode target;
    target = parent == null ? null : parent.findLayer();
    if (hasLayer == null) {
      if (target == null) {
        return;
      }
      updateLayer(target, attach);
    } else {
      if (target == null) {
        updateLayer(hasLayer, attach);
      } else {
        if (attach) {
          target.appendChild(hasLayer);
          if (oldParent != null) {
            updateLayer(target, false);
            updateLayer(hasLayer, true);
          }
        } else {
          target.detachChild(hasLayer);
          if (oldParent != null) {
            updateLayer(hasLayer, false);
          }
        }
      }
    }
  }

  /**
   * Factory method for creating shapes.
   * 
   * @return a new shape
   */
  protected static StateNode createShape() {
    return new StateNode();
  }

  /**
   * The result is the product of local transforms from the topmost node below source down to this
   * node. Source's own transform is excluded. With source null the walk reaches the root. Identity
   * transforms are skipped, and the topmost contributing node sets accum rather than
   * concatenating.
   */
  private void applyTransform(SceneNode source, Transform accum) {
    Transform mine = localTransform;
    if (parent != null && parent != source) {
      parent.applyTransform(source, accum);
      if (mine != null && !mine.isClean()) {
        accum.copyComponents(0, mine);
      }
    } else {
      if (mine != null && !mine.isClean()) {
        accum.combineWith(mine);
      } else {
        accum.reset();
      }
    }
  }

  /**
   * The layer is relinked before parent is reassigned and again after, because relinkLayer looks
   * up the target layer through the current parent. Nodes of kind 10 skip layer linking. style
   * false, as used by the copy constructor, leaves both parents un-invalidated.
   */
  private void setParent(SceneNode p, boolean style) {
    boolean layerKind = row == 10;
    if (parent != null) {
      if (!layerKind) {
        if (layer != null && layer.isSkipped()) {
          layer.propagateState(2);
        }
        relinkLayer(false, null);
      }
      if (style) {
        parent.invalidate();
      }

    }
    parent = p;
    if (parent != null) {
      if (!layerKind) {
        relinkLayer(true, null);
      }
      if (style) {
        parent.invalidate();
      }
    }
  }

  /**
   * Last slot first, so later children render before earlier ones. Only children with a shape and
   * flag 1024 are rendered.
   */
  private final void drawChildrenReverse(Ray3D ray, Holder shared) {
    int candidates;
    int tally;
    int i;
    SceneNode[] kids;
    SceneNode child;
    if (children != null) {
      candidates = children.getNonNullCount();
      if (candidates > 0) {
        kids = (SceneNode[]) children.getData();
        tally = 0;
        i = children.getSize() - 1;
        while (tally < candidates) {
          child = kids[i];
          if (child != null) {

            if (child.shape != null && child.hasAllFlags(1024)) {
              RenderUtils.renderWithState(child, child.worldTransform, ray, shared);
            }

            tally++;
          }
          i--;
        }
      }
    }
  }

  /**
   * Non-growable gives 0. Growable gives maxKids, or 4 when maxKids is 0 or less. For example, (6,
   * true) gives 6 and (0, true) gives 4.
   */
  static int resolveMask(int maxKids, boolean dynamic) {
    int childMask;
    if (!dynamic) {
      childMask = 0;
    } else {
      childMask = maxKids <= 0 ? 4 : maxKids;
    }
    return childMask;
  }

  /**
   * <p>
   * Finds the nearest layer on this node or its ancestors. Returns
   * <code>null</code> if none is set.
   */
  private com.nornetor.b.ak.scene.SceneNode findLayer() {
    com.nornetor.b.ak.scene.SceneNode mine = this.layer;
    if (mine == null && parent != null) {
      mine = parent.findLayer();
    }
    return mine;
  }

  private void refreshChildren() {
    int nonNullCount;
    int index;
    SceneNode node;
    int i;
    clearBits(2, 2);
    if (children != null) {
      nonNullCount = children.getNonNullCount();
      if (nonNullCount > 0) {
        SceneNode[] items = (SceneNode[]) children.getData();
        index = 0;
        i = 0;
        while (i < nonNullCount) {
          node = items[index];
          if (node != null) {
            if (node.hasAllBits(2, 1)) {
              node.updateBounds(node.shape.getOverlay());
            } else if (node.hasAllBits(2, 2)) {
              node.reset();
            }
            i++;
          }
          index++;
        }
      }
    }
  }

  /**
   * Removes the child from the given index.
   * 
   * @param i the index of the child node
   * 
   * @return the removed child, or <code>null</code> if there was none
   */
  public final SceneNode removeChildAt(int i) {
    return removeChild(i, hasAllFlags(16));
  }

  /**
   * Disposes the child with the specified index.
   * 
   * @param i the child index
   * 
   * @return <code>true</code> if a child was present at the index
   */
  public final boolean destroyChild(int i) {
    SceneNode child = getChild(i);
    boolean flag;

    if (child == null) {
      flag = false;
    } else {
      child.dispose();
      flag = true;
    }
    return flag;
  }

  /**
   * Returns the child at the given index.
   * 
   * @param i the child index
   * 
   * @return <code>null</code> if there are no children
   */
  public final SceneNode getChild(int i) {
    return children == null ? null : (SceneNode) children.get(i);
  }

  /**
   * Retrieves a child using the index of its occurrence within the <em>
   * non-empty</em> list of children.
   * 
   * @param i the child's count number, excluding empty slots
   * 
   * @return the child or <code>null</code> if the index stipulates no child
   */
  public SceneNode getChildByIndex(int i) {
    int nonNullCount;
    int index;
    SceneNode node;
    int j;
    if (children != null) {
      nonNullCount = children.getNonNullCount();
      if (nonNullCount > 0) {
        SceneNode[] items = (SceneNode[]) children.getData();
        index = 0;
        j = 0;
        while (j < nonNullCount) {
          node = items[index];
          if (node != null) {
            if (j == i) {
              return node;
            }
            j++;
          }
          index++;
        }
      }
    }
    return null;
  }

  public int getMaxChildCount() {
    return 0xff;
  }

  /**
   * Recomputes the bounds or the children's bounds, depending on which of them
   * are marked as outdated.
   */
  @Override
  public final void reset() {
    // 132 is 128|4. Either flag uses the shared box; otherwise the shape's overlay is used, so the
    // shape must be set.
    if (hasAllBits(2, 1)) {
      if (hasAnyBits(2, 132)) {
        updateBounds(AxisBox.SHARED);
      } else {
        updateBounds(shape.getOverlay());
      }
    } else if (hasAllBits(2, 2)) {
      refreshChildren();
    }
  }

  /**
   * Detaches the node and returns it to the entity cache if it is flagged for
   * caching; otherwise disposes it.
   */
  public void removeFromParent() {
    // A node flagged 2097152 keeps its children and goes back to the entity cache. Any other node
    // is disposed with its whole subtree.
    if (hasAllFlags(2097152)) {
      if (parent != null) {
        parent.detachChild(this);
      }
      ((GameWorld) pool).getEntityCache().addEntity(this);
    } else {
      dispose();
    }
  }

  /**
   * Removes all children, starting from the last slot.
   */
  protected final void destroyChildren() {
    // Iterating from the last slot means a collapsing removal shifts only slots already visited.
    int candidates;
    int tally;
    int i;
    SceneNode[] kids;
    SceneNode child;
    if (children != null) {
      candidates = children.getNonNullCount();
      if (candidates > 0) {
        kids = (SceneNode[]) children.getData();
        tally = 0;
        i = children.getSize() - 1;
        while (tally < candidates) {
          child = kids[i];
          if (child != null) {

            child.removeFromParent();

            tally++;
          }
          i--;
        }
      }
    }
  }

  public Object getUserData() {
    return null;
  }

  /**
   * Returns the scene node's state.
   */
  public final int getState() {
    return state;
  }

  /**
   * Whether or not the object requires a state refresh
   */
  public boolean isStatePending() {
    return hasAllFlags(4096);
  }

  protected int getInitialState() {
    return 0;
  }

  /**
   * Returns the depth counter.
   */
  public final int getDepth() {
    return depth;
  }

  /**
   * Returns the layer, creating a default one if none is set.
   */
  public com.nornetor.b.ak.scene.SceneNode getLayer() {
    return getOrCreateLayer(0);
  }

  public com.nornetor.b.ak.scene.SceneNode getDefaultLayer() {
    return null;
  }

  public final com.nornetor.b.ak.scene.SceneNode getCurrentLayer() {
    return layer;
  }

  /**
   * A null node means removal. An occupied slot has its old child detached and returned. An index
   * past the size is padded with null slots first.
   */
  public SceneNode setChildAt(int i, SceneNode linear) {
    SceneNode slot;
    if (linear == null) {
      return removeChildAt(i);
    }
    if (i > children.capacity()) {
      children.ensureCapacity(i + 1);
    }
    int currentSize = children.getSize();
    if (i < currentSize) {
      slot = (SceneNode) children.set(linear, i);
      if (slot != null) {
        slot.setParent(null, true);
      }
    } else {
      if (i > currentSize) {
        children.appendNulls(i - currentSize);
      }
      children.add(linear);
      slot = null;
    }
    linear.setParent(this, true);
    linear.markDirty();
    // 256 makes validateTree recompute controller flags up the tree. 98304 is 32768|65536, so a
    // child that needs or contains owner propagation gets 65536 set on the path down to it. 32
    // stays set while any child exists, and removeChild clears it when the last one goes.
    NodeUtils.setFlagsUpward(this, 0, 256);
    if (linear.hasAnyFlag(98304)) {
      NodeUtils.setFlagsUpward(this, 0, 65536);
    }

    addFlags(32);
    return slot;
  }

  protected AxisBox applyFilter(AxisBox target, AxisBox clip) {
    return null;
  }

  /**
   * Advances depth counter by the argument.
   * 
   * @param delta the amount by which to move the counter
   */
  @Override
  protected void advanceDepth(int delta) {
    if (filter != null && filter.getTimeline() != null) {
      filter.applyTo(localTransform);
      addFlags(8192);
      NodeUtils.setFlagsUpward(parent, 0, 24576);
    }
    // setState clears 4096 only when the listener allows the change, so this loop repeats while
    // changes are accepted and the state is still pending, and stops when a change is rejected.
    if (isStatePending()) {
      while (isStatePending()) {
        if (!setState(getInitialState())) {
          break;
        }
      }
    }
    // This runs after any state change, which reset depth to 0. After a change, depth therefore
    // equals delta.
    depth += delta;
  }

  /**
   * Places a set of adjacent nodes starting at <code>index</code> in the
   * children list.
   * 
   * @param index the index at which to add the nodes in the set
   * @param linear the nodes to insert
   * 
   */
  public final void setChildren(int index, SceneNode[] linear) {
    int i = 0;
    while (i < linear.length) {
      setChildAt(index + i, linear[i]);
      i++;
    }
  }

  /**
   * Adds a listener that is consulted and notified on state changes.
   */

  public final void addListener(Handler2 upd) {

    // The first listener is stored directly and a second one switches to a chain. Duplicates are
    // allowed here; attach avoids them. 512 marks a CurveListener.
    if (listener == null) {
      listener = upd;
    } else {
      HandlerChain chain;
      if (!(listener instanceof HandlerChain)) {
        chain = new HandlerChain(4, 8);
        chain.add(listener);
        listener = chain;
      } else {
        chain = (HandlerChain) listener;
      }
      chain.add(upd);
    }
    if (upd instanceof AnimMapperState) {
      addFlags(512);
    }
  }

  /**
   * Changes the layer belonging to a scene node.
   * 
   * @param layer the new layer
   */
  public void setLayer(com.nornetor.b.ak.scene.SceneNode layer) {
    // The old layer is unlinked before the field changes, because relinkLayer reads this.layer.
    // Relinking is needed only when the node has a parent or the layer has children.
    if (this.layer != null && layer != this.layer
        && (parent != null || this.layer.getChildCount() > 0)) {
      relinkLayer(false, parent);
    }

    this.layer = layer;

    if (layer != null) {
      layer.setParentNode(this);
      if (parent != null || this.layer.getChildCount() > 0) {
        relinkLayer(true, parent);
      }
    }
  }

  @Override
  public void process(Event modifier) {
  }

  /**
   * Sets the controller of the node, or removes it when <code>null</code>.
   * 
   * @param ctrl the controller or null
   */
  public void setController(ValueCache ctrl) {
    controller = ctrl;
    NodeUtils.setFlagsUpward(this, 0, 256);
  }

  public void setShape(StateNode shape) {
    this.shape = shape;
    if (layer != null && layer.getParentNode() == this) {
      layer.applyStateNode(shape);
    }
    invalidate();
  }

  protected void onBounds(AxisBox second) {
  }

  /**
   * Renders the node itself, according to the render flags.
   * 
   * @param ray the ray used for the traversal
   * @param alpha the distance returned by the shape
   * @param shared the holder for collecting render states
   */
  public void renderPass(Ray3D ray, float alpha, Holder shared) {

    // Group 256 renders along unit Z. Group 512 casts the ray into the root view, which requires
    // HasRootView. If anything was hit, it renders along the reversed ray with the first hit's
    // value.
    if (hasAllBits(2, 256)) {
      RenderUtils.renderWithAlpha(this, Vec3.unitZ, alpha, shared, 0);
    } else if (hasAllBits(2, 512)) {
      SceneNode root = ((HasRootView) this).getRootView();

      // The shared static scratch objects are reset on entry and hold data only during one call.
      // end is called only after begin.
      tmpChildList.clear();
      tmpClipper.setList(tmpChildList, tmpRenderState);
      RenderUtils.renderWithState(root, root.getWorldTransform(), ray, tmpClipper);
      if (tmpChildList.getSize() > 0) {

        tmpMatrix.setValues(-ray.dirX, -ray.dirY, -ray.dirZ);
        RenderUtils.renderWithAlpha(this, tmpMatrix,
            tmpClipper.getBuffer().get(0), shared, 0);
      }
      tmpClipper.onRelease();
    }
  }

  /**
   * Renders a scene node.
   * 
   * @param ray the ray cast against the shape
   */
  @Override
  public void render(Ray3D ray, Holder shared) {
    StateNode shape = this.shape;
    if (shape != null) {
      float d = shape.evaluate(ray);
      // A negative distance or Float.MAX_VALUE means the shape was not hit. Children are drawn
      // first unless group 2 has 512 or 1024 (1536 in total).
      if (d >= 0f && d != Float.MAX_VALUE) {
        if (!hasAnyBits(2, 1536)) {
          drawChildrenReverse(ray, shared);
        }

        if (shared.accepts(this)) {
          renderPass(ray, d, shared);
        }
      }
    }

  }

  protected void applyRigBounds(Rig rig, AxisBox box) {
    rig.applyPose(box);
  }

  public void setLocalTransform(Transform local) {
    this.localTransform = local;
    if (layer != null && layer.getParentNode() == this) {
      layer.setTransform(local);
    }
  }

  /**
   * The local transform is pushed only when it is non-identity, and popped at the end only in that
   * case, so the stack stays balanced. 155648 is 131072|16384|8192, all cleared after this visit.
   */
  public void pushState(ValueStack accum, boolean lazy) {
    boolean hasLocal = localTransform != null && !localTransform.isClean();
    Transform accumMine = null;
    if (hasLocal) {
      accumMine = accum.push();
      accumMine.copyComponents(0, localTransform);
    }

    if (lazy) {
      if (worldTransform != null) {
        worldTransform.combineWith(accumMine == null ? accum.getCurrent() : accumMine);
      }
      if (shape != null) {
        shape.updateSecondary(worldTransform);
      }

      if (filter != null && filter.getTimeline() != null && hasAllFlags(131072)) {
        filter.render(localTransform);
      }
    }
    removeFlags(155648);

    if (children != null) {
      int count = children.getNonNullCount();
      if (count > 0) {
        SceneNode[] items = (SceneNode[]) children.getData();
        int tally = 0;
        int index = 0;
        SceneNode s;

        while (tally < count) {
          s = items[index];
          if (s != null) {

            // A non-lazy pass descends only into children flagged 16384, that is, those with a
            // dirty descendant. A child recomputes its world transform when it carries 8192.
            // markDirty sets 139264 (131072|8192) on the node and 24576 (8192|16384) through
            // setFlagsUpward from the parent.
            if (lazy || s.hasAllFlags(16384)) {
              s.pushState(accum, lazy || s.hasAllFlags(8192));
            }
            tally++;

          }
          index++;
        }
      }
    }
    if (hasLocal) {
      accum.pop();
    }
  }

  @Override
  public boolean fillValues(int paramID, float[] target) {
    // A parameter consumed by the local transform dirties this node and invalidates the parent.
    // Parameter 15 switches cacheability at 0.5, so 0.49 gives false and 0.5 gives true. Other
    // parameters return false.
    boolean match = localTransform == null ? false
        : CurveFactory.applyParam(localTransform, paramID, target);
    if (match) {
      markDirty();
      if (parent != null) {
        parent.invalidate();
      }

    } else {
      switch (paramID) {

      case 15:
        setCacheable(target[0] >= 0.5f ? true : false);
        match = true;
        break;
      }
    }

    return match;
  }

  /**
   * Computes the transform of this node relative to the given node.
   *
   * @return <code>false</code> if the nodes are not related
   */
  public boolean computeRelativeTransform(SceneNode child, Transform out) {
    boolean matched = false;

    // linkRelation writes the common node into the shared scratchNodes[0]. That slot is read
    // before any other call can reuse it. Order 0 means unrelated, and out is left untouched.
    int order = NodeUtils.linkRelation(this, child, scratchNodes);
    if (order != 0) {
      matched = true;
      if (PropertyUtil.hasFlag1(order)) {
        applyTransform(child, out);
      } else if (PropertyUtil.hasFlag2(order)) {
        child.applyTransform(this, out);
        out.negate();

      } else {
        // combine both paths through the common node found by linkRelation
        Transform backup = out.obtain(1);
        applyTransform(scratchNodes[0], backup);
        child.applyTransform(scratchNodes[0], out);
        out.negate();
        out.copyComponents(0, backup);

        out.release(1);
      }
    }
    return matched;
  }

  /**
   * Assigns the mode to the node, its layer and the children flagged for it.
   */
  @Override
  public void setMode(int modeFlags) {
    super.setMode(modeFlags);
    if (layer != null) {
      layer.setMode(modeFlags);
    }
    if (children != null && row != 0xA) {
      int count = children.getNonNullCount();
      if (count > 0) {
        SceneNode[] items = (SceneNode[]) children.getData();
        int seq = 0;
        int k = 0;
        for (SceneNode s; k < count && seq < items.length; seq++) {
          s = items[seq];
          if (s != null) {

            if (s.hasAllFlags(1)) {
              s.setMode(modeFlags);
            }
            k++;
          }
        }
      }
    }
  }

  protected ArrayFactory createChildList() {
    return EntityArrayFactory.getInstance();
  }

  /**
   * Removes all children.
   *
   * @return <code>false</code> if a removal returned no child
   */
  public boolean removeAllChildren() {
    int nonNullCount;
    SceneNode[] children1;
    int seq;
    int tally;
    boolean hasAll = true;
    if (children != null) {
      nonNullCount = children.getNonNullCount();
      if (nonNullCount > 0) {
        children1 = (SceneNode[]) children.getData();
        boolean collapse = hasAllFlags(16);
        tally = 0;
        seq = 0;
        while (tally < nonNullCount) {
          // Removals go through removeChildAt. A null return makes the result false.
          if (children1[seq] != null) {

            if (removeChildAt(seq) == null) {
              hasAll = false;
            }
            tally++;
          }
          // a collapsing list moves the remaining children down to the first slot
          if (!collapse || children1[seq] == null) {
            seq++;
          }
        }
        return hasAll;
      }
    }
    return hasAll;
  }

  public final ObjectArray getChildren() {
    return children;
  }

  public final int getChildCount() {
    return children == null ? 0 : children.getNonNullCount();
  }

  public final SceneNode getParent() {
    return parent;
  }

  public final ValueCache getController() {
    return controller;
  }

  /**
   * Updates the flags telling whether the node or any descendant has a
   * controller, if the hierarchy changed.
   *
   * @return whether the node or any descendant has a controller
   */
  public boolean validateTree() {
    // 256 marks a changed hierarchy or controller. Only then are 64 (own controller) and 128 (some
    // descendant has one) recomputed. Otherwise the cached 192, which is 64|128, answers.
    boolean result = false;
    if (hasAllFlags(256)) {
      removeFlags(256);
      int count;
      boolean localCull = hasController();
      setFlag(64, localCull);

      boolean childCull;
      if (children != null && (count = children.getNonNullCount()) > 0) {
        SceneNode obj;
        SceneNode[] array = (SceneNode[]) children.getData();
        int i = 0;
        int n = 0;
        childCull = false;
        while (n < count) {
          obj = array[i];
          if (obj != null) {

            if (obj.validateTree()) {
              childCull = true;
            }

            n++;
          }
          i++;
        }
      } else {
        childCull = false;
      }
      setFlag(128, childCull);
      if (localCull || childCull) {
        result = true;
      }
    } else {
      result = hasAnyFlag(192);
    }
    return result;
  }

  /**
   * Returns true if the last computed limit is bounded.
   */
  public final boolean hasDepthLimit() {
    return cullDepth != Integer.MAX_VALUE;
  }

  /**
   * Returns the node's local transformation.
   *
   * @return the transformation matrix
   */
  public final Transform getTransform() {
    return localTransform;
  }

  public final Transform prepareTransform() {
    markDirty();
    return localTransform;
  }

  /**
   * Returns the node's world transformation.
   *
   * @return the transformation matrix
   */
  public final Transform getWorldTransform() {
    return worldTransform;
  }

  public final void markDirty() {
    // 131072 requests a filter capture in pushState. 8192 makes the next pushState recompute this
    // node. 16384 from the parent side lets a non-lazy traversal reach it.
    addFlags(139264);
    NodeUtils.setFlagsUpward(parent, 0, 24576);
  }

  /**
   * Returns the scene node's shape.
   *
   * @return the shape
   */
  public final StateNode getShape() {
    return shape;
  }

  public final void invalidate() {
    NodeUtils.assignLayers(this);
  }

  /**
   * Returns the bounds of the node's shape.
   */
  public final AxisBox getBounds() {
    StateNode sh = shape;
    return sh == null ? null : sh.getOverlay();
  }

  /**
   * Applies the bounds to the rig.
   */
  public final void updateFilter() {
    // Callers must ensure filter is non-null. updateBounds checks this before calling.
    if (hasAllBits(2, 4096)) {
      applyRigBounds(filter, getBounds());
    } else if (hasAllBits(2, 8192)) {
      SceneNode root = ((HasRootView) this).getRootView();
      applyRigBounds(filter, root.getBounds());
    }
  }

  /**
   * Removes the child at the given index.
   *
   * @param i the index of the child
   * @param collapse whether the following children move down
   */
  protected SceneNode removeChild(int i, boolean collapse) {
    SceneNode linear;
    // Collapsing shifts later children down. Otherwise the slot is nulled and the other indices
    // stay valid.
    if (collapse) {
      linear = (SceneNode) children.removeAt(i);
    } else {
      linear = (SceneNode) children.set(null, i);
    }
    if (linear != null) {
      linear.setParent(null, true);

      if (children.getNonNullCount() == 0) {
        removeFlags(32);
      }
      NodeUtils.setFlagsUpward(this, 0, 256);
    }
    return linear;

  }

  protected void onStateChanged(int oldState, int newState) {

  }

  /**
   * Sets the node whose transform is applied to this node, and how.
   *
   * @param own the owner
   * @param definerID how the owner's transform is applied
   */
  public void setOwner(SceneNode own, int definerID) {
    // The mode is stored as a short. 65536 on the parent chain lets propagateEvent reach this
    // node.
    owner = own;
    mode = (short) definerID;
    addFlags(32768);
    NodeUtils.setFlagsUpward(parent, 0, 65536);
  }

  /**
   * Removes the listener.
   *
   */
  public void removeListener(Handler2 definer) {
    if (listener == definer) {
      listener = null;
    } else if (listener instanceof HandlerChain) {
      ((HandlerChain) listener).remove(definer);
    }
    if (definer instanceof AnimMapperState) {
      removeFlags(512);
    }
  }

  /**
   * Sets the world transform.
   *
   * @param xf the world transformation
   */
  public void setWorldTransform(Transform xf) {
    this.worldTransform = xf;
    if (layer != null && layer.getParentNode() == this) {
      layer.assignWorldTransform(worldTransform);
    }
  }

  protected final int placeChildAt(int i, SceneNode linear) {
    children.insert(null, i);
    setChildAt(i, linear);
    return i;
  }

  public void initChildren(int fill, int max, int mask) {
    children = new ObjectArray(max,
        mask, createChildList());
    // A positive fill presets that many empty slots.
    if (fill > 0) {
      children.setSize(fill);
    }

  }

  public void initChildrenWithMode(int capacity, boolean growable) {
    // capacity serves as both the initial fill and the maximum.
    initChildren(capacity, capacity, resolveMask(capacity, growable));
  }

  public void applyRootTransform(Transform inited) {
    applyTransform(null, inited);
  }

  public final boolean hasListener(Handler2 definer) {
    return listener instanceof HandlerChain ? ((HandlerChain) listener).contains(definer)
        : definer == listener;
  }

  @Override
  public boolean accepts(Event tester) {
    return hasAllFlags(1024) && test(1, tester.type, 1);
  }

  protected int computeLimit(int value) {
    return controller != null ? controller.evaluateAt(this, value) : Integer.MAX_VALUE;
  }

  /**
   * Appends the passed node as a child.
   *
   * @param child the child to store
   */
  @Override
  public void visit(SceneNode child) {
    appendChild(child);
  }

  /**
   * Adds the listener unless it is already present.
   *
   * @param listener the listener to add
   */
  public final void attach(Handler2 listener) {
    if (!hasListener(listener)) {
      addListener(listener);
    }
  }

  /**
   * Sets or clears flag 1024 on the node and its layer.
   *
   * @param isCacheable the new value
   */
  public void setCacheable(boolean isCacheable) {
    if (isCacheable) {
      addFlags(1024);
      if (layer != null) {
        layer.addFlags(1024);
      }
    } else {
      removeFlags(1024);
      if (layer != null) {
        layer.removeFlags(1024);
      }
    }
  }

  /**
   * Recomputes the bounds of the node from the given bounds and the children.
   */
  @Override
  public final void updateBounds(AxisBox overlay) {

    // Bit masks in this method are unions of single bits: 48 is 16|32, 17 is 16|1 and 132 is
    // 128|4. Group bit 1 marks stale bounds and is cleared only at the very end, after the shape
    // has been updated.
    int nonNullCount = 0;
    SceneNode[] children1 = null;
    int i, childCount = 0;
    AxisBox world = null;
    SceneNode child;
    AxisBox src = null;
    if (overlay != null) {
      if (children != null) {
        nonNullCount = children.getNonNullCount();
      }

      if (nonNullCount > 0) {
        children1 = (SceneNode[]) children.getData();
        childCount = 0;
        i = 0;
        int tally = 0;
        while (tally < nonNullCount) {
          child = children1[i];
          if (child != null) {
            // A stale child flagged 16 is counted and deferred until this node's own bounds are
            // final. A stale child with only 32 is not updated here. Any other stale child is
            // updated right away from the same overlay.
            if (child.hasAllBits(2, 1)) {
              if (child.hasAnyBits(2, 48)) {
                if (child.hasAllBits(2, 16)) {
                  childCount = childCount + 1;
                }
              } else {
                child.updateBounds(overlay);
              }

            } else if (child.hasAllBits(2, 2)) {
              child.refreshChildren();
            }
            tally++;
          }
          i++;
        }
      }
      // Every acquire is matched by exactly one AxisBox.recycle() at the end, and only when src
      // was taken. A pooled box must not escape this call.
      src = AxisBox.obtain();
      final boolean isFiltered = hasAllBits(2, 4);
      final boolean callOverlay = hasAllBits(2, 128);

      if (isFiltered) {
        world = applyFilter(overlay, src);
      }
      if (callOverlay) {
        // This runs only when at least one child was not deferred. For example, 3 children with 2
        // deferred gives 3 - 2 = 1, so it runs.
        if ((nonNullCount - childCount) > 0) {
          onBounds(world);
          if (world == null) {
            src.initExpandToFit();
            if (intersects(src)) {
              world = src;
            }
          } else {
            if (world != src) {
              src.copyFrom(world);
              world = src;
            }
            intersects(world);
          }
        }
      } else if (world == null && !isFiltered) {
        world = overlay;
      }

      // children deferred above receive the node's final bounds
      if (childCount > 0) {
        int k = 0;
        int tally = 0;
        while (tally < nonNullCount) {
          child = children1[k];
          if (child != null) {
            if (child.hasAllBits(2, 17)) {
              child.updateBounds(world);
            }
            tally++;
          }
          k++;
        }
      }

      if (world != null && !callOverlay) {
        onBounds(world);
      }
    }
    // With no resulting box the shape's mask is zeroed instead. Both branches need a non-null
    // shape.
    if (world == null) {
      shape.setFlags(0);

    } else {
      shape.addOverlay(world);
      if (filter != null) {
        updateFilter();
      }
    }

    if (src != null) {
      AxisBox.recycle();
    }
    clearBits(2, 1);
  }

  /**
   * Adds a child in the first free slot, or in sorted order if the node keeps
   * its children sorted.
   *
   * @param element the element to add
   *
   * @return -1 if the append operation failed, otherwise the index
   */
  public final int appendChild(SceneNode element) {
    // Sorted nodes (262144) insert by order instead. Otherwise the first null slot is reused, then
    // the size grows within capacity, then a positive step lets setChildAt grow the list. Without
    // a step the result is -1 and nothing changes. A null child list also gives -1.
    int appendIndex = -1;
    if (children != null) {
      if (hasAllFlags(262144)) {
        return insertChild(element, true);
      }
      appendIndex = children.indexOf(null, 0);
      if (appendIndex == -1) {
        appendIndex = children.getSize();
        if (children.capacity() > appendIndex) {
          children.setSize(appendIndex + 1);
        } else if (children.getStep() > 0) {
          appendIndex = children.getSize();
        } else {
          appendIndex = -1;
        }
      }
      if (appendIndex != -1) {
        setChildAt(appendIndex, element);
      }
    }
    return appendIndex;
  }

  protected boolean intersects(AxisBox box) {
    return children == null ? false : NodeUtils.fitNodes(box,
        (SceneNode[]) (children.getData()), children.getNonNullCount());
  }

  /**
   * Returns the root of the tree that contains this node, if it is an
   * <code>ActorEntity</code>.
   *
   * @return the root node or <code>null</code>
   */
  public ActorEntity getRootNode() {
    SceneNode seek = this;
    while (seek.parent != null) {
      seek = seek.parent;
    }
    return seek instanceof ActorEntity ? (ActorEntity) seek : null;
  }

  /**
   * Removes the given child.
   *
   * @param ref the child to remove
   * @return the removed child or <code>null</code> if it was not found
   */
  public final SceneNode detachChild(SceneNode ref) {
    // The node must have a child list, because indexOf is called on it directly.
    int index = children.indexOf(ref, 0);
    return index == -1 ? null : removeChildAt(index);
  }

  public final int indexOf(SceneNode used) {
    return children.indexOf(used, 0);
  }

  @Override
  protected int getTypeId() {
    return 3;
  }

  public void onAttach() {
  }

  /**
   * Whether the node contains the passed scene node as a direct child.
   */
  public final boolean containsChild(SceneNode grandChild) {
    return children != null && children.indexOf(grandChild, 0) != -1;
  }

  @Override
  public int computeMax(int depth) {
    // Children flagged 1 use their own depth, and others inherit the depth passed in. For example,
    // own limit 40 and a child limit 25 give cullDepth 25. With no flags the result is
    // Integer.MAX_VALUE, which hasDepthLimit treats as unbounded.
    int min;
    if (hasAllFlags(64)) {
      min = computeLimit(depth);
    } else {
      min = Integer.MAX_VALUE;
    }
    if (hasAllFlags(128)) {
      int nonNullCount, child;
      SceneNode[] children1;
      SceneNode s;
      int k = 0;
      int tally = 0;
      nonNullCount = children.getNonNullCount();
      if (nonNullCount > 0) {
        children1 = (SceneNode[]) children.getData();
        while (tally < nonNullCount) {
          s = children1[k];
          if (s != null) {

            if (s.hasAllFlags(1)) {
              child = s.computeMax(s.depth);
            } else {
              child = s.computeMax(depth);
            }
            if (child < min) {
              min = child;
            }
            tally++;
          }
          k++;
        }
      }
    }
    cullDepth = min;
    return min;
  }

  /**
   * Disposes the node, its children and its layer.
   */
  @Override
  public void dispose() {
    // Children go first, then the node leaves its parent, and the layer is disposed last.
    destroyChildren();
    if (parent != null) {
      parent.detachChild(this);
    }
    super.dispose();
    if (layer != null) {
      layer.dispose();
      layer = null;
    }
  }

  public void onChildChanged(SceneNode child) {
    addFlags(4096);

  }

  protected boolean hasController() {
    return controller != null;
  }

  /**
   * Applies the owner's transform to the flagged nodes of this subtree.
   *
   * @param parent the node used when no owner is set
   */
  public void propagateEvent(SceneNode parent) {
    // 32768 marks a node to be oriented, and 65536 marks a path leading to such nodes. The same
    // fallback node is passed to all descendants.
    if (hasAllFlags(32768)) {
      if (owner == null) {
        applyEffectWith(parent);
      } else {
        applyEffectWith(owner);
      }
    }
    if (children != null && hasAllFlags(65536)) {

      int count = children.getNonNullCount();

      SceneNode s;
      if (count > 0) {
        int k = 0;
        int tally = 0;
        SceneNode[] children1 = (SceneNode[]) children.getData();
        while (tally < count) {
          s = children1[k];
          if (s != null) {

            s.propagateEvent(parent);
            tally++;
          }
          k++;
        }
      }
    }
  }

  /**
   * Orients the local transform using the given node's transform relative to
   * this node, according to the mode set by <code>setOwner</code>.
   *
   * @param definer the node whose transform is used
   */
  public void applyEffectWith(SceneNode definer) {
    // prepareTransform marks the node dirty. The relative transform goes into a pushed slot that
    // is popped at the end. Mode 2 looks at the translation. Other modes orient along the
    // decomposed vector, and mode 1 normalizes it first.
    Transform key = null;
    Transform mtx = (key = prepareTransform()).obtain(1);
    key.reset();
    definer.computeRelativeTransform(this, mtx);

    if (mode == 2) {
      mtx.getVector(tmpMatrix);
      key.blendThreeVectors(Vec3.zero, tmpMatrix, Vec3.unitY);
    } else {
      ((DefaultTarget) mtx).decompose(null, null, tmpMatrix, 0, false);
      if (mode == 1) tmpMatrix.normalize();
      key.blendVectors(tmpMatrix, Vec3.unitY);
    }
    key.release(1);
  }

  /**
   * Returns a copy of the current <code>SceneNode</code>.
   */
  @Override
  public Object copy() {
    return new SceneNode(this);
  }

  /**
   * Destroys the controller.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (controller != null) {
      controller.dispose();
    }
  }

  /**
   * Resets the local transform.
   */
  @Override
  public void init() {
    if (localTransform != null) {
      localTransform.reset();
    }
  }

  /**
   * Updates the scene node with a new state value, if the listener allows it.
   *
   * @param changeTo the new state as an integer constant
   */
  public final boolean setState(int changeTo) {
    // 4096 is cleared before onStateChanged and dispatch, so callbacks may mark the state pending
    // again. An accepted change always resets depth to 0.
    boolean stateChanged = false;
    int cached = state;

    if (listener == null
        || listener.allow(this, cached, changeTo)) {
      state = changeTo;
      depth = 0;

      removeFlags(4096);
      onStateChanged(cached, changeTo);

      if (listener != null) {
        listener.dispatch(this, cached, changeTo);
      }

      stateChanged = true;
    }
    return stateChanged;
  }

  public final void setDepth(int d) {
    depth = d;
  }

  public com.nornetor.b.ak.scene.SceneNode getOrCreateLayer(int part) {
    if (layer == null) {
      setLayer((com.nornetor.b.ak.scene.SceneNode) pool.newObjectOfSubtype(10, part));
    }
    return layer;
  }

  public void reapplyState(int v) {
    // Re-runs the current state through setState, so the listener is consulted and notified again
    // and depth resets.
    setState(state);
  }
}
