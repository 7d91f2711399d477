/*
 * Scene node for an actor that advances its children and animator, tracks attachments and reports
 * its state through its own value stack. Each tick runs through advanceDepth, which adds to
 * elapsed time and advances children only while nothing is attached, and reports a nonzero state
 * to the owner both before and after that step. Disposing an actor also drops its animator and
 * releases the world's whole entity cache.
 */
package com.nornetor.world.entity;

import com.nornetor.array.ObjectArray;
import com.nornetor.world.entity.control.FocusTarget;
import com.nornetor.b.r.anim.Timeline;
import com.nornetor.b.r.transform.ValueStack;
import com.nornetor.render.vecmath.Vec3;
import com.nornetor.log.Log2;
import com.nornetor.b.records.CellArrayFactory;
import com.nornetor.engine.ui.input.Pointer;
import com.nornetor.b.ak.scene.TouchGroup;

public class ActorEntity extends SceneNode {
	
	/**
	 * tickCount keeps the animator from stepping on the first tick; focusCount counts attached
	 * FocusTarget objects.
	 */
	private int tickCount, focusCount;
	private SceneNode owner;
	protected Timeline animator;
	private ObjectArray attachments = new ObjectArray(4, 8, new CellArrayFactory());
	private int elapsed;	
	private final ValueStack stateIndicator;

	
	
	public ActorEntity(GameWorld w) {
		// Schema 11 is the case GameWorld.createObject uses to build an ActorEntity.
		this(w, 11, 0);
	}
	
	public ActorEntity(GameWorld w, int base, int extra) {
		super(w, base, extra);
		// 24576 is 8192 | 16384; updateState acts only while one of them remains, and passes
		// whether 8192 is set.
		addFlags(24576);
		setShape(SceneNode.createShape());
		stateIndicator = createStateIndicator();
	}
	
	
	
	public ActorEntity(ActorEntity b) {
		super(b);
		elapsed = b.elapsed;
		// A copy gets its own state stack rather than sharing the source's.
		stateIndicator = createStateIndicator();
	}
	

	protected void applyStyle(int base) {
		setBits(2, 256);
		// The cast requires getLayer to return a TouchGroup; any other layer throws
		// ClassCastException.
		com.nornetor.b.ak.scene.SceneNode sv = (TouchGroup) getLayer();
		sv.setLayerIndex(getDefaultLayerIndex());
		sv.addFlags(base);
		// Any of the low four bits turns on the state key: base 0x11 gives 1 and sets it, while
		// base 0x10 gives 0 and leaves it unset.
		boolean center = (base & 15) != 0;
		if (center) {
			sv.setStateKey(-2147483647);
		}
	}
	
	
	@Override
	public com.nornetor.b.ak.scene.SceneNode getLayer() {
		return getOrCreateLayer(1);
	}
	
	protected void setAnimator(Timeline v) {
		// Setting the same timeline again does nothing; replacing one disposes the old one, and
		// dispose later disposes the current one, so the entity owns it.
		if (v != animator) {
			if (animator != null) {
				animator.dispose();
			}
			animator = v;
		}
	}
	
	public void addAttachment(Object v) {
		if (!attachments.contains(v)) {
			attachments.add(v);
			if (v instanceof FocusTarget) {
				focusCount++;
			}
		}
	}



	public boolean canInteract(Pointer ip, Vec3 from, Vec3 to) {
		return false;
	}


	public final SceneNode getOwner() {
		return owner;
	}


	public final boolean hasAttachments() {
		return attachments.getSize() > 0;
	}


	@Override
	protected void advanceDepth(int deltaMs) {
		// Time adds up only while nothing is attached, so an actor with attachments keeps its
		// current elapsed value.
		if (!hasAttachments()) {
			elapsed += deltaMs;
		}
		// A pending nonzero state is sent to the owner and cleared before the children advance,
		// and again afterwards if that step raised a new one.
		if (state != 0) {
			validateTree();
			computeMax(elapsed);
			propagateEvent(owner);
			reset();
			updateState();
		}
		if (!hasAttachments()) {
			// tickCount is still 0 on the first call, so the animator is first stepped on the
			// second tick.
			if (animator != null && tickCount > 0 && shouldAnimate()) {
				animator.setMode(deltaMs);
			}
			super.advanceDepth(deltaMs);
		}
		if (state != 0) {
			propagateEvent(owner);
			reset();
			updateState();
		}
		tickCount++;
	}


	public void setOwner(SceneNode owner) {
		this.owner = owner;
	}
	
	protected ValueStack createStateIndicator() {
		return ((GameWorld)pool).createLabel(16);
	}
	
	protected final ValueStack getStateIndicator() {
		return stateIndicator;
	}
	
	public final TouchGroup getSpriteView() {
		return (layer instanceof TouchGroup) ? (TouchGroup) layer : null;
	}
	
	
	protected int getDefaultLayerIndex() {
		return 1;
	}
	
	public void save() {
		Log2.logMessage("SentityManager", "save", null);
	}
	

	protected boolean shouldAnimate() {
		return true;
	}

	
	protected void resetTime() {
		// Recomputes with time 0 instead of the accumulated elapsed value; elapsed itself is not
		// changed.
		NodeUtils.setFlagsDownward(this, 0, 256);
		validateTree();
		computeMax(0);
	}
	

	public final long getElapsed() {
		return elapsed;
	}
	

	public final void updateState() {
		if (hasAnyFlag(24576)) {
			stateIndicator.reset();
			pushState(stateIndicator, hasAllFlags(8192));
		}
	}

	public void removeAttachment(Object v) {
		int index = attachments.indexOf(v);
		// Removing something that is not attached changes nothing, which keeps focusCount matched
		// to addAttachment.
		if (index != -1) {
			attachments.removeAt(index);
			if (v instanceof FocusTarget) {
				focusCount--;
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (animator != null) {
			setAnimator(null);
		}
		// Releases the world's entire entity cache, not only entries for this actor.
		GameWorld w = (GameWorld) pool;
		w.releaseEntityCache();
	}	

	public void stopMotion() {
		TouchGroup sv = getSpriteView();
		if (sv != null) {
			sv.resetPointers();
		}
		setState(0);
	}

}
