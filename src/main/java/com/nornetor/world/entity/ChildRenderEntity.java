/*
 * Render entity that stands in for an ActorEntity: it draws the actor through its renderer,
 * forwards accepted events to the actor's layer and steps the actor each tick. attachActor must be
 * given an actor before advanceDepth or process runs, since both use it without a null check.
 */
package com.nornetor.world.entity;

import com.nornetor.engine.event.Event;
import com.nornetor.geometry.AxisBox;
import com.nornetor.b.r.transform.Transform;
import com.nornetor.render.anim.Animator;
import com.nornetor.render.anim.Graphics;
import com.nornetor.render.anim.Renderable;
import com.nornetor.b.ak.scene.TouchGroup;

public class ChildRenderEntity extends RenderEntity implements Renderable {
	
	private ActorEntity actor;

	
	public ChildRenderEntity(GameWorld w, int base, int extra) {
		super(w, base, extra);
		// 8388608 is 1 << 23; advanceDepth updates the actor and its children only while it is set.
		int flags = 8388608;
		addFlags(flags);
		setBits(2, 260);
	}

	@Override
	protected AxisBox applyFilter(AxisBox d, AxisBox s) {
		// Copies d into s, then collapses s's z extent to the single value d.centerZ(), keeping
		// d's x and y extents.
		s.copyFrom(d);
		s.maxZ = s.minZ = d.centerZ();
		return s;
	}
	
	@Override
	protected void advanceDepth(int elapsed) {
		super.advanceDepth(elapsed);
		int ph = 8388608;
		if (hasAllFlags(ph) && !actor.hasAllFlags(4)) {
			actor.setMode(elapsed);
		}
	}
	
	public void attachActor(ActorEntity a, Animator renderer2) {
		actor = a;
		setRenderer(renderer2);
		if (actor != null) {
			com.nornetor.b.ak.scene.SceneNode actorLayer = a.getCurrentLayer();
			if (actorLayer != null) {
				// The result is ignored; the next lines read the layer field directly.
				getLayer();
				int layerMap = actorLayer.getFlags();
				layer.addFlags(layerMap);
			} else {
				// With no actor layer this entity drops its own, and the controller step below is
				// skipped.
				setLayer((com.nornetor.b.ak.scene.SceneNode) null);
			}
			if (layer != null) {
				layer.setControllers(renderer2, (TouchGroup) a.getCurrentLayer());
			}
		} else {
			setLayer((com.nornetor.b.ak.scene.SceneNode) null);
		}
	}
	
	@Override
	public void process(Event v) {
		if (actor.accepts(v)) {
			actor.getCurrentLayer().process(v);
		}
	}
	

	@Override
	public void render(Graphics g, Transform t, int opts) {
		// The transform argument is unused; the renderer is asked to draw the actor, not this
		// entity.
		if (renderer != null) {
			renderer.renderNode(g, actor, opts);
		}
	}
	
	@Override
	protected void onBounds(AxisBox a) {
		if (renderer != null) {
			renderer.setViewport((int) a.minX, (int) a.minY, (int) a.getWidth(), (int) a.getHeight());
		}
	}

	@Override
	public final ActorEntity getRootNode() {
		return actor;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		int ph = 4194304;
		// The actor is disposed along with this entity only while flag 1 << 22 (4194304) is set;
		// otherwise it stays alive.
		if (hasAllFlags(ph) && actor != null) {
			actor.dispose();
		}
	}
	
}
