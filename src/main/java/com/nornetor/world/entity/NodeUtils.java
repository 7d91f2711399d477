/*
 * Static helpers over a tree of SceneNode objects linked by parent pointers and children arrays.
 * Most downward walks share one pattern: read getNonNullCount, then scan the backing array,
 * counting non-null slots and stopping once that count is reached, so null gaps are skipped and
 * trailing slots are never read. Searches through PoolItemUtil.REGISTRY first set up a matcher and
 * an optional result list, then runVisitor applies the registry with the shared nodeFactory cursor
 * and releases it. Upward walks follow parent links to find roots and ancestors or to push bit
 * values. scratchList and rectHolder are shared static state, so results held in scratchList last
 * only until the next call that clears it.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.core.Holder;
import com.nornetor.b.core.Node;
import com.nornetor.b.core.Ready;
import com.nornetor.pool.PoolItemUtil;
import com.nornetor.flags.FlagApplier;
import com.nornetor.flags.FlagUtil;
import com.nornetor.math.MathUtils;
import com.nornetor.geometry.AxisBox;
import com.nornetor.math.scene.StateNode;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.render.anim.GeometryUtils;
import com.nornetor.tags.HasNameFilter;
import com.nornetor.tags.NameMatcher;
import com.nornetor.tags.TagUtil;
import com.nornetor.engine.property.PropertyUtil;

public abstract class NodeUtils {
   static final String[] names = {"INTERACTION_POINT", "SENTITY_MANAGER", "SENTITY", "GROUP"};

   public static final EntityCursor nodeFactory = new EntityCursor();
   public static final NameMatcher pointFinder = new NameMatcher();
   public static final HasNameFilter pointerTarget = new HasNameFilter();
   public static final FlagApplier counter = new FlagApplier();

   private static final ActorDispatcher pathNode = new ActorDispatcher();
   private static final ObjectArray scratchList = new ObjectArray(16);
   private static final Vec3 rectHolder = new Vec3();
   private static final float[] scratchVec = new float[4];

   /**
    * Measures from n to the other children of its parent; a node with no parent has no siblings
    * and yields Float.MAX_VALUE.
    */
   public static float nearestNeighborDistance(SceneNode n, int diag, Holder holder) {
      return n.parent != null ? nearestDistance(n.parent, n, diag, holder) : Float.MAX_VALUE;
   }

   /**
    * Compares centers, each being the bounds center plus translation components 0 and 1. Only
    * siblings that holder accepts count, and holder.store is called on each new closest match, so
    * the last sibling it receives is the nearest one in sector diag. For example, with fromChild
    * centered at (0,0) and a matching sibling at (3,4), d is 25 and the method returns 5.
    */
   public static float nearestDistance(SceneNode from, SceneNode fromChild, int diag, Holder holder) {
      float best = Float.MAX_VALUE;
      ObjectArray siblings = from.children;
      if (siblings != null) {
         int nc = siblings.getNonNullCount();
         if (nc > 0) {
            SceneNode sib;
            float d;
            SceneNode[] sa = (SceneNode[])siblings.getData();
            AxisBox fb = fromChild.getBounds();
            Transform ft = fromChild.getTransform();
            float fx = fb.centerX() + ft.getComponent(0);
            float fy = fb.centerY() + ft.getComponent(1);
            int i = 0;
            int ct = 0;

            while (true) {
               // ct counts the non-null slots seen so far; once all nc have been visited the scan
               // ends without touching later array entries.
               if (ct >= nc) {
                  break;
               }

               sib = sa[i];
               if (sib != null && sib != fromChild && holder.accepts(sib)) {
                  AxisBox sbbox = sib.getBounds();
                  ft = sib.getTransform();
                  float sy = sbbox.centerY() + ft.getComponent(1);
                  float x = sbbox.centerX() + ft.getComponent(0) - fx;
                  float y = sy - fy;
                  // Squared distances are compared so that only the final result needs a square
                  // root.
                  d = x * x + y * y;
                  // keep the closest sibling lying in the requested direction sector
                  if (MathUtils.sectorOf(x, -y) == diag && d < best) {
                     holder.store(sib);
                     best = d;
                  }
               }

               if (sib != null) {
                  ++ct;
               }

               ++i;
            }
         }
      }

      // best stays at MAX_VALUE only when no sibling matched, so that sentinel is returned as is
      // instead of its square root.
      if (best == Float.MAX_VALUE) {
         return Float.MAX_VALUE;
      } else {
         return (float)Math.sqrt(best);
      }
   }

   /**
    * Collects every node under n that matches type and skip into scratchList, in visiting order,
    * and returns target's position in that list.
    */
   public static int indexOfNode(SceneNode n, SceneNode target, int type, int skip) {
      scratchList.clear();
      findInSet(n, type, skip, scratchList);
      return scratchList.indexOf(target, 0);
   }

   // 1/5: n2 is an ancestor (5 = direct parent), 2/10: n1 is an ancestor (10 = direct parent), 16: shared ancestor
   public static int linkRelation(SceneNode n1, SceneNode n2, SceneNode[] holder) {
      // Ancestry in either direction is checked first, so 16 and the holder write apply only to
      // nodes on separate branches of one tree; nodes in unrelated trees give 0 and leave holder
      // untouched.
      int relation = 0;
      if (isAncestor(n1, n2)) {
         relation = n1.parent == n2 ? 5 : 1;
      } else if (isAncestor(n2, n1)) {
         relation = n2.parent == n1 ? 10 : 2;
      } else {
         SceneNode ca = commonAncestor(n1, n2);
         if (ca != null) {
            if (holder != null) {
               holder[0] = ca;
            }

            relation = 16;
         }
      }

      return relation;
   }

   /**
    * Appends each non-null target to n and counts only those for which appendChild did not return
    * -1; null entries are skipped and not counted.
    */
   public static int countAttached(SceneNode n, SceneNode[] targets) {
      int result = 0;

      for (int i = 0; i < targets.length; ++i) {
         SceneNode target = targets[i];
         if (target != null && n.appendChild(target) != -1) {
            ++result;
         }
      }

      return result;
   }

   /**
    * Follows parent links to the topmost node; a node without a parent is its own root.
    */
   public static SceneNode root(SceneNode n) {
      while (true) {
         SceneNode parent = n.parent;
         if (parent == null) {
            return n;
         }

         n = parent;
      }
   }

   /**
    * Runs the key search with no result list and returns the visitor's result object directly.
    */
   public static SceneNode findAt(SceneNode n, int type, int neg) {
      return (SceneNode)findInSet(n, type, neg, null);
   }

   /**
    * Gathers all matches into scratchList and picks entry where; an index at or past the number of
    * matches gives null.
    */
   public static SceneNode findAtIndex(SceneNode n, int where, int type, int neg) {
      scratchList.clear();
      findInSet(n, type, neg, scratchList);
      return where >= scratchList.getSize() ? null : (SceneNode)scratchList.get(where);
   }

   /**
    * Asks FlagUtil.findTarget about the direct children first. Only if that finds nothing and
    * findActor is true does it recurse depth-first into each child in array order, and the loop
    * stops at the first non-null result.
    */
   public static SceneNode findDeep(SceneNode from, int type, int flags, int actorSub, boolean findActor) {
      SceneNode foundActor = null;
      ObjectArray children = from.children;
      if (children != null) {
         foundActor = (SceneNode)FlagUtil.findTarget(children, type, flags, actorSub);
         if (foundActor == null && findActor) {
            int nc = children.getNonNullCount();
            if (nc > 0) {
               SceneNode[] ca = (SceneNode[])children.getData();
               int i = 0;
               int ct = 0;

               while (ct < nc && foundActor == null) {
                  SceneNode child = ca[i];
                  if (child != null) {
                     foundActor = findDeep(child, type, flags, actorSub, findActor);
                     ++ct;
                  }

                  ++i;
               }
            }
         }
      }

      return foundActor;
   }

   /**
    * pointFinder is static, so the type and name set here stay in place until the next call
    * reconfigures it.
    */
   public static SceneNode findByName(SceneNode n, int targetType, String name) {
      pointFinder.setCriteria(targetType, name);
      PoolItemUtil.REGISTRY.setList(null, pointFinder);
      return (SceneNode)runVisitor(n, PoolItemUtil.REGISTRY);
   }

   /**
    * Same shape as findDeep: a TagUtil lookup among the direct children, then, when deep is true,
    * a depth-first recursion that stops at the first hit.
    */
   public static SceneNode findByFlag(SceneNode n, int flag, boolean deep) {
      SceneNode foundActor = null;
      ObjectArray children = n.children;
      if (children != null) {
         foundActor = (SceneNode)TagUtil.findTagInList(children, flag);
         if (foundActor == null && deep) {
            int nc = children.getNonNullCount();
            if (nc > 0) {
               SceneNode[] ca = (SceneNode[])children.getData();
               int i = 0;
               int ct = 0;

               while (ct < nc && foundActor == null) {
                  SceneNode child = ca[i];
                  if (child != null) {
                     foundActor = findByFlag(child, flag, deep);
                     ++ct;
                  }

                  ++i;
               }
            }
         }
      }

      return foundActor;
   }

   public static SceneNode findByNameFirst(SceneNode n, String name) {
      // Passes 0 as the target type.
      return findByName(n, 0, name);
   }

   /**
    * Sets the shared KEY_MATCHER key and registers it with coll; findAtIndex and indexOfNode read
    * the matches back from coll afterwards.
    */
   public static Object findInSet(SceneNode n, int type, int neg, ObjectArray coll) {
      PoolItemUtil.KEY_MATCHER.setKey(type, neg);
      PoolItemUtil.REGISTRY.setList(coll, PoolItemUtil.KEY_MATCHER);
      return runVisitor(n, PoolItemUtil.REGISTRY);
   }

   public static Object runVisitor(SceneNode n, Node visitor) {
      // onRelease runs after apply returns, so the visitor is released once per run before the
      // result is handed back.
      Object result = PropertyUtil.apply(visitor, nodeFactory, n);
      visitor.onRelease();
      return result;
   }

   /**
    * Lays out a copy of the node's bounds by anchor into a pooled box, then sets the translation
    * to that box's min corner plus the offset minus twice the bounds' min. For example, minX 2,
    * laid-out minX 5 and x 10 give 5 + 10 - 4 = 11. AxisBox.obtain and AxisBox.recycle must stay
    * paired.
    */
   public static void applyTransform(SceneNode n, float x, float y, float z, int anchor) {
      AxisBox bb = n.getBounds();
      AxisBox holder = AxisBox.obtain();
      Transform t = n.prepareTransform();
      GeometryUtils.layoutCopy(bb, anchor, 0, holder);
      t.setTranslation(holder.minX + x - bb.minX * 2.0F, holder.minY + y - bb.minY * 2.0F, holder.minZ + z - bb.minZ * 2.0F);
      AxisBox.recycle();
   }

   /**
    * Fetches num entities from the world cache using type and flags; each one goes to visitor with
    * parental, or is appended to parental when visitor is null. A num of zero or less does
    * nothing.
    */
   public static void forEachRemove(SceneNode parental, int type, int flags, int num, GameWorld world, PairVisitor visitor) {
      for (int i = 0; i < num; ++i) {
         SceneNode node = (SceneNode)world.getCachedEntity(type, flags);
         if (visitor != null) {
            visitor.visitPair(parental, node);
         } else {
            parental.appendChild(node);
         }
      }
   }

   public static void forEachChild(SceneNode n, IndexedVisitor visitor) {
      // The walk runs from the last index down, so removing child i does not shift the indices
      // still to be visited.
      for (int i = n.getChildCount() - 1; i >= 0; --i) {
         if (n.getChild(i) != null) {
            if (visitor != null) {
               visitor.visitIndexed(n, i);
            } else {
               n.removeChildAt(i);
            }
         }
      }
   }

   /**
    * Runs the pointerTarget filter over the subtree of root with target as the registry's result
    * list.
    */
   public static void removeAll(SceneNode root, ObjectArray target) {
      PoolItemUtil.REGISTRY.setList(target, pointerTarget);
      runVisitor(root, PoolItemUtil.REGISTRY);
   }

   /**
    * Returns true when child is found strictly above ancestor on its parent chain, so the second
    * argument is the one tested as the ancestor; a node is never its own ancestor.
    */
   public static boolean isAncestor(SceneNode ancestor, SceneNode child) {
      for (ancestor = ancestor.parent; ancestor != null; ancestor = ancestor.parent) {
         if (ancestor == child) {
            return true;
         }
      }

      return false;
   }

   /**
    * Adds the shape's overlay box to bbox: untransformed when there is no local transform or it
    * reports isClean, otherwise through setTransformed. Returns false, leaving bbox untouched,
    * when there is no shape or overlay.
    */
   public static boolean fitNode(AxisBox bbox, SceneNode n) {
      boolean result = true;
      StateNode sz = n.shape;
      if (sz != null) {
         AxisBox shape = sz.getOverlay();
         if (shape != null) {
            Transform t = n.localTransform;
            if (t == null || t.isClean()) {
               bbox.includeBox(shape);
               return result;
            }

            bbox.setTransformed(shape, t);
            return result;
         }
      }

      return false;
   }

   /**
    * n is the number of non-null entries to visit, not the array length. Nodes that have any of
    * bits 48 in group 2 are skipped, and the result is true if at least one node fitted.
    */
   public static boolean fitNodes(AxisBox bbox, SceneNode[] cluster, int n) {
      int count = 0;
      if (n > 0) {
         int i = 0;
         int ct = 0;

         while (ct < n) {
            SceneNode node = cluster[i];
            if (node != null) {
               if (!node.hasAnyBits(2, 48) && fitNode(bbox, node)) {
                  ++count;
               }

               ++ct;
            }

            ++i;
         }
      }

      return count > 0;
   }

   public static SceneNode commonAncestor(SceneNode child1, SceneNode child2) {
      // Starts at child1's parent, so child1 itself is never returned; the first ancestor that
      // also lies above child2 wins. For example, two siblings under P give P.
      SceneNode ancestor = child1.parent;

      while (ancestor != null) {
         if (isAncestor(child2, ancestor)) {
            return ancestor;
         }

         ancestor = ancestor.parent;
      }

      return null;
   }

   public static void assignLayers(SceneNode child) {
      // Walks up from child, writing value 1 into group 2. The 64 test runs after a node's own
      // write, so the first node that matches still gets 1, and only the nodes above it get 2.
      int opaque = 1;

      while (child != null) {
         child.setBits(2, opaque);
         if (opaque != 2 && child.hasAllBits(2, 64)) {
            opaque = 2;
         }

         child = child.parent;
      }
   }

   public static void setFlagsUpward(SceneNode child, int mask, int values) {
      // Writes the same mask and values to child and to every ancestor up to the root.
      while (child != null) {
         child.setBits(mask, values);
         child = child.parent;
      }
   }

   /**
    * Advances the node and every node below it by delta ms, parents first, as a frame does.
    */
   public static void advanceAll(SceneNode n, int delta) {
      n.advanceDepth(delta);
      ObjectArray list = n.getChildren();
      // The size is read once before the loop, and null slots within it are skipped one by one.
      for (int i = 0, count = list == null ? 0 : list.getSize(); i < count; i++) {
         SceneNode child = (SceneNode) list.get(i);
         if (child != null) {
            advanceAll(child, delta);
         }
      }
   }

   public static void removeMatching(SceneNode handler, IndexedVisitor removeHandler) {
      // Walks children from the end so removals keep later indices valid. Only children that
      // implement Ready and are not ready are handed to removeHandler, or removed when it is null.
      for (int i = handler.getChildCount() - 1; i >= 0; --i) {
         SceneNode child = handler.getChild(i);
         if (child instanceof Ready && !((Ready)child).isReady()) {
            if (removeHandler != null) {
               removeHandler.visitIndexed(handler, i);
            } else {
               handler.removeChildAt(i);
            }
         }
      }
   }

   public static void dispatchRoot(SceneNode root) {
      // Uses a fresh visitor and a fresh cursor instead of the shared statics.
      PropertyUtil.apply(new DisposeVisitor(), new EntityCursor(), root);
   }

   public static void setFlagsDownward(SceneNode node, int mask, int values) {
      // Preorder: the node gets its bits before any of its descendants.
      node.setBits(mask, values);
      ObjectArray children = node.children;
      if (children != null) {
         int nc = children.getNonNullCount();
         if (nc > 0) {
            SceneNode[] ca = (SceneNode[])children.getData();
            int i = 0;
            int ct = 0;

            while (ct < nc) {
               SceneNode child = ca[i];
               if (child != null) {
                  setFlagsDownward(child, mask, values);
                  ++ct;
               }

               ++i;
            }
         }
      }
   }

   /**
    * Post-order: all children are updated first, and none are skipped after one returns true, so
    * every flag in the subtree is refreshed. A node's flag ends up true if any descendant's did or
    * if the node has all of targetFlag. For example, one leaf holding targetFlag sets the flag on
    * itself and on every ancestor up to n.
    */
   public static boolean updateFlags(SceneNode n, int flag, int targetFlag) {
      boolean flagSet = false;
      ObjectArray children = n.children;
      if (children != null) {
         int nc = children.getNonNullCount();
         if (nc > 0) {
            SceneNode[] ca = (SceneNode[])children.getData();
            int i = 0;
            int ct = 0;

            while (ct < nc) {
               SceneNode child = ca[i];
               if (child != null) {
                  if (updateFlags(child, flag, targetFlag)) {
                     flagSet = true;
                  }

                  ++ct;
               }

               ++i;
            }
         }
      }

      if (flagSet || n.hasAllFlags(targetFlag)) {
         flagSet = true;
      }

      n.setFlag(flag, flagSet);
      return flagSet;
   }

   public static SceneNode findNextMatch(SceneNode target, int type, int neg) {
      // The search starts at target's parent, so target is never returned; null results when no
      // ancestor matches.
      do {
         target = target.parent;
         if (target == null) {
            break;
         }
      } while (!PoolItemUtil.matches(target, type, neg));

      return target;
   }

   public static void applyBounds(SceneNode node, AxisBox bounds, int hAnchor) {
      // Picks the anchor point of bounds into the shared rectHolder, then positions node from it.
      Vec3 holder = rectHolder;
      computeBounds(bounds, hAnchor, holder);
      applyTransform(node, holder.x, holder.y, holder.z, hAnchor);
   }

   /**
    * In x, bit 1 picks minX over bit 4's center, otherwise maxX; in y, bit 8 picks minY over bit
    * 32's center, otherwise maxY; z is always minZ. For example, hAnchor 9 gives the min corner.
    */
   public static void computeBounds(AxisBox bounds, int hAnchor, Vec3 holder) {
      if ((hAnchor & 1) != 0) {
         holder.x = bounds.minX;
      } else if ((hAnchor & 4) != 0) {
         holder.x = bounds.centerX();
      } else {
         holder.x = bounds.maxX;
      }

      if ((hAnchor & 8) != 0) {
         holder.y = bounds.minY;
      } else if ((hAnchor & 32) != 0) {
         holder.y = bounds.centerY();
      } else {
         holder.y = bounds.maxY;
      }

      holder.z = bounds.minZ;
   }

   /**
    * Calls setCacheable with the given value on each non-null entry, using the counted scan so
    * null gaps are skipped.
    */
   public static void setAllVisible(ObjectArray nodes, boolean visible) {
      int nc = nodes.getNonNullCount();
      int i = 0;

      for (int ct = 0; ct < nc; ++i) {
         SceneNode n = (SceneNode)nodes.get(i);
         if (n != null) {
            n.setCacheable(visible);
            ++ct;
         }
      }

   }
}
