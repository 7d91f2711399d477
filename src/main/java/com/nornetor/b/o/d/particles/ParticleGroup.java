/*
 * Actor entity whose size limit and controller check also take an optional ColorSprite overlay
 * into account. Its owner camera is passed through RefUtil.swapListened on every change, and it
 * counts retain and release callbacks. Copies map the source's owner to the node at the same index
 * inside the copy.
 */
package com.nornetor.b.o.d.particles;

import com.nornetor.b.refcount.RefListener;
import com.nornetor.b.refcount.RefUtil;
import com.nornetor.gfx.vertex.GeometryFactory;
import com.nornetor.gfx.vertex.NodeGroup;
import com.nornetor.gfx.vertex.PerspectiveCamera;
import com.nornetor.world.entity.ActorEntity;
import com.nornetor.world.entity.NodeUtils;
import com.nornetor.world.entity.SceneNode;

public class ParticleGroup extends ActorEntity implements RefListener {
	private ColorSprite overlay;
	private int lockDepth;

	protected ParticleGroup(ParticleGroup src) {
		super(src);
		overlay = src.overlay;
		// The owner here is whatever super(src) copied; when it is non-null, its index under the
		// source is looked up, and the node at that index in the copy replaces it.
		PerspectiveCamera owner = (PerspectiveCamera) getOwner();
		owner = owner == null ? null : (PerspectiveCamera) NodeUtils.findAtIndex(this,
				NodeUtils.indexOfNode(src, owner, 402, -2), 402, -2);
		setOwner(owner);
	}

	@Override
	public void setOwner(SceneNode newOwner) {
		// The current owner is read before super.setOwner runs, so swapListened sees the old and
		// the new owner together.
		PerspectiveCamera p = (PerspectiveCamera) RefUtil.swapListened(this, newOwner, getOwner());
		super.setOwner(p);
	}

	@Override
	public final void onRetain(Object referrer) {
		lockDepth++;
	}

	@Override
	public final void onRelease(Object referrer) {
		lockDepth--;
	}

	public ParticleGroup(GeometryFactory factory) {
		super(factory, 420, 0);
		initChildrenWithMode(1, false);
		setChildAt(0, (NodeGroup) factory.newObjectOfTypeOnly(13));
	}

	@Override
	protected int computeLimit(int selector) {
		// The result is the smaller of the parent's limit and the overlay's maximum; with 10 and 6
		// the limit is 6, and with no overlay it is the parent's.
		int i = super.computeLimit(selector);
		if (overlay != null) {
			int i2 = overlay.computeMax(selector);
			if (i2 < i)
				i = i2;
		}
		return i;
	}

	@Override
	protected boolean hasController() {
		// True if either the parent or the overlay reports a controller.
		return super.hasController()
				|| (overlay != null && overlay.getController() != null);
	}

	@Override
	public Object copy() {
		return new ParticleGroup(this);
	}

}
