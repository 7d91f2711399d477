/*
 * Group node that keeps two summaries of its children up to date as they are added and removed.
 * depth counts children whose getMaxChildCount is below 255, and render uses it to reorder them.
 * lights lists every Light in the subtree, and changes to it are passed up through each NodeGroup
 * parent. In mode 1 render enables at most one child, chosen by the viewer's squared distance
 * against each child's opacity squared.
 */
package com.nornetor.gfx.vertex;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class NodeGroup extends AnimatedNode implements Renderable {
	public NodeGroup(GeometryFactory factory) {
		this(factory, 13);
	}

	protected NodeGroup(GeometryFactory factory, int type) {
		super(factory, type);
		// setMode(0) leaves render doing nothing but the deferred reorder.
		setBits(2, 128);
		setMode(0);
	}

	/**
	 * Copy constructor
	 */
	public NodeGroup(NodeGroup src) {
		super(src);
		if (src.lights == null) {
			lights = null;
		} else {
			// The copy's lights are found again in its own subtree, so they refer to the copied
			// Light nodes rather than to the source's.
			lights = new ObjectArray(src.lights.getSize());
			// collects the lights of the copied subtree
			NodeUtils.findInSet(this, 403, -2, lights);
		}
		depth = src.depth;
	}

	/**
	 * Scans begin to end inclusive and returns the first index whose getMaxChildCount equals
	 * group, or -1 if none matches.
	 */
	private static int findChildIndex(SceneNode[] items, int begin, int end, int group) {
		for (int i = begin; i <= end; i++) {
			AnimatedNode item = (AnimatedNode) items[i];
			if (item.getMaxChildCount() == group) {
				return i;
			}
		}
		return -1;
	}

	public final ObjectArray findLayer() {
		return lights;
	}

	private void addChildren(ObjectArray children) {
		int count = children.getSize();
		for (int i = 0; i < count; i++) {
			addChild((Light) children.get(i));
		}
	}

	/**
	 * The Light is also added to each NodeGroup ancestor, so every group's list covers its whole
	 * subtree.
	 */
	private void addChild(Light child) {
		if (lights == null) {
			lights = new ObjectArray(2, 2);
		}
		lights.add(child);
		if (parent instanceof NodeGroup) {
			((NodeGroup) parent).addChild(child);
		}
	}

	private void removeChildren(ObjectArray children) {
		int count = children.getSize();
		for (int i = 0; i < count; i++) {
			removeLight((Light) children.get(i));
		}
	}

	private void removeLight(Light child) {
		lights.remove(child);
		// An empty list is set to null, which is the same state as a group that never held a
		// Light.
		if (lights.getSize() == 0) {
			lights = null;
		}
		if (parent instanceof NodeGroup) {
			((NodeGroup) parent).removeLight(child);
		}
	}

	private void incDepth() {
		depth++;
		// The flag defers the reorder until the next render instead of sorting after every change.
		addFlags(268435456);
	}

	private void decDepth() {
		depth--;
		addFlags(268435456);
	}

	private void sortByPriority() {
		removeFlags(268435456);
		if (depth > 0) {
			SceneNode[] children = (SceneNode[]) this.children.getData();
			int count = this.children.getNonNullCount();
			// For example, with 5 children and depth 2, max is 3: slots 0 to 2 are scanned, and
			// any child below 255 there is swapped with a child of value 255 from slots 3 and 4.
			int max = count - depth;
			// swaps children below 255 with children of value 255 from the tail
			for (int i = 0; i < max; i++) {
				AnimatedNode node = (AnimatedNode) children[i];
				if (node.getMaxChildCount() < 255) {
					int j = findChildIndex(children, max, count - 1, 255);
					children[i] = children[j];
					children[j] = node;
				}
			}
		}
	}

	@Override
	public SceneNode setChildAt(int index, SceneNode content) {
		SceneNode oldContent = super.setChildAt(index, content);
		// A null content only replaces the slot and updates no counts.
		if (content != null) {
			if (mode != 0) {
				content.setBits(2, 8);
			}
			AnimatedNode node = (AnimatedNode) content;
			if (node.getMaxChildCount() < 255) {
				incDepth();
			}
			if (node instanceof Light) {
				addChild((Light) node);
			}
			if (node instanceof NodeGroup) {
				// A nested group brings its whole Light list, which is then also added to this
				// group's ancestors.
				ObjectArray children = ((NodeGroup) node).lights;
				if (children != null) {
					addChildren(children);
				}
			}
		}
		return oldContent;
	}

	@Override
	public Object copy() {
		return new NodeGroup(this);
	}

	protected void onChildEvent(AnimatedNode child, int event) {
		// Event 0 lowers the count of children below 255 and event 1 raises it, both scheduling a
		// reorder.
		switch (event) {
		case 0:
			decDepth();
			break;
		case 1:
			incDepth();
			break;
		}
	}

	@Override
	public void render(Graphics g, Transform matrix, int alpha) {
		if (hasAnyFlag(268435456)) {
			sortByPriority();
		}
		switch (mode) {
		case 1: {
			// enables only one child, chosen by its distance to the viewer
			int count = this.children.getNonNullCount();
			if (count > 0) {
				Renderer3D r = (Renderer3D) g;
				Transform current = r.getCombinedTransform();
				// Combines the current transform with the matrix's translation to get the
				// viewer-relative position, then releases the temporary transforms.
				Transform result = current.obtain(0);
				result.combineWith(current);
				result.copyComponents(0, matrix);
				result.getVector(tmpVector);
				current.releaseAll();
				float distSq = tmpVector.lengthSquared();
				SceneNode[] children = (SceneNode[]) this.children.getData();
				int found = -1;
				int j = 0;
				// i counts only non-null children while j walks the raw slots, so gaps in the
				// array are skipped.
				for (int i = 0; i < count;) {
					AnimatedNode item = (AnimatedNode) children[j];
					if (item != null) {
						// For example, opacity 10 with a squared distance of 64 qualifies because
						// 100 >= 64; when several qualify, the last one in slot order wins.
						if (item.opacity * item.opacity >= distSq) {
							found = j;
						}
						item.setCacheable(false);
						i++;
					}
					j++;
				}
				if (found != -1) {
					// Every child was made non-cacheable above, so only the chosen child, if any,
					// ends up cacheable.
					children[found].setCacheable(true);
				}
				lastIndex = (short) found;
			}
		}
		}
	}

	/**
	 * Sets the mode that this group should operate in.
	 */
	public void setMode(int mode) {
		this.mode = (short) mode;
	}

	@Override
	protected SceneNode removeChild(int index, boolean dispose) {
		SceneNode oldContent = super.removeChild(index,
				dispose);
		// Reverses the bookkeeping of setChildAt for the removed child.
		if (oldContent != null) {
			AnimatedNode node = (AnimatedNode) oldContent;
			if (node.getMaxChildCount() < 255) {
				decDepth();
			}
			if (node instanceof Light) {
				removeLight((Light) node);
			}
			if (node instanceof NodeGroup) {
				ObjectArray children = ((NodeGroup) node).lights;
				if (children != null) {
					removeChildren(children);
				}
			}
		}
		return oldContent;
	}

	private static final Vec3 tmpVector = new Vec3();

	private short mode;
	private short lastIndex;
	private ObjectArray lights;

	private short depth;
}
