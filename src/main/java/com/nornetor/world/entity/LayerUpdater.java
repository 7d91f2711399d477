/*
 * Prepares each SceneNode it ranks: a node that is not a layer node gets the local transform kind
 * GameWorld.layerFor picks, a world transform and a shape if it lacks one; every node gets the
 * world's listener, and a state of -1 becomes the world's layer offset.
 */
package com.nornetor.world.entity;

import com.nornetor.b.core.Node;
import com.nornetor.b.r.transform.ElementFactory;

class LayerUpdater extends Node {
	
	final GameWorld w;
	
	
	LayerUpdater(GameWorld w) {
		this.w = w;
	}

	
	@Override
	public int rank(Object v) {
		if (v instanceof SceneNode) {
			SceneNode e = (SceneNode) v;
			if (!(e instanceof com.nornetor.b.ak.scene.SceneNode)) {
				// Example: a row-10 node with no transform has kind -1 against 3, so it gets a new
				// kind-3 transform.
				int currType = (e.localTransform == null) ? -1 : e.localTransform.getKind();
				int newType = w.layerFor(e);
				if (currType != newType) {
					e.setLocalTransform(ElementFactory.create(newType));
					e.setWorldTransform(w.getAnimationInfo(e));
				}
				if (e.shape == null) {
					e.setShape(w.createRenderState(e));
				}
			}
			if (GameWorld.getListener(w) != null) {
				e.attach(GameWorld.getListener(w));
			}
			if (e.state == -1) {
				int offset = w.getLayerOffset(e);
				e.setState(offset);
			}
		}
		return 0;
	}

	
}
