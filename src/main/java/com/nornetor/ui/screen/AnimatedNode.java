/*
 * Abstract scene node that also acts as an entity visitor: attachChild hands a child to the
 * subclass's visit and then calls updateLayout, so the layout is always refreshed after the child
 * is taken in. It also keeps a float progress value for subclasses.
 */
package com.nornetor.ui.screen;

import com.nornetor.world.entity.EntityVisitor;
import com.nornetor.world.entity.GameWorld;
import com.nornetor.world.entity.SceneNode;
import com.nornetor.b.o.text.TextLayout;

public abstract class AnimatedNode extends SceneNode implements
		EntityVisitor {

	private float progress;

	public AnimatedNode(GameWorld world, int type, int flags) {
		super(world, type, flags);
	}

	@Override
	public abstract void visit(SceneNode node);

	public abstract void updateLayout();

	public final float getProgress() {
		return this.progress;
	}

	public final void setProgress(float progress) {
		this.progress = progress;
	}

	public abstract void applyStep(int direction, TextLayout renderer);

	public void attachChild(SceneNode child) {
		this.visit(child);
		this.updateLayout();
	}
}
